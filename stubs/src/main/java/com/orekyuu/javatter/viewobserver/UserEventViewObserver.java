package com.orekyuu.javatter.viewobserver;

/**
 * Stand-in for the host client's user-event observer; the plug-in only hands it on.
 */
public interface UserEventViewObserver {
}
