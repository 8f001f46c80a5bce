package com.orekyuu.javatter.account;

import com.orekyuu.javatter.main.Main;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

/**
 * Stand-in for the host client's Twitter access, signed in with the consumer and access token of the host's settings
 * file (a sign-in service's stand-in).
 */
public class TwitterManager {

    private static final TwitterManager INSTANCE = new TwitterManager();

    private Twitter twitter;

    public static TwitterManager getInstance() {
        return INSTANCE;
    }

    public String getConsumerKey() {
        return Main.getSettings().getProperty("consumerKey");
    }

    public String getConsumerSecret() {
        return Main.getSettings().getProperty("consumerSecret");
    }

    public synchronized Twitter getTwitter() {
        if (twitter == null) {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
            twitter.setOAuthAccessToken(AccountManager.getInstance().getAccessToken());
        }
        return twitter;
    }
}
