/*
 * Registers the plugin with the host client. init seeds default settings in the plugin's save data
 * and installs builders that customise tweet and profile rendering. When direct messages are
 * enabled, it also wires a controller, a message model and a tab view into the user stream. The
 * wiring runs from controller to model to view, so live stream events and the backfill of existing
 * messages reach the tab by the same path. A static field exposes the most recently constructed
 * instance and its save data to other classes.
 */
package net.fenvitia.twitter;

import com.orekyuu.javatter.account.TwitterManager;
import com.orekyuu.javatter.main.Main;
import com.orekyuu.javatter.plugin.JavatterPlugin;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.IJavatterTab;

import net.fenvitia.twitter.controller.UserStreamControllerEx;
import net.fenvitia.twitter.logic.ProfileLogic;
import net.fenvitia.twitter.logic.StatusLogic;
import net.fenvitia.twitter.logic.UserStreamLogicEx;
import net.fenvitia.twitter.model.MessageModel;
import net.fenvitia.twitter.view.ConfigView;
import net.fenvitia.twitter.view.DirectMessagesView;

import twitter4j.DirectMessage;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class Plugin extends JavatterPlugin {

    /**
     * Set by the constructor and read by getPlugin. It stays null until an instance has been
     * built, and a later construction replaces it.
     */
    private static Plugin INSTANCE;

    public Plugin() {
        INSTANCE = this;
    }

    @Override
    public void init() {
        // Defaults are registered first: the doUseDirectMessages check below reads one of these
        // keys, and the builders and views are handed this same save data.
        getSaveData().setDefaultValue("doUseCustomFonts", false);
        getSaveData().setDefaultValue("doUsingFont", "Meiryo UI");
        getSaveData().setDefaultValue("doUsingFontSize", 3);

        getSaveData().setDefaultValue("doExpandUrl", true);
        getSaveData().setDefaultValue("doShowHtmlCodes", true);
        getSaveData().setDefaultValue("doShowSource", true);
        getSaveData().setDefaultValue("doLinkHashtags", false);
        getSaveData().setDefaultValue("doLinkAtUsers", false);
        getSaveData().setDefaultValue("doUseDirectMessages", true);
        getSaveData().setDefaultValue("doShowCreatedAt", true);

        addTweetObjectBuider(new StatusLogic(getSaveData()));
        addProfileBuilder(new ProfileLogic(getSaveData()));

        // The direct message tab, listener and backfill thread are created only when this flag is
        // true at the moment init runs.
        if (getSaveData().getBoolean("doUseDirectMessages")) {
            final UserStreamLogicEx messageLogic = new MessageModel();

            final UserStreamControllerEx controller = new UserStreamControllerEx();
            final DirectMessagesView view = new DirectMessagesView(
                    Main.getMainView(),
                    JavatterPluginLoader.getTweetObjectBuilder(),
                    getSaveData()
            );

            // The controller passes each stream event to messageLogic, and messageLogic pushes it
            // to the view. Both links are set before the listener is registered and events can
            // arrive.
            controller.setModel(messageLogic);
            messageLogic.setView(view);

            addUserStreamListener(controller);
            addUserStreamTab("Messages", view);


            // 既存のダイレクトメッセージを古い順に読み込む
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        // The existing messages are fetched on a separate thread so init does not
                        // wait on the network. A TwitterException only prints its stack trace, and
                        // the tab then shows just the messages that arrive live.
                        ResponseList<DirectMessage> messages = TwitterManager.getInstance().getTwitter()
                                .getDirectMessages();

                        // Walking from the last index down to 0 replays the list in reverse order.
                        // For a list of three, the calls go get(2), get(1), get(0), each through
                        // the same controller method the stream uses.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            controller.onDirectMessage(messages.get(i));
                        }
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                }
            };
            th.start();
        }
    }

    @Override
    public String getPluginName() {
        return "なんかいろいろするやつ";
    }

    @Override
    public String getVersion() {
        return "v1.5";
    }

    @Override
    protected IJavatterTab getPluginConfigViewObserver() {
        return new ConfigView(getSaveData());
    }

    /**
     * Returns null if called before the host has constructed the plugin.
     */
    public static Plugin getPlugin() {
        return INSTANCE;
    }

    /**
     * Exposes the plugin's save data through a public method on the shared instance.
     */
    public SaveData getPluginSaveData() {
        return getSaveData();
    }
}
