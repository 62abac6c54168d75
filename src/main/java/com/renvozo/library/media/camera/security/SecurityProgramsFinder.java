package com.renvozo.library.media.camera.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import androidx.annotation.XmlRes;

import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed security programs among those an XML resource lists
 * ({@code <program package="..." name="..."/>}): programs that may keep the camera from opening.
 */
public class SecurityProgramsFinder {
    private final Context context;

    public SecurityProgramsFinder(Context context) {
        this.context = context;
    }

    public List<SecurityProgram> find(@XmlRes int xmlResId) {
        List<SecurityProgram> found = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "program".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "package");
                    String name = parser.getAttributeValue(null, "name");
                    if (packageName != null && isInstalled(pm, packageName)) {
                        found.add(new SecurityProgram(packageName, name));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.error("SecurityProgramsFinder", "Failed to read security programs", e);
        }
        return found;
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
