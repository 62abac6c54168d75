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
