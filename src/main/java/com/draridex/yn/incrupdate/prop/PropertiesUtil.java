package com.draridex.yn.incrupdate.prop;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Loads the settings files from the settings folder CONFIG_PATH.
 */
public class PropertiesUtil {

    /**
     * The system property that names another settings folder.
     */
    private static final String CONFIG_PATH_KEY = "incrupdate.conf";

    /**
     * The settings folder, ending with a separator: the folder the system property incrupdate.conf
     * names, else conf/ under the working folder.
     */
    public static final String CONFIG_PATH = withSeparator(System.getProperty(CONFIG_PATH_KEY, "conf"));

    /**
     * 默认配置文件名
     */
    public static final String DEFAULT_PROPERTIES = "hive-incr-update.properties";

    private static String withSeparator(String path) {
        return path.endsWith("/") || path.endsWith("\\") ? path : path + "/";
    }

    /**
     * 读取默认配置文件
     */
    public static Properties getProperties() {
        return getProperties(DEFAULT_PROPERTIES);
    }

    /**
     * 读取配置目录下的配置文件，文件不存在或无法读取时抛出异常
     */
    public static Properties getProperties(String fileName) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(CONFIG_PATH + fileName), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("读取配置文件失败: " + CONFIG_PATH + fileName, e);
        }
        return properties;
    }
}
