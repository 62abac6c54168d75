// Stand-in for the maker's audio recorder module (library.audiorecorder): records PCM from the
// platform's AudioRecord on its own thread and hands each buffer to the listener.
package com.renvozo.library.audiorecorder;

import android.media.AudioRecord;

public class MTAudioRecorder {
    public interface OnAudioRecordListener<T> {
        void onRecordStart();

        void onAudioData(T data, int length);

        void onRecordStop();

        void onPaused();

        void onRecordPermissionDenied();

        void onRecordFailed();

        void onRecordInterrupted();

        void onResumed();
    }

    private final int audioSource;
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;
    private final OnAudioRecordListener<byte[]> listener;
    private volatile boolean running;
    private volatile boolean paused;
    private Thread thread;

    private MTAudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat,
                            OnAudioRecordListener<byte[]> listener) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.listener = listener;
    }

    public static MTAudioRecorder create(int audioSource, int sampleRate, int channelConfig, int audioFormat,
                                         OnAudioRecordListener<byte[]> listener) {
        return new MTAudioRecorder(audioSource, sampleRate, channelConfig, audioFormat, listener);
    }

    /** Starts recording; observeErrorTime is how long (ms) reads may fail before the recording counts as interrupted. */
    public synchronized void start(final long observeErrorTime) {
        if (running) {
            return;
        }
        running = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(observeErrorTime);
            }
        }, "MTAudioRecorder");
        thread.start();
    }

    private void record(long observeErrorTime) {
        int size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord record;
        try {
            record = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, Math.max(size, 2048));
        } catch (SecurityException e) {
            running = false;
            listener.onRecordPermissionDenied();
            return;
        } catch (RuntimeException e) {
            running = false;
            listener.onRecordFailed();
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            running = false;
            listener.onRecordFailed();
            return;
        }
        record.startRecording();
        listener.onRecordStart();
        listener.onResumed();
        byte[] buffer = new byte[Math.max(size, 2048)];
        long failingSince = 0;
        while (running) {
            if (paused) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0) {
                failingSince = 0;
                byte[] data = new byte[read];
                System.arraycopy(buffer, 0, data, 0, read);
                listener.onAudioData(data, read);
            } else {
                long now = System.currentTimeMillis();
                if (failingSince == 0) {
                    failingSince = now;
                } else if (now - failingSince >= observeErrorTime) {
                    running = false;
                    record.stop();
                    record.release();
                    listener.onRecordInterrupted();
                    return;
                }
            }
        }
        record.stop();
        record.release();
        listener.onRecordStop();
    }

    public void pause() {
        if (running && !paused) {
            paused = true;
            listener.onPaused();
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            listener.onResumed();
        }
    }

    public synchronized void stop() {
        running = false;
        thread = null;
    }
}
