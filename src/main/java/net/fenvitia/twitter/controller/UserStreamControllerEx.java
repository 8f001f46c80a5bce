/*
 * Extends the user stream controller so direct messages also reach the model. setModel stores the
 * model in the parent and in a local field, and onDirectMessage forwards to that local reference.
 */
package net.fenvitia.twitter.controller;

import com.orekyuu.javatter.controller.UserStreamController;

import net.fenvitia.twitter.logic.UserStreamLogicEx;

import twitter4j.DirectMessage;

/**
 * DirectMessageを受け取れるようにしたUserStreamController
 */
public class UserStreamControllerEx extends UserStreamController {

    private UserStreamLogicEx model;

    public void setModel(UserStreamLogicEx model) {
        super.setModel(model);
        this.model = model;
    }

    @Override
    public void onDirectMessage(DirectMessage directMessage) {
        model.onDirectMessage(directMessage);
    }
}
