package com.orekyuu.javatter.model;

import com.orekyuu.javatter.view.ProfileView;

import java.util.List;

import twitter4j.User;

/**
 * Stand-in for the host client's profile model: hands what was loaded to its view.
 */
public class ProfileModel {

    private ProfileView view;

    public void setView(ProfileView view) {
        this.view = view;
    }

    public void setProfile(User user, boolean following, List<User> friends) {
        view.update(user, following, friends);
    }
}
