/*
 * Adapts a status stream listener to a FilterStreamLogic. Each received status and each deletion
 * notice is passed unchanged to the model, which must be set through setModel before the stream
 * delivers events.
 */
package net.fenvitia.twitter.controller;

import net.fenvitia.twitter.logic.FilterStreamLogic;

import twitter4j.Status;
import twitter4j.StatusAdapter;
import twitter4j.StatusDeletionNotice;

/**
 * StatusStream用のController
 */
public class FilterStreamController extends StatusAdapter {

    /**
     * Model
     */
    private FilterStreamLogic model;

    /**
     * Modelを設定する
     * @param model モデル
     */
    public void setModel(FilterStreamLogic model) {
        this.model = model;
    }

    @Override
    public void onStatus(Status status) {
        model.onStatus(status);
    }

    @Override
    public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
        model.onDeletionNotice(statusDeletionNotice);
    }
}
