/*
 * Lets accept return true only when an accept-set id arrives strictly later than a matching
 * trigger id, pairing each trigger with at most one success.
 */
package com.renvozo.library.media;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * 用于按顺序触发的条件，要求先收到一个特定 id 的 trigger，然后收到一个特定的 accept id 之后
 * 会再次从头开始判断。
 */
public final class SequenceTrigger {

    private enum TriggerState {
        WAITING_FOR_TRIGGER,
        TRIGGERED,
    }

    private final int targetId;
    private final Set<Integer> allowedIds;

    private TriggerState state;

    @Nullable
    private Long triggerTime;

    @Nullable
    private Long acceptTime;

    public SequenceTrigger(int triggerId, Set<Integer> acceptIds) {
        this.targetId = triggerId;
        this.allowedIds = acceptIds;
        this.state = TriggerState.WAITING_FOR_TRIGGER;

        this.triggerTime = null;
        this.acceptTime = null;
    }

    /**
     * While waiting, a trigger counts only if newer than the last trigger; a call matching both
     * ids takes the trigger branch and returns false. In the triggered state repeated trigger ids
     * are ignored, and the accept must be newer than both the trigger and the last accept.
     * Example: trigger at 10 then accept at 12 returns true; an accept at 13 then returns false,
     * and a new trigger must come after 10.
     */
    public boolean accept(long updateTime, @Nullable Integer triggerId, @Nullable Integer acceptId) {
        boolean idMatchTrigger = triggerId != null && triggerId == targetId;
        boolean idMatchAccept = allowedIds.contains(acceptId);
        //如果当前处在等待触发的状态，并且收到了可以触发的 idList，并且该 id 的时间戳大于之前
        //保存过的时间，则更换状态等待下一条可通过通过的触发的 idList
        if (state == TriggerState.WAITING_FOR_TRIGGER
                && (triggerTime == null || updateTime > triggerTime)
                && idMatchTrigger) {
            state = TriggerState.TRIGGERED;
            triggerTime = updateTime;
            return false;
        }
        //如果当前收到了可通过的 idList 事件，并且和触发的 idList 在时间戳上有序，则通过
        //并恢复重新等待状态
        else if (state == TriggerState.TRIGGERED
                && (acceptTime == null || updateTime > acceptTime)
                && triggerTime != null && updateTime > triggerTime
                && idMatchAccept) {
            state = TriggerState.WAITING_FOR_TRIGGER;
            acceptTime = updateTime;
            return true;
        } else {
            return false;
        }
    }

}
