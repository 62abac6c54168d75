/*
 * Names each value the SDK stores and whether it is read back as text or as a number. The private
 * constructor makes these constants the only keys. StorageManager uses name as the
 * SharedPreferences key and checks type == Long.class to pick getLong, reading every other key as
 * a String.
 */
package com.renvozo.library.analytics.base.storage;

/**
 * A key of the SDK's stored values, with the type of its value.
 */
public final class Persistence<T> {
    public static final Persistence<String> GUUID = new Persistence<>("g_uuid", String.class);
    public static final Persistence<String> KEY_GID = new Persistence<>("gid", String.class);
    public static final Persistence<String> IMEI = new Persistence<>("imei", String.class);
    public static final Persistence<String> ICCID = new Persistence<>("iccid", String.class);
    public static final Persistence<String> ANDROID_ID = new Persistence<>("android_id", String.class);
    public static final Persistence<String> KEY_OAID = new Persistence<>("oaid", String.class);
    public static final Persistence<String> KEY_ANDROID_UPDATE_COUNT = new Persistence<>("android_update_count", String.class);
    public static final Persistence<String> KEY_GID_STATUS = new Persistence<>("gid_status", String.class);
    public static final Persistence<Long> KEY_GID_UPDATE_TIME = new Persistence<>("gid_update_time", Long.class);
    public static final Persistence<String> KEY_GID_MODEL = new Persistence<>("gid_model", String.class);
    /**
     * This and KEY_GID_UPDATE_TIME are the only Long keys, so they are the only ones
     * StorageManager writes with putLong and reads with getLong.
     */
    public static final Persistence<Long> LAST_TIME_LAUNCH_STARTED = new Persistence<>("last_launch_started", Long.class);

    public final String name;
    public final Class<T> type;

    private Persistence(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }
}
