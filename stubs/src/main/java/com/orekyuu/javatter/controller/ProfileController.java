package com.orekyuu.javatter.controller;

import com.orekyuu.javatter.account.AccountManager;
import com.orekyuu.javatter.account.TwitterManager;
import com.orekyuu.javatter.model.ProfileModel;
import com.orekyuu.javatter.view.ProfileView;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Stand-in for the host client's profile controller: loads, on the calling thread, the follow state and the users
 * that the user follows.
 */
public class ProfileController {

    private final User user;
    private ProfileModel model;

    public ProfileController(User user) {
        this.user = user;
    }

    public void setModel(ProfileModel model) {
        this.model = model;
    }

    public void setView(ProfileView view) {
    }

    public void init() {
        Twitter twitter = TwitterManager.getInstance().getTwitter();
        try {
            long me = AccountManager.getInstance().getAccessToken().getUserId();
            model.setProfile(user, twitter.showFriendship(me, user.getId()).isSourceFollowingTarget(),
                    twitter.getFriendsList(user.getId(), -1));
        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }
}
