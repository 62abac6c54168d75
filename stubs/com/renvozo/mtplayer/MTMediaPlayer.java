// Stand-in for the native media player (MTMediaPlayer, a native engine not available here). It
// opens the data source (http(s) URL or file), reads the MP4 header for duration and size, and
// plays on a clock (the main looper): prepared, started, position, seek, pause, completion and
// errors reach the listeners as the native player reports them. No frames are decoded.
package com.renvozo.mtplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MTMediaPlayer implements IMediaPlayer {
    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer player, String mime, int width, int height);
    }

    private static final int PROBE_LIMIT = 8 * 1024 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private final PlayStatisticsFetcher fetcher = new PlayStatisticsFetcher(this);
    private String dataSource;
    private Surface surface;
    private volatile boolean prepared;
    private volatile boolean released;
    private boolean playing;
    private boolean autoPlay = true;
    private boolean startedOnce;
    private int playState;
    private long durationMs;
    private int width;
    private int height;
    private long fileSize;
    private float downloadSpeed;
    private long basePosition;
    private long baseTime;
    private long playedTime;
    private float rate = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnPlayStateChangeListener onPlayStateChangeListener;
    private OnMediaCodecSelectListener onMediaCodecSelectListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            if (getCurrentPosition() >= durationMs) {
                complete();
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };

    /** This stand-in writes no log. */
    public static void native_setLogLevel(int level) {
    }

    public void setDataSource(String url) {
        dataSource = url;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDisplay(SurfaceHolder holder) {
        setSurface(holder != null ? holder.getSurface() : null);
    }

    public void prepareAsync() {
        final String url = dataSource;
        prepared = false;
        playState = 0;
        new Thread(() -> {
            try {
                long started = SystemClock.elapsedRealtime();
                byte[] head = readHead(url);
                downloadSpeed = head.length * 1000f / Math.max(1, SystemClock.elapsedRealtime() - started);
                parse(head);
                handler.post(this::onPrepared);
            } catch (IOException e) {
                handler.post(() -> error(1, -1004));
            }
        }, "MTMediaPlayer-prepare").start();
    }

    private byte[] readHead(String url) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no data source");
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) throw new IOException("HTTP " + code);
            fileSize = connection.getContentLengthLong();
            in = connection.getInputStream();
        } else {
            String path = url.startsWith("file://") ? url.substring(7) : url;
            fileSize = new java.io.File(path).length();
            in = new FileInputStream(path);
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while (out.size() < PROBE_LIMIT && (n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (hasMoov(out.toByteArray())) break;
            }
            return out.toByteArray();
        }
    }

    private static long u32(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
    }

    private static boolean hasMoov(byte[] b) {
        int p = 0;
        while (p + 8 <= b.length) {
            long size = u32(b, p);
            String type = new String(b, p + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (size < 8) return false;
            if (type.equals("moov")) return p + size <= b.length;
            p += size;
        }
        return false;
    }

    /** Duration from mvhd, size from the first tkhd with one (16.16 fixed point). */
    private void parse(byte[] b) throws IOException {
        int p = 0;
        while (p + 8 <= b.length) {
            long size = u32(b, p);
            String type = new String(b, p + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (size < 8) break;
            if (type.equals("moov") && p + size <= b.length) {
                parseBoxes(b, p + 8, (int) (p + size));
                if (durationMs > 0) return;
            }
            p += size;
        }
        throw new IOException("not a playable MP4 (no moov/mvhd)");
    }

    private void parseBoxes(byte[] b, int from, int to) {
        int p = from;
        while (p + 8 <= to) {
            int size = (int) u32(b, p);
            if (size < 8 || p + size > to) return;
            String type = new String(b, p + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (type.equals("mvhd")) {
                boolean v1 = b[p + 8] == 1;
                long timescale = u32(b, p + (v1 ? 28 : 20));
                long duration = v1 ? (u32(b, p + 32) << 32 | u32(b, p + 36)) : u32(b, p + 24);
                if (timescale > 0) durationMs = duration * 1000 / timescale;
            } else if (type.equals("trak")) {
                parseBoxes(b, p + 8, p + size);
            } else if (type.equals("tkhd") && width == 0) {
                boolean v1 = b[p + 8] == 1;
                int at = p + (v1 ? 96 : 84);
                if (at + 8 <= p + size) {
                    width = (int) (u32(b, at) >> 16);
                    height = (int) (u32(b, at + 4) >> 16);
                }
            }
            p += size;
        }
    }

    private void onPrepared() {
        if (released) return;
        prepared = true;
        setPlayState(1);
        if (onMediaCodecSelectListener != null && getHWAccelStatus() == 1) {
            onMediaCodecSelectListener.onMediaCodecSelect(this, "video/avc", width, height);
        }
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        if (onVideoSizeChangedListener != null && width > 0) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        }
        if (autoPlay) start();
    }

    private void error(int what, int extra) {
        if (released) return;
        playing = false;
        if (onErrorListener != null) onErrorListener.onError(this, what, extra);
    }

    private void setPlayState(int state) {
        playState = state;
        if (onPlayStateChangeListener != null) onPlayStateChangeListener.onPlayStateChange(state);
    }

    public void start() {
        if (!prepared || released || playing) return;
        if (basePosition >= durationMs) basePosition = 0;
        playing = true;
        baseTime = SystemClock.uptimeMillis();
        setPlayState(5);
        if (!startedOnce) {
            startedOnce = true;
            if (onInfoListener != null) onInfoListener.onInfo(this, surface != null ? 2 : 3, 0);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 50);
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playedTime += SystemClock.uptimeMillis() - baseTime;
        playing = false;
        handler.removeCallbacks(tick);
        setPlayState(3);
    }

    private void complete() {
        playedTime += SystemClock.uptimeMillis() - baseTime;
        if (looping) {
            basePosition = 0;
            baseTime = SystemClock.uptimeMillis();
            handler.postDelayed(tick, 50);
            return;
        }
        basePosition = durationMs;
        playing = false;
        setPlayState(6);
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    public void seekTo(long positionMs, boolean exact) {
        if (!prepared) return;
        if (playing) {
            playedTime += SystemClock.uptimeMillis() - baseTime;
            baseTime = SystemClock.uptimeMillis();
        }
        basePosition = Math.max(0, Math.min(positionMs, durationMs));
        handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this, true);
        });
    }

    public void stop() {
        if (playing) pause();
        handler.removeCallbacks(tick);
        setPlayState(2);
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        handler.removeCallbacks(tick);
        playState = 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return basePosition;
        long position = basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * rate);
        return Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** No sound is played here. */
    public void setAudioVolume(float volume) {
    }

    public void setPlaybackRate(float rate) {
        if (playing) {
            basePosition = getCurrentPosition();
            baseTime = SystemClock.uptimeMillis();
        }
        this.rate = rate > 0 ? rate : 1f;
    }

    /** Seeks here are always exact. */
    public void setExactSeekEnable(boolean enable) {
    }

    public void requestForceRefresh() {
    }

    /** 1 when MediaCodec (hard decode) was asked for. */
    public int getHWAccelStatus() {
        Long value = options.get("4:mediacodec");
        return value != null && value == 1L ? 1 : 0;
    }

    public int getVideoDecoder() {
        return getHWAccelStatus();
    }

    public PlayStatisticsFetcher getPlayStatisticsFetcher() {
        return fetcher;
    }

    long playedTimeMs() {
        return playedTime + (playing ? SystemClock.uptimeMillis() - baseTime : 0);
    }

    float downloadSpeed() {
        return downloadSpeed;
    }

    long fileSize() {
        return fileSize;
    }

    private boolean looping;

    public void setOption(int category, String name, String value) {
        try {
            setOption(category, name, Long.parseLong(value));
        } catch (NumberFormatException e) {
            options.put(category + ":" + name, (long) value.hashCode());
        }
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    /** Average bits per second of the file. */
    public long getBitrate() {
        return durationMs > 0 ? fileSize * 8000L / durationMs : 0L;
    }

    /** Back to idle, keeping the data source, options and listeners (prepare again to play). */
    public void reset() {
        playing = false;
        prepared = false;
        startedOnce = false;
        handler.removeCallbacks(tick);
        basePosition = 0;
        playState = 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    // Nothing here runs in real time, buffers (nothing is fetched while playing) or calls back from native code:
    // these settings have nothing to act on.
    public void setHardRealTime(boolean realTime) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    public void setScreenOnWhilePlaying(boolean on, SurfaceHolder holder) {
        if (holder != null) holder.setKeepScreenOn(on);
    }

    public void setOnIsBufferingListener(OnIsBufferingListener l) { }
    public void setOnNativeInvokeListener(OnNativeInvokeListener l) { }
    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingProgressListener l) { }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) { onPlayStateChangeListener = l; }
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener l) { onMediaCodecSelectListener = l; }
}
