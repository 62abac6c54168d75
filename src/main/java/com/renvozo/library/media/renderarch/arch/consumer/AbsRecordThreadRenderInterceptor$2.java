package com.renvozo.library.media.renderarch.arch.consumer;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

class AbsRecordThreadRenderInterceptor$2 extends NamedRunnable {
    AbsRecordThreadRenderInterceptor owner;

    @Override
    public void a() {
        // Only a switch from false to true calls onStartReceiving, under the same lock as stop. A
        // repeated start only logs.
        synchronized (owner.receiving) {
            if (!owner.receiving.get()) {
                owner.receiving.set(true);
                owner.onStartReceiving();
            } else if (Logger.h()) {
                Logger.a(owner.getLogTag(), "try run startReceiverFrame but is running already");
            }
        }
    }

    protected AbsRecordThreadRenderInterceptor$2() {
        super(null);
    }
}
