package com.renvozo.puff.utils;

import com.renvozo.puff.PuffStepInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one upload did: steps, URLs, sizes; handed to the callback at the end.
 */
public class PuffStatics {
    public final List<PuffStepInfo> steps = Collections.synchronizedList(new ArrayList<>());
    public final List<String> uploadUrls = Collections.synchronizedList(new ArrayList<>());
    public final List<String> tagValues = Collections.synchronizedList(new ArrayList<>());
    public volatile long fileSize;
    public volatile long uploadedSize;
    public volatile long transferredSize;
    public volatile boolean canceled;
    public long startTime = System.currentTimeMillis();
    public long endTime;
    /** 1: whole file, 2: blocks in parallel. */
    public int uploadMode = 1;
    public int threadCount = 1;
    public volatile String fileMd5;
    /** The block indexes given to mkfile. */
    public String blockRecord;
    public final org.json.JSONObject extraInfo = new org.json.JSONObject();
    public volatile boolean usePrimaryServer = true;
    private final ServerRecorder serverRecorder = new ServerRecorder();

    public ServerRecorder getServerRecorder() {
        return serverRecorder;
    }

    /**
     * The failures of each server of an upload.
     */
    public static class ServerRecorder {
        public final List<String> failures = Collections.synchronizedList(new ArrayList<>());

        public void recordFailure(boolean primaryServer, com.renvozo.puff.Puff.Response response, String serverTag) {
            failures.add((primaryServer ? "primary " : "backup ") + serverTag + ": " + response.statusCode);
        }
    }

    public void addStep(PuffStepInfo info) {
        steps.add(info);
    }

    public void addStepResult(PuffStepInfo info) {
        steps.add(info);
    }

    public void markCanceled() {
        canceled = true;
    }
}
