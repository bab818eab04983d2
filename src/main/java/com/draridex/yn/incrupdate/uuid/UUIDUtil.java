/*
 * Returns the text of a random UUID with its four hyphens removed: 32 hex characters.
 */
package com.draridex.yn.incrupdate.uuid;

import java.util.UUID;

public class UUIDUtil {

    /**
     * 32位主键：去掉横线的随机 UUID
     */
    public static String getUUIdBy32() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
