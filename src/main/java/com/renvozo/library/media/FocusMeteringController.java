/*
 * Starts a touch focus by sending a single request on the executor, using the preview template.
 * The request is copied from the preview holder and carries AF mode AUTO, the AF start trigger and
 * the current AF and AE regions. The AutoFocusNotifier collects AF states from two paths: the
 * result of that trigger request, and the repeating preview results passed to onCaptureResult
 * while it is waiting. A failure while building or sending the trigger cancels the notifier.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.camera.basecamera.v2.CaptureResultDispatcher;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.util.Logger;

import java.util.concurrent.Executor;

/**
 * Runs a touch focus on Camera2: a single request with the AF trigger over the current regions,
 * then the AF state of the following results decides success or failure.
 */
public class FocusMeteringController {
    private final Executor executor;
    private final CaptureSessionWrapper session;
    private final CaptureRequestHolder previewRequest;
    /**
     * Read when the trigger is built, not at construction, so regions changed just before start
     * are the ones used.
     */
    private final ValueProvider<MeteringRectangle[]> aeRegions;
    private final ValueProvider<MeteringRectangle[]> afRegions;
    private final AutoFocusNotifier notifier;

    public FocusMeteringController(Executor executor, CaptureSessionWrapper session, CaptureRequestHolder previewRequest,
                                   ValueProvider<MeteringRectangle[]> aeRegions, ValueProvider<MeteringRectangle[]> afRegions,
                                   AutoFocusNotifier.FocusListener listener) {
        this.executor = executor;
        this.session = session;
        this.previewRequest = previewRequest;
        this.aeRegions = aeRegions;
        this.afRegions = afRegions;
        this.notifier = new AutoFocusNotifier(listener);
    }

    public void start() {
        // Started before the trigger is queued, so onCaptureResult can forward repeating results
        // as soon as they arrive.
        notifier.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CaptureRequestHolder trigger = new CaptureRequestHolder(previewRequest);
                    trigger.put(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                    trigger.put(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    // Regions are put only when present; otherwise no region key is put on the
                    // trigger request.
                    if (afRegions.get() != null) {
                        trigger.put(CaptureRequest.CONTROL_AF_REGIONS, afRegions.get());
                    }
                    if (aeRegions.get() != null) {
                        trigger.put(CaptureRequest.CONTROL_AE_REGIONS, aeRegions.get());
                    }
                    session.capture(CameraDevice.TEMPLATE_PREVIEW, trigger, new CaptureResultDispatcher.ResultListener() {
                        @Override
                        public void onCaptureCompleted(@NonNull CaptureResultDispatcher s, @NonNull CaptureRequest request,
                                                       @NonNull TotalCaptureResult result) {
                            // An extension session reports a null result, which is passed on as a
                            // null AF state.
                            notifier.onAfState(result == null ? null : result.get(CaptureResult.CONTROL_AF_STATE));
                        }
                    });
                } catch (Exception e) {
                    // Any exception from building or sending the trigger is logged and the focus
                    // is cancelled through the notifier, since no result will arrive for it.
                    Logger.error("FocusMeteringController", "Failed to trigger focus", e);
                    notifier.cancel();
                }
            }
        });
    }

    /**
     * Results of the repeating request also carry the AF state of a running focus.
     */
    public void onCaptureResult(TotalCaptureResult result) {
        // Null results, and results that arrive outside a running focus, are dropped so the
        // preview stream does not reach the notifier.
        if (result != null && notifier.isWaiting()) {
            notifier.onAfState(result.get(CaptureResult.CONTROL_AF_STATE));
        }
    }

    public void cancel() {
        notifier.cancel();
    }
}
