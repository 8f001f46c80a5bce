package com.orekyuu.javatter.plugin;

import com.orekyuu.javatter.main.Main;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.IJavatterTab;

import twitter4j.UserStreamListener;

/**
 * Stand-in for the host client's plug-in base class.
 */
public abstract class JavatterPlugin {

    private SaveData saveData;

    public abstract void init();

    public abstract String getPluginName();

    public abstract String getVersion();

    protected abstract IJavatterTab getPluginConfigViewObserver();

    protected SaveData getSaveData() {
        if (saveData == null) {
            saveData = new SaveData(getClass().getName());
        }
        return saveData;
    }

    protected void addTweetObjectBuider(TweetObjectBuilder builder) {
        JavatterPluginLoader.getTweetObjectBuilder().add(builder);
    }

    protected void addProfileBuilder(JavatterProfileBuilder builder) {
        JavatterPluginLoader.getProfileBuilder().add(builder);
    }

    protected void addUserStreamListener(UserStreamListener listener) {
        JavatterPluginLoader.getUserStreamListener().add(listener);
    }

    public void addUserStreamTab(String name, IJavatterTab tab) {
        Main.getMainView().addTab(name, tab.getComponent());
    }
}
