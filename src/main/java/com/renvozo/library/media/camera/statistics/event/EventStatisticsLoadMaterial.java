package com.renvozo.library.media.camera.statistics.event;

import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsLoadMaterial;

/**
 * Loading one effect material: its steps, begun at the first, reported when the last open step ends.
 */
public class EventStatisticsLoadMaterial extends AbsEventStatistics implements IEventStatisticsLoadMaterial {
    private int openSteps;
    private EventLifecycleCorrector corrector;

    public EventStatisticsLoadMaterial(IEventStatisticsData eventData) {
        super("load_material", eventData);
    }

    /** The corrector it was added to: it leaves it when it finishes or is cancelled. */
    void setLifecycleCorrector(EventLifecycleCorrector corrector) {
        this.corrector = corrector;
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        if (corrector != null) {
            corrector.removeEventStatistics(this);
        }
    }

    @Override
    public void start(String step) {
        synchronized (this) {
            if (!isStarted()) {
                addNode("load_material", 1);
            }
            openSteps++;
        }
        super.start(step);
    }

    @Override
    public void end(String step) {
        super.end(step);
        boolean last;
        synchronized (this) {
            last = openSteps > 0 && --openSteps == 0;
        }
        if (last) {
            finish();
        }
    }
}
