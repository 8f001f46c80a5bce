package com.orekyuu.javatter.plugin;

import com.orekyuu.javatter.main.Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import twitter4j.UserStreamListener;

/**
 * Stand-in for the host client's plug-in loader: loads plug-ins by class name and holds what they register.
 */
public class JavatterPluginLoader {

    private static List<TweetObjectBuilder> tweetObjectBuilders;
    private static List<JavatterProfileBuilder> profileBuilders;
    private static List<UserStreamListener> userStreamListeners;

    public static List<TweetObjectBuilder> getTweetObjectBuilder() {
        return tweetObjectBuilders;
    }

    public static List<JavatterProfileBuilder> getProfileBuilder() {
        return profileBuilders;
    }

    public static List<UserStreamListener> getUserStreamListener() {
        return userStreamListeners;
    }

    public static void load(String... classNames) throws ReflectiveOperationException {
        tweetObjectBuilders = new CopyOnWriteArrayList<TweetObjectBuilder>();
        profileBuilders = new CopyOnWriteArrayList<JavatterProfileBuilder>();
        userStreamListeners = new CopyOnWriteArrayList<UserStreamListener>();
        for (String className : classNames) {
            final JavatterPlugin plugin = (JavatterPlugin) Class.forName(className).newInstance();
            plugin.init();
            Main.getMainView().addConfigMenu(plugin.getPluginName() + " " + plugin.getVersion(),
                    () -> plugin.getPluginConfigViewObserver());
        }
    }
}
