/*
 * Keeps one process-wide registry of dump state per hub type, in three maps guarded by the
 * instance lock. Dumpers and continuous controls are made on first request. Infos are saved or
 * added under the lock; write then copies the hub's list and rewrites one file per info outside
 * the lock, as JSON text for most infos and as raw config for render engine infos. reset clears
 * every hub's infos and deletes what it can of the dump folder.
 */
package com.renvozo.library.media.utils.dump;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.renvozo.library.media.utils.dump.continuous.MTContinuousDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTEmptyContinuousDumpControl;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The camera's dumps: the infos the app asked for, saved in the app's external files folder as
 * CameraDumpinfo/quick_&lt;hub type&gt;/&lt;Cam|unknown&gt;_&lt;INFO&gt; (the render engine's as Cam_EE, in the
 * engine's own text), the frame dumper and the continuous dump control of each hub.
 */
public final class MTMediaDumpControl {
    private static final MTMediaDumpControl INSTANCE = new MTMediaDumpControl();
    private static final String DIR = "CameraDumpinfo";
    private static final String QUICK = "quick_";
    /**
     * The three maps are keyed by hub type and only touched while this instance's lock is held.
     */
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
                // Only quick_ folders are emptied first; every entry is then deleted, so a folder
                // that still holds files stays.
                File[] dumps = f.getName().startsWith(QUICK) ? f.listFiles() : null;
                if (dumps != null) {
                    for (File dump : dumps) {
                        dump.delete();
                    }
                }
                f.delete();
            }
        }
    }

    /** &lt;external storage&gt;/Android/data/&lt;package&gt;/files/CameraDumpinfo, where the app's dump tools read. */
    public static File getDir(Context context) {
        // Built from the external storage root and the app's package name.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/files/" + DIR);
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
            // A hub with no control gets an empty one, stored so later calls return that same
            // object until setContinuousDumpControl replaces it.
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
        // The write happens after the lock is released, from a copy of the list.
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
        // Returns a copy, so write can iterate while other threads add infos.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static File getDumpFile(Context context, int hubType, DumpInfo info) {
        String name = info.name == null ? info.getClass().getSimpleName() : info.name;
        // Hub 0 is named Cam and any other hub unknown; a DumpEEInfo named ee on hub 0 becomes
        // quick_0/Cam_EE.json.
        return new File(getDir(context), QUICK + hubType + "/" + (hubType == 0 ? "Cam" : "unknown") + "_"
                + name.toUpperCase(Locale.ROOT) + ".json");
    }

    private void write(Context context, int hubType) {
        // Without a context the infos are kept in memory only.
        if (context == null) {
            return;
        }
        for (DumpInfo info : getDumpInfos(hubType)) {
            File file = getDumpFile(context, hubType, info);
            // Creates quick_<hub> on the first write; if mkdirs fails, the stream throws an
            // IOException, which is logged.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                String text = info instanceof DumpEEInfo ? ((DumpEEInfo) info).config : info.toJson().toString(2);
                // A DumpEEInfo with no config is written as the text null.
                out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                android.util.Log.w("MTMediaDumpControl", "dump not saved", e);
            }
        }
    }
}
