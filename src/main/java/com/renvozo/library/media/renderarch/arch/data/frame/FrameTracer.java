package com.renvozo.library.media.renderarch.arch.data.frame;

import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Marks and spans of one frame on its way through the stages (nanosecond times by name).
 */
public class FrameTracer {
    private final Map<String, Long> marks = new LinkedHashMap<>();
    private final Map<String, Long> starts = new LinkedHashMap<>();
    private final Map<String, Long> spans = new LinkedHashMap<>();

    public void mark(String name) {
        marks.put(name, TimeUtils.now());
    }

    public void start(String name) {
        starts.put(name, TimeUtils.now());
    }

    public void stop(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            spans.put(name, TimeUtils.now() - start);
        }
    }

    public Map<String, Long> getMarks() {
        return marks;
    }

    /** Finished spans in nanoseconds by name. */
    public Map<String, Long> getSpans() {
        return spans;
    }

    public void clear() {
        marks.clear();
        starts.clear();
        spans.clear();
    }
}
