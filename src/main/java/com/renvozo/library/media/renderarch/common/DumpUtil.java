package com.renvozo.library.media.renderarch.common;

/**
 * Lays out a component's dump for the log: a header line with the component's tag, its text, and an end line.
 */
public class DumpUtil {

    public static String format(String tag, String info) {
        StringBuilder builder = new StringBuilder();
        builder.append("==================== dump ").append(tag).append(" start ====================\n");
        builder.append(info == null ? "null" : info).append('\n');
        builder.append("==================== dump ").append(tag).append(" end ====================");
        return builder.toString();
    }
}
