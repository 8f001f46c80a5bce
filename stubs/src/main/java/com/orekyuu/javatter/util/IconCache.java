package com.orekyuu.javatter.util;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host client's icon cache: each URL is loaded once.
 */
public class IconCache {

    private static final IconCache INSTANCE = new IconCache();

    private final Map<String, ImageIcon> icons = new ConcurrentHashMap<String, ImageIcon>();

    public static IconCache getInstance() {
        return INSTANCE;
    }

    public ImageIcon getIcon(URL url) {
        return icons.computeIfAbsent(url.toString(), key -> new ImageIcon(url));
    }
}
