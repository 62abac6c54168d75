// Stand-in for the maker's core plist parser (core.parse): reads an XML property list from a file
// or from the app's assets into MteDict objects (<dict> by key, <array> by index; integer, real,
// string, true/false values).
package com.renvozo.core.parse;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MtePlistParser {

    /**
     * The root container of the plist at path (read from assets when assets is given and the path
     * is not an existing file), or null when it can't be read.
     */
    public MteDict<Object> parse(String path, AssetManager assets) {
        if (path == null) {
            return null;
        }
        try (InputStream in = open(path, assets)) {
            if (in == null) {
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    Object root = readValue(parser);
                    return root instanceof MteDict ? (MteDict<Object>) root : null;
                }
                event = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            return null;
        }
        return null;
    }

    private static InputStream open(String path, AssetManager assets) throws IOException {
        File file = new File(path);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        if (assets != null) {
            return assets.open(path);
        }
        return null;
    }

    /** Reads the value whose start tag the parser is on, leaving it on the matching end tag. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String tag = parser.getName();
        switch (tag) {
            case "dict": {
                MteDict<Object> dict = new MteDict<>();
                String key = null;
                while (next(parser) == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else {
                        dict.setObjectForKey(key, readValue(parser));
                    }
                }
                return dict;
            }
            case "array": {
                MteDict<Object> array = new MteDict<>();
                while (next(parser) == XmlPullParser.START_TAG) {
                    array.addObject(readValue(parser));
                }
                return array;
            }
            case "true":
            case "false":
                parser.next();
                return "true".equals(tag);
            case "integer": {
                String text = parser.nextText().trim();
                try {
                    return Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    return (int) Long.parseLong(text);
                }
            }
            case "real":
                return Float.parseFloat(parser.nextText().trim());
            default:
                return parser.nextText();
        }
    }

    /** The next start or end tag (text and whitespace skipped). */
    private static int next(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        return event;
    }
}
