// Stand-in for the host platform's API: small null-safe helpers.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;

public final class CommonUtils {
    private CommonUtils() {}

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

    public static boolean isNotEmpty(String s) { return !isEmpty(s); }

    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean b) return b;
        if (o instanceof Number n) return n.doubleValue() != 0;
        return o != null && "true".equalsIgnoreCase(o.toString().trim());
    }

    public static <T> Collection<T> safeCollection(Collection<T> c) { return c == null ? Collections.emptyList() : c; }

    @SafeVarargs
    public static <T> T[] array(T... items) { return items; }

    public static String notEmpty(String s) { return s == null ? "" : s; }
}
