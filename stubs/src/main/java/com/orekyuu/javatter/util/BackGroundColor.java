package com.orekyuu.javatter.util;

import java.awt.Color;

/**
 * Stand-in for the host client's background colour.
 */
public class BackGroundColor {

    public static Color color = Color.WHITE;
}
