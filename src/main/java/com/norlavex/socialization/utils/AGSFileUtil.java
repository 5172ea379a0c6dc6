/*
 * Two static helpers: one merges a properties file into a caller's map, the other accepts only web
 * addresses.
 */
package com.norlavex.socialization.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

public class AGSFileUtil {

    /**
     * Reads the key=value lines of a property file (java.util.Properties syntax) into data;
     * entries already in data with other keys stay.
     */
    public static void loadPropertyFile(File file, HashMap<String, String> data) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
            for (String name : properties.stringPropertyNames()) {
                // A key already in data is overwritten by the file's value.
                data.put(name, properties.getProperty(name));
            }
        } catch (IOException e) {
            // A missing or unreadable file only logs, and only when logging is on. Since load
            // fails before any put, data is left as it was.
            AGSDebugUtil.logErrorPrint("loadPropertyFile():" + e.getMessage());
        } finally {
            // in stays null when opening the file threw, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True for an http or https address with a host.
     */
    public static boolean isUrl(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        try {
            URL url = new URL(text);
            String protocol = url.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol))
                    && url.getHost() != null && url.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
