package com.orekyuu.javatter.logic;

import com.orekyuu.javatter.viewobserver.UserStreamViewObserver;

import twitter4j.Status;

/**
 * Stand-in for the host client's user-stream model.
 */
public interface UserStreamLogic {

    void onStatus(Status status);

    void onReplyTweet(Status status);

    void onRetweetTweet(Status status);

    Status getStatus();

    void setView(UserStreamViewObserver view);
}
