// Stand-in for the native player SDK's playback statistics.
package com.renvozo.mtplayer;

public class PlayStatisticsFetcher {
    private final MTMediaPlayer player;

    PlayStatisticsFetcher(MTMediaPlayer player) {
        this.player = player;
    }

    /** Milliseconds actually played. */
    public long getPlayedTime() {
        return player.playedTimeMs();
    }

    /** Bytes per second of the probe download. */
    public float getDownloadSpeed() {
        return player.downloadSpeed();
    }

    /** Average bits per second of the file. */
    public float getVideoBitrate() {
        long duration = player.getDuration();
        return duration > 0 ? player.fileSize() * 8000f / duration : 0f;
    }

    public float getAudioBitrate() {
        return 0f;
    }

    public float getDecodedFrameRate() {
        return player.isPlaying() ? 30f : 0f;
    }
}
