package com.orekyuu.javatter.main;

import com.orekyuu.javatter.account.AccountManager;
import com.orekyuu.javatter.account.TwitterManager;
import com.orekyuu.javatter.controller.UserStreamController;
import com.orekyuu.javatter.logic.UserStreamLogic;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.view.MainView;
import com.orekyuu.javatter.viewobserver.UserStreamViewObserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import twitter4j.Status;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamListener;

/**
 * Stand-in for the host client's start: the main window, the plug-ins named as arguments and the user stream. The
 * host's settings file is named by the system property host.settings (host.properties by default).
 */
public class Main {

    private static MainView mainView;
    private static Properties settings;

    public static MainView getMainView() {
        return mainView;
    }

    public static synchronized Properties getSettings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("host.settings", "host.properties"))) {
                settings.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return settings;
    }

    public static void main(String[] pluginClassNames) throws ReflectiveOperationException {
        mainView = new MainView();
        JavatterPluginLoader.load(pluginClassNames);

        UserStreamLogic model = new UserStreamLogic() {
            private Status status;
            private UserStreamViewObserver view;

            public void onStatus(Status status) {
                this.status = status;
                view.update(this);
            }

            public void onReplyTweet(Status status) {
            }

            public void onRetweetTweet(Status status) {
            }

            public Status getStatus() {
                return status;
            }

            public void setView(UserStreamViewObserver view) {
                this.view = view;
            }
        };
        model.setView(mainView);
        UserStreamController timeline = new UserStreamController();
        timeline.setModel(model);

        TwitterStream twitterStream = new TwitterStreamFactory().getInstance();
        twitterStream.setOAuthConsumer(TwitterManager.getInstance().getConsumerKey(),
                TwitterManager.getInstance().getConsumerSecret());
        twitterStream.setOAuthAccessToken(AccountManager.getInstance().getAccessToken());
        twitterStream.addListener(timeline);
        for (UserStreamListener listener : JavatterPluginLoader.getUserStreamListener()) {
            twitterStream.addListener(listener);
        }
        twitterStream.user();
        mainView.getMainFrame().setVisible(true);
    }
}
