package com.orekyuu.javatter.controller;

import com.orekyuu.javatter.logic.UserStreamLogic;

import twitter4j.Status;
import twitter4j.UserStreamAdapter;

/**
 * Stand-in for the host client's user-stream controller: passes statuses to its model.
 */
public class UserStreamController extends UserStreamAdapter {

    private UserStreamLogic model;

    public void setModel(UserStreamLogic model) {
        this.model = model;
    }

    @Override
    public void onStatus(Status status) {
        model.onStatus(status);
    }
}
