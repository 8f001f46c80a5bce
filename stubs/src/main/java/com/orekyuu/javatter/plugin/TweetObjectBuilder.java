package com.orekyuu.javatter.plugin;

import javax.swing.JPanel;

import twitter4j.Status;

/**
 * Stand-in for the host client's tweet builder: the host calls each method with the matching part of a status's panel.
 */
public interface TweetObjectBuilder {

    void createdImagePanel(JPanel panel, Status status);

    void createdTextAreaPanel(JPanel panel, Status status);

    void createdButtonPanel(JPanel panel, Status status);

    void createdObjectPanel(JPanel panel, Status status);
}
