package org.velravo.presaller.helpers;

public class StringHelper {
    /**
     * True for null or "".
     */
    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
