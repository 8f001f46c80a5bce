package net.fenvitia.twitter.logic;

import net.fenvitia.twitter.viewobserver.FilterStreamObserver;

import twitter4j.Status;
import twitter4j.StatusDeletionNotice;

/**
 * フィルタストリームのインターフェース
 */
public interface FilterStreamLogic {

    /**
     * ステータスを取得する
     * @return ステータス
     */
    Status getStatus();

    /**
     * Viewを設定する
     * @param view View
     */
    void setView(FilterStreamObserver view);

    /**
     * ステータスが受信された際に発生する
     * @param status ステータス
     */
    void onStatus(Status status);

    /**
     * 削除通知が送られてきた際に発生する
     * @param deletionNotice 削除通知
     */
    void onDeletionNotice(StatusDeletionNotice deletionNotice);
}
