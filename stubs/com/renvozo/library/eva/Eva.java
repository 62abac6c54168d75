// Stand-in for the channel reader Eva (reads the channel and build number that the release packer writes into the
// APK, and the debug config file). Here the channel and build number are read from the manifest's <meta-data>
// ("channel", "build_no"); with none there is no channel (null) and the build number is the version code. The config
// file is the resources-style XML that the app's config screen writes, parsed for real.
package com.renvozo.library.eva;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class Eva {
    private static volatile String channel;
    private static volatile boolean channelRead;

    private Eva() {
    }

    /** Reads the channel once and keeps it. */
    public static void init(Context context) {
        getChannel(context);
    }

    /** The packed channel, or null when the package names none. */
    public static String getChannel(Context context) {
        if (!channelRead) {
            Object value = metaData(context).get("channel");
            channel = value == null ? null : String.valueOf(value);
            channelRead = true;
        }
        return channel;
    }

    public static BuildInfo getBuildInfo(Context context) {
        Object buildNo = metaData(context).get("build_no");
        if (buildNo != null) {
            return new BuildInfo(String.valueOf(buildNo));
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new BuildInfo(String.valueOf(info.getLongVersionCode()));
        } catch (PackageManager.NameNotFoundException e) {
            return new BuildInfo("");
        }
    }

    /**
     * The values of a resources-style XML file (string and bool elements by name). A file that can't be read gives
     * the fallback's values (or none).
     */
    public static Config readConfig(File file, Config fallback) {
        Map<String, String> values = new HashMap<>();
        if (fallback != null) {
            values.putAll(fallback.values);
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    values.put(name, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            // unreadable: only the fallback's values
        }
        return new Config(values);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static final class BuildInfo {
        private final String buildNo;

        BuildInfo(String buildNo) {
            this.buildNo = buildNo;
        }

        public String getBuildNo() {
            return buildNo;
        }
    }

    public static final class Config {
        private final Map<String, String> values;

        Config(Map<String, String> values) {
            this.values = values;
        }

        public String getString(String name) {
            return values.get(name);
        }

        public boolean getBoolean(String name, boolean defaultValue) {
            String value = values.get(name);
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }
    }
}
