package com.renvozo.vchatbeauty.chain

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs its tasks one after another on a request. Each run has its own position, so one handler
 * serves several requests at a time. The callback hears once: onComplete(0) after the last task,
 * onComplete(code) when a task ends the chain early, onFailure when a task fails it.
 */
class ChainedHandler {
    private val tasks = CopyOnWriteArrayList<ChainTask>()

    fun addTask(task: ChainTask) {
        tasks.add(task)
    }

    fun handle(request: TaskRequest, callback: TaskCallback) {
        val snapshot = tasks.toList()
        val finished = AtomicBoolean(false)
        object : ChainTask.Chain {
            private var index = -1

            override fun proceed() {
                if (finished.get()) return
                index++
                if (index >= snapshot.size) {
                    complete(0)
                    return
                }
                snapshot[index].handle(request, this)
            }

            override fun complete(errorCode: Int) {
                if (finished.compareAndSet(false, true)) callback.onComplete(errorCode)
            }

            override fun fail() {
                if (finished.compareAndSet(false, true)) callback.onFailure()
            }
        }.proceed()
    }
}
