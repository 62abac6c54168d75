package com.renvozo.library.media.utils.dump;

import android.content.Context;
import android.util.SparseArray;

import com.renvozo.library.media.utils.dump.continuous.MTContinuousDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTEmptyContinuousDumpControl;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's dumps: the infos the app asked for, saved as JSON files under the cache folder
 * (media_dump/hub_&lt;type&gt;.json), the frame dumper and the continuous dump control of each hub.
 */
public final class MTMediaDumpControl {
    private static final MTMediaDumpControl INSTANCE = new MTMediaDumpControl();
    private static final String DIR = "media_dump";
    private final SparseArray<MTMediaDumper> dumpers = new SparseArray<>();
    private final SparseArray<MTContinuousDumpControl> continuous = new SparseArray<>();
    private final SparseArray<List<DumpInfo>> infos = new SparseArray<>();

    public static MTMediaDumpControl getInstance() {
        return INSTANCE;
    }

    /** Drops the saved dumps of every hub. */
    public static void reset(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.infos.clear();
        }
        File dir = getDir(context);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static File getDir(Context context) {
        return new File(context.getCacheDir(), DIR);
    }

    public synchronized MTMediaDumper getDumper(int hubType) {
        MTMediaDumper dumper = dumpers.get(hubType);
        if (dumper == null) {
            dumper = new MTMediaDumper(hubType);
            dumpers.put(hubType, dumper);
        }
        return dumper;
    }

    public synchronized MTContinuousDumpControl getContinuousDumpControl(int hubType) {
        MTContinuousDumpControl control = continuous.get(hubType);
        if (control == null) {
            control = new MTEmptyContinuousDumpControl();
            continuous.put(hubType, control);
        }
        return control;
    }

    public synchronized void setContinuousDumpControl(int hubType, MTContinuousDumpControl control) {
        continuous.put(hubType, control);
    }

    /** Replaces the hub's saved dump with this info. */
    public void saveDumpInfo(Context context, int hubType, DumpInfo info) {
        synchronized (this) {
            List<DumpInfo> list = new ArrayList<>();
            list.add(info);
            infos.put(hubType, list);
        }
        write(context, hubType);
    }

    /** Adds this info to the hub's saved dump. */
    public void addDumpInfo(Context context, int hubType, DumpInfo info) {
        synchronized (this) {
            List<DumpInfo> list = infos.get(hubType);
            if (list == null) {
                list = new ArrayList<>();
                infos.put(hubType, list);
            }
            list.add(info);
        }
        write(context, hubType);
    }

    public synchronized List<DumpInfo> getDumpInfos(int hubType) {
        List<DumpInfo> list = infos.get(hubType);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static File getDumpFile(Context context, int hubType) {
        return new File(getDir(context), "hub_" + hubType + ".json");
    }

    private void write(Context context, int hubType) {
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (DumpInfo info : getDumpInfos(hubType)) {
            array.put(info.toJson());
        }
        File file = getDumpFile(context, hubType);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(array.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            android.util.Log.w("MTMediaDumpControl", "dump not saved", e);
        }
    }
}
