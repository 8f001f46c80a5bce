package com.orekyuu.javatter.view;

import java.awt.Component;

/**
 * Stand-in for the host client's tab: a component that the host shows.
 */
public interface IJavatterTab {

    Component getComponent();
}
