package com.renvozo.library.media.renderarch.common;

/**
 * Lays out a dump for the log: a titled block, one line of the dump a line.
 */
public final class DumpUtil {
    private DumpUtil() {
    }

    public static String format(String title, String info) {
        StringBuilder builder = new StringBuilder();
        builder.append("==== ").append(title).append(" dump ====\n");
        if (info != null) {
            for (String line : info.split("\n")) {
                builder.append("  ").append(line).append('\n');
            }
        }
        builder.append("==== end of ").append(title).append(" dump ====");
        return builder.toString();
    }
}
