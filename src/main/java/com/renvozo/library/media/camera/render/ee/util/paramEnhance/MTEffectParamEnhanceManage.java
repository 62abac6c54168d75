package com.renvozo.library.media.camera.render.ee.util.paramEnhance;

import android.content.Context;

import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTDegreeInfo;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTEffectParamEnhanceGroup;
import com.renvozo.library.media.camera.render.ee.util.paramEnhance.bean.MTEffectParamEnhanceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads the age adjustments of effect degrees from a JSON file (or asset):
 * {"gender": 3, "items": [{"name": "blurDegree", "ages": [{"20": {"factor": 1.2, "offset": 0}}, ...]}]}.
 */
public class MTEffectParamEnhanceManage {

    /** The group in the file at jsonPath, or null when it can't be read. */
    @SuppressWarnings("unchecked")
    public MTEffectParamEnhanceGroup loadGroup(Context context, String jsonPath) {
        String text = read(context, jsonPath);
        if (text == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(text);
            MTEffectParamEnhanceGroup group = new MTEffectParamEnhanceGroup();
            group.genderType = root.optInt("gender", 3);
            group.items = new ArrayList<>();
            JSONArray items = root.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject itemJson = items.getJSONObject(i);
                MTEffectParamEnhanceItem item = new MTEffectParamEnhanceItem();
                item.effectName = itemJson.optString("name");
                JSONArray ages = itemJson.optJSONArray("ages");
                int count = ages == null ? 0 : ages.length();
                item.ageDegrees = new HashMap[count];
                for (int j = 0; j < count; j++) {
                    JSONObject ageJson = ages.getJSONObject(j);
                    HashMap<String, MTDegreeInfo> map = new HashMap<>();
                    Iterator<String> keys = ageJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject degree = ageJson.getJSONObject(key);
                        MTDegreeInfo info = new MTDegreeInfo();
                        info.factor = (float) degree.optDouble("factor", 1.0);
                        info.offset = (float) degree.optDouble("offset", 0.0);
                        map.put(key, info);
                    }
                    item.ageDegrees[j] = map;
                }
                group.items.add(item);
            }
            return group;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String read(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new File(path).isFile() ? new FileInputStream(path)
                : context == null ? null : context.getAssets().open(path)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
