/*
 * Loads one plug-in's settings from name.properties in the saveDir folder of Main's settings (save
 * where that is unset), and rewrites the whole file on every set; load and save failures are only
 * printed.
 */
package com.orekyuu.javatter.util;

import com.orekyuu.javatter.main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the host client's per-plug-in settings: one properties file per plug-in, in the folder that the host
 * setting saveDir names.
 */
public class SaveData {

    private final File file;
    private final Properties properties = new Properties();

    public SaveData(String name) {
        file = new File(Main.getSettings().getProperty("saveDir", "save"), name + ".properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** A default never overwrites a saved value. */
    public void setDefaultValue(String key, Object value) {
        if (!properties.containsKey(key)) {
            set(key, value);
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(properties.getProperty(key));
    }

    public void setBoolean(String key, boolean value) {
        set(key, value);
    }

    public void setString(String key, String value) {
        set(key, value);
    }

    public void setInt(String key, int value) {
        set(key, value);
    }

    private synchronized void set(String key, Object value) {
        properties.setProperty(key, String.valueOf(value));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
