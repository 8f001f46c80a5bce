package com.orekyuu.javatter.account;

import com.orekyuu.javatter.main.Main;

import twitter4j.auth.AccessToken;

/**
 * Stand-in for the host client's signed-in account: the access token of the host's settings file.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public AccessToken getAccessToken() {
        return new AccessToken(Main.getSettings().getProperty("accessToken"),
                Main.getSettings().getProperty("accessTokenSecret"));
    }
}
