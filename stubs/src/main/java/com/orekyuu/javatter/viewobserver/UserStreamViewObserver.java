package com.orekyuu.javatter.viewobserver;

import com.orekyuu.javatter.logic.UserStreamLogic;

/**
 * Stand-in for the host client's user-stream view.
 */
public interface UserStreamViewObserver {

    void update(UserStreamLogic model);
}
