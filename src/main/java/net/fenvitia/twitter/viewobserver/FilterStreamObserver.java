package net.fenvitia.twitter.viewobserver;

import net.fenvitia.twitter.logic.FilterStreamLogic;

/**
 * <p>
 * フィルターストリームView監視用インタフェースです。
 * </p>
 * 
 */
public interface FilterStreamObserver {

    /**
     * Viewへ更新する場合に利用されます。
     * 
     * @param inFilterLogic フィルターストリームロジック
     */
    public void update(FilterStreamLogic inFilterLogic);
}
