package com.orekyuu.javatter.plugin;

import javax.swing.JPanel;

import twitter4j.User;

/**
 * Stand-in for the host client's profile builder: the host calls it with the profile panel and each follow entry.
 */
public interface JavatterProfileBuilder {

    void createdProfilePanel(JPanel panel, User user);

    void createdFollowObjectPanel(JPanel panel, User user);
}
