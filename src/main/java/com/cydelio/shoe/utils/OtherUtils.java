/*
 * Null-tolerant list helpers: a null list has size 0, and getElement gives null for it.
 */
package com.cydelio.shoe.utils;

import java.util.List;

/**
 * 其他小工具类
 */
public class OtherUtils {
    public static int listSize(List<?> list) {
        return (list != null) && (list.size() > 0) ? list.size() : 0;
    }

    public static Object getElement(List<?> list, int position) {
        // Only the null list is covered; a bad position still throws from List.get.
        return list == null ? null : list.get(position);
    }
}
