/*
 * Collects touch down, move and up events on the main thread into a lock-guarded queue and replays
 * them on the render thread as selection, drag, pinch and corner-handle gestures on a set of text
 * layers. processPendingEvents drains the queue, converts coordinates to canvas pixels and keeps
 * one TouchInfo per pointer. It runs processGesture after every release, and once more at the end
 * of a batch that does not end in a release. processGesture decides taps and applies moves, scales
 * and rotations, with line and angle snapping. Each batch then folds queued action codes into drag
 * start, dragging or drag end callbacks and fires deferred click callbacks through a callback
 * snapshot that is rebuilt only after the list changes.
 */
package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.render.ee.text.interaction.EEEditDrawingInfo;
import com.renvozo.library.media.camera.render.ee.util.MTEECommonUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文字图层触摸事件分发器
 * 作用：负责将输入的触摸事件（按下/移动/抬起）分发到对应的文字图层进行处理
 * 核心逻辑：点击选中、单指拖动、双指缩放旋转、顶点旋转缩放以及位置和角度吸附
 */
public class EELayerTouchDispatcher {
    //默认点击超时时间
    private static final long DEFAULT_CLICK_TIMEOUT = TimeUtils.fromMillis(200L);
    // 按下新手指时，超过该间隔未更新的触点会被清除
    private static final long MAX_TOUCH_INTERVAL = TimeUtils.fromMillis(500L);
    // 主线程入队，渲染线程消费
    private final Object lock = new Object();
    // 待处理事件队列
    private LinkedList<EETouchEvent> pendingEvents = new LinkedList<>();
    // 点击其他区域时是否取消当前选中
    private boolean allowSwitch = true;
    /**
     * 各顶点的功能类型：0 表示不响应，4 表示拖动顶点旋转缩放
     */
    private final int[] vertexStates = new int[]{0, 0, 0, 0};
    //双指操作时是否同时平移
    private boolean translateOnPinch = false;
    //点击事件的超时时间
    private long clickTimeout = DEFAULT_CLICK_TIMEOUT;
    //点击事件移动距离阈值
    private int clickMoveThreshold = 0;
    /**
     * Turns angle snapping in rotateLayer on or off; when false, rotations are applied exactly as
     * computed.
     */
    private boolean rotateAdsorbEnabled;
    // 角度吸附相关配置
    private int rotateAdsorbThreshold;
    /**
     * How far, in whole degrees, the current angle must move from a snap angle before that snap is
     * dropped; the same value arms snapping in the first place.
     */
    private int rotateAdsorbReleaseAngle;
    /**
     * Order in which isVertexHit scans the four corners; it maps each position to the same index,
     * so the nearest scan position is also the vertex index.
     */
    private final int[] vertexOrder = new int[]{0, 1, 2, 3};
    /**
     * Candidate layers for hit tests; findTextLayerAt returns the first match in this order, so
     * list order decides which of two overlapping layers wins.
     */
    private final List<EETextLayerNativeImpl> textLayers = new ArrayList<>();
    /**
     * Set when a down leaves more than one entry in activeTouches and cleared only when the list
     * empties, so any release during a multi-finger gesture can never count as a tap.
     */
    private boolean multiTouchActive = false;
    //当前被选中的图层
    private EETextLayerNativeImpl selectedLayer = null;
    /**
     * Selection at the end of the previous batch; it drives the layerChanged flag in drawing info,
     * the invalid-click check and the layer reported by drag callbacks when the selection is gone.
     */
    private EETextLayerNativeImpl lastLayer = null;
    /**
     * Text reported by onTextClicked at the end of the batch; it is set either by a tap on the
     * selected layer that lands on text, or by a tap on a state-5 corner, which uses the layer's
     * first text.
     */
    private EETextNativeImpl pendingText = null;
    //点击已选中图层（未命中文字）时待回调的图层
    private EETextLayerNativeImpl pendingDeselectLayer = null;
    //点击顶点时待回调的图层
    private EETextLayerNativeImpl pendingSelectLayer = null;
    //被点击顶点的功能类型
    private int pendingDragState;
    //被点击的顶点序号
    private int pendingDragVertex;
    //是否处于顶点旋转模式
    private Boolean rotateFlag = Boolean.FALSE;
    /**
     * Must be set before any batch is processed, because processPendingEvents and processGesture
     * call requestRender on it without a null check.
     */
    private EELayerContainerNativeImpl container;
    //缩放倍率的最小值
    private float minScale;
    //缩放倍率的最大值
    private float maxScale;
    //画布的宽高
    private int canvasWidth;
    /**
     * Canvas size in pixels; incoming normalized coordinates are multiplied by it, and outgoing
     * vertex coordinates are divided by it.
     */
    private int canvasHeight;
    /**
     * Copied into every queued event and passed along with each drawing-info callback.
     */
    private int orientation;
    /**
     * Finger movement swallowed while a layer is held on a snap line, kept per axis; it is one
     * shared value, not a per-layer one.
     */
    private final PointF adsorbOffset = new PointF();
    //当前命中的顶点序号
    private int activeVertex = 0;
    /**
     * Layer rotation captured when a corner hit succeeds; a corner drag sets the rotation to this
     * value plus the angle swept around the pivot, not to an accumulated one.
     */
    private float baseRotation = 0.0F;
    /**
     * Layer scale captured together with baseRotation; a corner drag scales this value by the
     * ratio of the distances from the pivot.
     */
    private float baseScale = 1.0F;
    /**
     * Counter handed to each valid down; touches that are not valid get -1 instead and are ignored
     * by movement and tap logic.
     */
    private long touchSequence = 0L;
    /**
     * True while the first valid finger holds a corner whose state is not 0; while set, every new
     * down is marked invalid, so a second finger cannot start a pinch.
     */
    private boolean vertexTouched = false;
    /**
     * Drag phase reported so far: 0 idle, 1 drag start sent, 2 dragging sent; the end-of-batch
     * fold starts from this value.
     */
    private int lastEventType = 0;
    /**
     * Reset at the start of each batch and set when any release in it counts as a short tap; only
     * read by the invalid-click check.
     */
    private boolean clickInvalidPending = false;
    /**
     * Set by every drawing-info send, so that exactly one null drawing-info callback follows once
     * nothing is selected.
     */
    private boolean pendingRefresh = false;
    /**
     * A single reused instance; listeners get the same object every time, and it is overwritten on
     * the next send.
     */
    private final EEEditDrawingInfo drawingInfo = new EEEditDrawingInfo();
    //本帧的图层动作队列
    private final LinkedList<Integer> actionQueue = new LinkedList<>();
    //按触点 id 索引的触摸信息
    private final SparseArray<TouchInfo> touchInfoById = new SparseArray<>();
    /**
     * Touches in down order; the first entry whose sequence is not -1 counts as the first finger.
     */
    private final List<TouchInfo> activeTouches = new ArrayList<>();
    //回调列表的快照
    private volatile List<EETextInteractionCallbackInternal> callbacks = new ArrayList<>();
    /**
     * Volatile so the render thread can cheaply see that addCallback or removeCallback changed the
     * master list since the last snapshot.
     */
    private volatile boolean callbacksDirty = false;
    /**
     * Master callback list, guarded by its own monitor; it is never iterated for dispatch, only
     * copied.
     */
    private final List<EETextInteractionCallbackInternal> pendingCallbacks = new ArrayList<>();
    /**
     * Scratch point reused by checkTouchInLayerArea to hold the container-pixel position.
     */
    private PointF touchPoint = new PointF();
    /**
     * Snap targets in degrees; duplicates are allowed, and the first one in the list within range
     * wins.
     */
    private final List<Integer> rotateAdsorbAngles = new ArrayList<>();
    /**
     * Snap lines; type 0 is tested against the layer's x position and type 1 against its y
     * position.
     */
    private final List<AdsorbLine> adsorbLines = new ArrayList<>();
    /**
     * Half the side of the square hit box around each corner; a value of zero or less turns corner
     * hits off completely.
     */
    private int touchPadding;
    /**
     * Distance in canvas pixels under which a move snaps onto a line.
     */
    private int adsorbThreshold;
    /**
     * Distance a snapped layer's unsnapped position must exceed to leave its line; reaching it
     * from some line also arms snapping for that axis.
     */
    private int adsorbReleaseDistance;
    /**
     * Turns line snapping in moveLayer on or off; when false, only the canvas bounds clamp
     * applies.
     */
    private boolean adsorbEnabled;

    /**
     * Defaults: tapping corner 0 (state 5) reports the layer's first text, dragging corner 3
     * (state 4) rotates and scales, and corners 1 and 2 do not respond.
     */
    public EELayerTouchDispatcher() {
        //默认顶点功能配置
        setVertexStates(new int[]{5, 0, 0, 4});
    }

    /**
     * Gate for applying moves, pinches and scales; hit testing uses isSelectable and isVisible
     * instead.
     */
    private boolean isInteractable(EELayerNativeImpl layer) {
        return layer.isTouchEnabled() && layer.isVisible();
    }

    /**
     * Callers pass x and y as fractions of the canvas, because processPendingEvents later
     * multiplies them by the canvas size; the timestamp and orientation are taken now, at enqueue
     * time.
     */
    private void enqueueTouchEvent(float x, float y, int pointerId, @EETouchActionType int actionType) {
        final EETouchEvent event = new EETouchEvent();
        event.time = currentTime();
        event.actionType = actionType;
        event.x = x;
        event.y = y;
        event.orientation = orientation;
        event.pointerId = pointerId;
        // The render thread swaps pendingEvents out under the same lock, so the add must not race
        // with that swap.
        synchronized (lock) {
            pendingEvents.add(event);
        }
    }

    //移除已经触摸完成的数据
    private void removeTouch(final TouchInfo touch) {
        // Matches by pointerId rather than by identity, so a stale record with the same id is
        // dropped too; removing inside the for-each loop is followed at once by break, which
        // avoids a ConcurrentModificationException.
        for (TouchInfo info : activeTouches) {
            if (info.pointerId == touch.pointerId) {
                activeTouches.remove(info);
                break;
            }
        }
        touchInfoById.remove(touch.pointerId);
        // Multi-touch marking ends only when the last finger is gone, not when the count drops
        // back to one.
        if (activeTouches.size() == 0) {
            multiTouchActive = false;
        }
    }

    //图层移动
    private void moveLayer(EELayerNativeImpl layer, PointF delta) {
        // Turns a raw finger delta into the delta actually applied: first through line snapping
        // per axis, then through a clamp that keeps the layer position inside the canvas. Example
        // on a 1080-wide canvas with one type-0 line at position 0 (pixel 540), a threshold of 20
        // and a release distance of 30: a layer at x 530 moving by 4 is 6 away, so it snaps, the
        // offset becomes 4 and the applied delta is 10.
        EELayerAdsorbInfoNativeImpl adsorbInfo = layer.getAdsorbInfo();
        PointF adjustedDelta = new PointF(delta.x, delta.y);
        if (adsorbEnabled) {
            int lineCount = adsorbLines.size();
            Point currentPosition = layer.getPosition();
            // 离开X轴吸附线足够远后才允许X轴吸附
            if (!adsorbInfo.xAdsorbArmed) {
                boolean shouldDesorbX = false;
                for (int i = 0; i < lineCount; i++) {
                    AdsorbLine line = adsorbLines.get(i);
                    int linePos = getAdsorbLinePosition(line);
                    if (line.type != 0) continue;
                    // Lines of type 0 are compared on x, which is why getAdsorbLinePosition
                    // measures them against canvasWidth.
                    float distance = Math.abs(delta.x + currentPosition.x + adsorbOffset.x - linePos);
                    if (distance >= adsorbReleaseDistance) {
                        shouldDesorbX = true;
                        break;
                    }
                }
                adsorbInfo.xAdsorbArmed = shouldDesorbX;
            }
            // 离开Y轴吸附线足够远后才允许Y轴吸附
            if (!adsorbInfo.yAdsorbArmed) {
                boolean shouldDesorbY = false;
                for (int i = 0; i < lineCount; i++) {
                    AdsorbLine line = adsorbLines.get(i);
                    int linePos = getAdsorbLinePosition(line);
                    if (line.type != 1) continue;
                    float distance = Math.abs(delta.y + currentPosition.y + adsorbOffset.y - linePos);
                    if (distance >= adsorbReleaseDistance) {
                        shouldDesorbY = true;
                        break;
                    }
                }
                adsorbInfo.yAdsorbArmed = shouldDesorbY;
            }
            // 处理各个吸附线
            for (int i = 0; i < lineCount; i++) {
                AdsorbLine line = adsorbLines.get(i);
                int linePos = getAdsorbLinePosition(line);
                int type = line.type;
                // X轴吸附
                if (type == 0 && adsorbInfo.xAdsorbArmed) {
                    // 如果当前已经吸附在X轴上
                    if (adsorbInfo.xAdsorbed) {
                        // 只处理当前吸附的线
                        if (adsorbInfo.xLineIndex != i) continue;
                        // Measures where the finger would have put the layer, meaning the current
                        // position plus the delta plus everything swallowed so far, against the
                        // snapped line.
                        float distance = Math.abs(delta.x + currentPosition.x + adsorbOffset.x - linePos);
                        if (distance > adsorbReleaseDistance) {
                            // 解除X轴吸附
                            adsorbInfo.xAdsorbed = false;
                            adsorbInfo.xLineIndex = -1;
                            adsorbInfo.xLinePosition = Integer.MAX_VALUE;
                            // On release, the swallowed movement is added back, so the layer jumps
                            // to where the finger actually is instead of lagging behind it.
                            adjustedDelta.x += adsorbOffset.x;
                        } else {
                            // 保持X轴吸附
                            adsorbOffset.x += adjustedDelta.x;
                            adjustedDelta.x = linePos - currentPosition.x;
                        }
                    } else {
                        // 检查是否应该开始X轴吸附
                        float distance = Math.abs(delta.x + currentPosition.x - linePos);
                        if (distance < adsorbThreshold) {
                            adsorbInfo.xAdsorbed = true;
                            adsorbInfo.xLineIndex = i;
                            adsorbInfo.xLinePosition = line.position;
                            // The offset restarts with this move's delta. In the example above
                            // that is 4, so after further moves of 3, 4 and more, the release
                            // happens once the total passes 30.
                            adsorbOffset.x = adjustedDelta.x;
                            adjustedDelta.x = linePos - currentPosition.x;
                        }
                    }
                } else if (type == 1 && adsorbInfo.yAdsorbArmed) { // Y轴吸附
                    // 如果当前已经吸附在Y轴上
                    if (adsorbInfo.yAdsorbed) {
                        // 只处理当前吸附的线
                        if (adsorbInfo.yLineIndex != i) continue;
                        float distance = Math.abs(delta.y + currentPosition.y + adsorbOffset.y - linePos);
                        if (distance > adsorbReleaseDistance) {
                            // 解除Y轴吸附
                            adsorbInfo.yAdsorbed = false;
                            adsorbInfo.yLineIndex = -1;
                            adsorbInfo.yLinePosition = Integer.MAX_VALUE;
                            adjustedDelta.y += adsorbOffset.y;
                        } else {
                            // 保持Y轴吸附
                            adsorbOffset.y += adjustedDelta.y;
                            adjustedDelta.y = linePos - currentPosition.y;
                        }
                    } else {
                        // 检查是否应该开始Y轴吸附
                        float distance = Math.abs(delta.y + currentPosition.y - linePos);
                        if (distance < adsorbThreshold) {
                            adsorbInfo.yAdsorbed = true;
                            adsorbInfo.yLineIndex = i;
                            adsorbInfo.yLinePosition = line.position;
                            adsorbOffset.y = adjustedDelta.y;
                            adjustedDelta.y = linePos - currentPosition.y;
                        }
                    }
                }
            }
        }
        // 边界检查
        Point position = layer.getPosition();
        if (position.x + adjustedDelta.x < 0) {
            adjustedDelta.x = 0 - position.x;
        } else if (position.x + adjustedDelta.x > canvasWidth) {
            adjustedDelta.x = canvasWidth - position.x;
        }
        if (position.y + adjustedDelta.y < 0) {
            adjustedDelta.y = 0 - position.y;
        } else if (position.y + adjustedDelta.y > canvasHeight) {
            adjustedDelta.y = canvasHeight - position.y;
        }
        layer.translate(adjustedDelta);
    }

    //旋转图层
    private void rotateLayer(EELayerNativeImpl layer, float rotation) {
        // Receives an absolute target rotation in radians. The snap tests work on whole degrees
        // truncated toward zero, so 3.9 degrees is tested as 3.
        if (rotateAdsorbEnabled) {
            final int currentAngle = (int) Math.toDegrees(rotation);
            final EELayerAdsorbInfoNativeImpl adsorbInfo = layer.getAdsorbInfo();
            final int angleCount = rotateAdsorbAngles.size();
            // Arming works like the line case: the angle must be at least the release angle away
            // from some snap angle before snapping can start.
            if (!adsorbInfo.angleAdsorbArmed) {
                for (int i = 0; i < angleCount; i++) {
                    if (getAngleDelta(currentAngle, rotateAdsorbAngles.get(i)) >= rotateAdsorbReleaseAngle) {
                        adsorbInfo.angleAdsorbArmed = true;
                        break;
                    }
                }
            }
            if (adsorbInfo.angleAdsorbArmed) {
                for (int i = 0; i < angleCount; i++) {
                    final int targetAngle = rotateAdsorbAngles.get(i);
                    if (adsorbInfo.angleAdsorbed) {
                        if (adsorbInfo.angleIndex != i) continue;
                        // While snapped, only the snapped index is tested. angleOffset plus the
                        // current angle is compared with the target; within the release angle, the
                        // current angle is added into angleOffset; otherwise every snap field is
                        // cleared.
                        if (getAngleDelta(adsorbInfo.angleOffset + currentAngle, targetAngle) <= rotateAdsorbReleaseAngle) {
                            adsorbInfo.angleOffset += currentAngle;
                        } else {
                            adsorbInfo.angleAdsorbed = false;
                            adsorbInfo.angleIndex = -1;
                            adsorbInfo.adsorbedAngle = 0;
                            adsorbInfo.angleOffset = 0;
                        }
                    } else {
                        // Example with targets {0, 90}, a threshold of 5 and no current snap: 3
                        // degrees is within 5 of 0, so it snaps to index 0; 10 degrees matches
                        // neither target and the rotation passes through unchanged.
                        if (getAngleDelta(currentAngle, targetAngle) >= rotateAdsorbThreshold) continue;
                        adsorbInfo.angleAdsorbed = true;
                        adsorbInfo.angleIndex = i;
                        adsorbInfo.adsorbedAngle = targetAngle;
                        adsorbInfo.angleOffset = 0;
                    }
                    // Reached on a new snap, on a held snap and also on the pass that clears the
                    // snap, so the layer leaves the snapped angle only on the following call.
                    rotation = (float) Math.toRadians(targetAngle);
                }
            }
        }
        layer.setRotation(rotation);

    }

    //缩放图层
    private void scaleLayer(EELayerNativeImpl layer, final float scale) {
        // A bound of zero or less turns that side of the clamp off, so with both at 0 any scale
        // passes through.
        float targetScale = scale;
        if (minScale > 0 && targetScale < minScale) {
            targetScale = minScale;
        }
        if (maxScale > 0 && targetScale > maxScale) {
            targetScale = maxScale;
        }
        layer.setScale(targetScale);
    }

    //吸附线在画布中的位置（吸附线坐标相对画布中心）
    private int getAdsorbLinePosition(AdsorbLine line) {
        // Line positions are offsets from the canvas center. Example: type 0, position -100, width
        // 1080 gives pixel 440.
        int length = line.type == 0 ? canvasWidth : canvasHeight;
        return (int) (line.position + (length / 2F));
    }

    //获取两个角度的差值
    private int getAngleDelta(int angle1, int angle2) {
        // Both angles are first brought into 0 to 359, which also handles negatives, and the
        // result is the shorter way around. Examples: (350, 10) gives 340, folded to 20; (-30, 30)
        // gives 330 against 30, which is 300, folded to 60.
        final int angleA = ((angle1 % 360) + 360) % 360;
        final int angleB = ((angle2 % 360) + 360) % 360;
        int delta = angleB > angleA ? (angleB - angleA) : (angleA - angleB);
        if (delta >= 180) {
            delta = 360 - delta;
        }
        return delta;
    }

    /**
     * 核心手势处理函数
     *
     * @param flush 是否有手指抬起
     */
    private void processGesture(boolean flush) {
        // A timeout or move threshold of zero or less falls back to 200 ms or 10 pixels.
        final long timeCheck = clickTimeout > 0 ? clickTimeout : DEFAULT_CLICK_TIMEOUT;
        final int moveCheck = clickMoveThreshold > 0 ? clickMoveThreshold : 10;
        TouchInfo releasedTouch = null;
        boolean isShortClick = false;
        // 步骤1：处理抬起的手指，判断是否是点击事件
        if (flush) {
            // SparseArray iterates in pointer-id order. An invalid released touch is noted and
            // skipped; the first valid released touch is handled and ends the loop, and in
            // practice each call sees one release, because processPendingEvents calls this after
            // every up event.
            for (int i = 0, touchCount = touchInfoById.size(); i < touchCount; i++) {
                final TouchInfo newTouch = touchInfoById.valueAt(i);
                if (!newTouch.released) continue;
                //时间和移动距离在点击范围内、没有多点触屏就是点击
                isShortClick = newTouch.duration <= timeCheck
                        && newTouch.maxMoveDistance <= moveCheck
                        && !multiTouchActive;
                clickInvalidPending = clickInvalidPending || isShortClick;
                releasedTouch = newTouch;
                //无效触点不参与图层命中逻辑
                if (newTouch.sequence == -1L) {
                    continue;
                }
                final boolean isFirstTouch = isFirstTouch(newTouch.pointerId);
                //抬起位置命中的图层
                final EETextLayerNativeImpl hitLayer = findTextLayerAt(newTouch.currentPoint);
                //按下时命中的图层
                final EETextLayerNativeImpl cachedLayer = newTouch.hitLayer;
                final EETextLayerNativeImpl selectedLayer = this.selectedLayer;
                // Taken when nothing is selected, or when the down landed on a different layer
                // than the selected one. The other layer's selected flag is cleared first, and the
                // new layer is selected only if the tap both started and ended on it.
                if (selectedLayer == null || cachedLayer != null && cachedLayer != selectedLayer) {
                    if (selectedLayer != null && cachedLayer != null && cachedLayer != selectedLayer) {
                        selectedLayer.setSelected(false);
                    }

                    if (cachedLayer != null && cachedLayer == hitLayer && isShortClick) {
                        this.selectedLayer = cachedLayer;
                        actionQueue.add(0);
                        cachedLayer.setSelected(true);
                        notifyLayerReleased(this.selectedLayer, true);
                        // 之前按下的触点失效
                        for (TouchInfo other : activeTouches) {
                            if (other.pointerId != newTouch.pointerId) {
                                other.sequence = -1L;
                                continue;
                            }
                            break;
                        }
                    }
                    // At most one release is resolved per call, even if several are flagged.
                    break;
                }
                // Here a layer is selected and the down hit either no layer or the selected one; a
                // release from a held corner is settled later, at the corner-tap step.
                if (!newTouch.vertexTouched) {
                    // Unequal here means the down hit no layer, so a short first-finger tap on
                    // empty canvas deselects only when allowSwitch is set. Otherwise the down hit
                    // the selected layer: a short first-finger tap stores the text under the down
                    // point in pendingText, or, when no text is there, queues the layer for
                    // onLayerClicked.
                    if (cachedLayer != selectedLayer) {
                        final boolean hitSelfByEvent = cachedLayer != null && cachedLayer == hitLayer;
                        if (isFirstTouch && isShortClick && (hitSelfByEvent || allowSwitch)) {
                            EETextLayerNativeImpl released = selectedLayer;
                            selectedLayer.setSelected(false);
                            this.selectedLayer = null;
                            actionQueue.add(3);
                            notifyLayerReleased(released, false);
                        }
                        if (this.selectedLayer == null && hitSelfByEvent) {
                            this.selectedLayer = cachedLayer;
                            actionQueue.add(0);
                            cachedLayer.setSelected(true);
                            for (TouchInfo other : activeTouches) {
                                if (other.pointerId != newTouch.pointerId) {
                                    other.sequence = -1L;
                                    continue;
                                }
                                break;
                            }
                        }
                    } else if (isShortClick && isFirstTouch
                            && (pendingText = selectedLayer.findTextAt(newTouch.downPoint)) == null) {
                        //点中已选中图层但未点中文字
                        pendingDeselectLayer = selectedLayer;
                    }
                }
                break;
            }
        }
        // Movement phase: runs when a layer is selected and no corner is held, or the held
        // corner's state is 0.
        final EELayerNativeImpl selectedLayer = this.selectedLayer;
        if (selectedLayer != null && (!vertexTouched || (vertexTouched && vertexStates[activeVertex] == 0))) {
            TouchInfo activeTouch = null;
            TouchInfo secondTouch = null;
            // Uses the first two valid touches in down order; any third finger is ignored.
            int activeCount = 0;
            for (final TouchInfo touch : activeTouches) {
                if (touch.sequence == -1L) continue;
                if (activeCount == 0) {
                    activeTouch = touch;
                } else if (activeCount == 1) {
                    secondTouch = touch;
                }
                if (++activeCount == 2) break;
            }
            if (activeCount != 0 && isInteractable(selectedLayer)) {
                // Marks the coming drag as a move or pinch, for the flag passed to onDragEnd.
                rotateFlag = Boolean.FALSE;
                //按住-移动
                if (activeCount == 1 && (activeTouch.duration > timeCheck || activeTouch.maxMoveDistance > moveCheck)) {
                    // A single finger moves the layer only once the hold exceeds the tap time or a
                    // step exceeds the tap distance, so a tap does not nudge it; the delta is
                    // measured from the previous pass, not from the down point.
                    actionQueue.add(2);
                    final PointF delta = new PointF(activeTouch.currentPoint.x - activeTouch.lastPoint.x,
                            activeTouch.currentPoint.y - activeTouch.lastPoint.y);
                    moveLayer(selectedLayer, delta);
                }
                // Two valid fingers always count as a drag, even when translateOnPinch is off and
                // the midpoint is ignored.
                if (activeCount == 2) {
                    actionQueue.add(2);
                    //旧的
                    final PointF oldMidPoint = new PointF((activeTouch.lastPoint.x + secondTouch.lastPoint.x) / 2.0F,
                            (activeTouch.lastPoint.y + secondTouch.lastPoint.y) / 2.0F);
                    //新的
                    final PointF newMidPoint = new PointF((activeTouch.currentPoint.x + secondTouch.currentPoint.x) / 2.0F,
                            (activeTouch.currentPoint.y + secondTouch.currentPoint.y) / 2.0F);
                    if (translateOnPinch) {
                        moveLayer(selectedLayer, new PointF(newMidPoint.x - oldMidPoint.x, newMidPoint.y - oldMidPoint.y));
                    }
                    // Both finger spans are truncated to whole pixels and raised to at least 1 to
                    // avoid dividing by zero. Example: a span growing from 100 to 120 multiplies
                    // the current scale by 1.2 before clamping.
                    int oldLength = (int)
                            Math.sqrt((activeTouch.lastPoint.x - secondTouch.lastPoint.x) *
                                    (activeTouch.lastPoint.x - secondTouch.lastPoint.x)
                                    + (activeTouch.lastPoint.y - secondTouch.lastPoint.y) * (activeTouch.lastPoint.y - secondTouch.lastPoint.y));
                    int newLength = (int)
                            Math.sqrt((activeTouch.currentPoint.x - secondTouch.currentPoint.x) *
                                    (activeTouch.currentPoint.x - secondTouch.currentPoint.x)
                                    + (activeTouch.currentPoint.y - secondTouch.currentPoint.y) * (activeTouch.currentPoint.y - secondTouch.currentPoint.y));
                    if (oldLength < 1) oldLength = 1;
                    if (newLength < 1) newLength = 1;
                    scaleLayer(selectedLayer, (float) newLength / oldLength * selectedLayer.getScale());
                    final PointF oldDiff = new PointF(activeTouch.lastPoint.x - secondTouch.lastPoint.x,
                            activeTouch.lastPoint.y - secondTouch.lastPoint.y);
                    final PointF newDiff = new PointF(activeTouch.currentPoint.x - secondTouch.currentPoint.x,
                            activeTouch.currentPoint.y - secondTouch.currentPoint.y);
                    // The size of the turn comes from asin of the normalized cross product, which
                    // gives 0 to 90 degrees; its direction comes from the cross-product sign.
                    // Example: (100, 0) turning to (0, 100) gives asin(1), a quarter turn.
                    final float baseRotation = (float) Math.asin(Math.abs(oldDiff.x * newDiff.y - oldDiff.y * newDiff.x) / (oldLength * newLength));
                    final float rotation = MTEECommonUtil.getCrossProductSign(new PointF(0.0F, 0.0F), oldDiff, newDiff) < 0 ? -1.0F * baseRotation : baseRotation;
                    // Pinch rotation is incremental: each pass adds its small turn to the layer's
                    // current rotation before snapping.
                    rotateLayer(selectedLayer, rotation + selectedLayer.getRotation());
                }
            }
        } else if (selectedLayer != null && vertexTouched && vertexStates[activeVertex] == 4) {
            // Corner drag for a state-4 corner: it scales and rotates around a fixed pivot, and
            // the drag end reports rotation.
            rotateFlag = Boolean.TRUE;
            TouchInfo activeTouch = null;
            boolean hasActive = false;
            for (final TouchInfo touchx : activeTouches) {
                if (touchx.sequence == -1L) continue;
                activeTouch = touchx;
                hasActive = true;
                break;
            }
            // Nothing is applied on the pass that handles the finger's release, so the last move
            // before lifting is final.
            if (hasActive && !activeTouch.released) {
                actionQueue.add(2);
                // The pivot is the midpoint of corners 0 and 3. It is fixed on the first pass of
                // the drag, because the down set it to the -1 marker.
                final PointF topLeft = selectedLayer.getVertex(0);
                final PointF bottomRight = selectedLayer.getVertex(3);
                final PointF center = new PointF((topLeft.x + bottomRight.x) / 2.0F,
                        (topLeft.y + bottomRight.y) / 2.0F);
                if (activeTouch.pivot.x == -1.0F || activeTouch.pivot.y == -1.0F) {
                    activeTouch.pivot.set(center);
                }
                // Vectors from the pivot to the down point and to the current point. Scale is
                // absolute: baseScale times the ratio of their lengths. Example: 100 pixels out at
                // the down, 150 now, gives 1.5 times baseScale.
                final PointF oldDiff = new PointF(activeTouch.downPoint.x - activeTouch.pivot.x, activeTouch.downPoint.y - activeTouch.pivot.y);
                final PointF newDiff = new PointF(activeTouch.currentPoint.x - activeTouch.pivot.x, activeTouch.currentPoint.y - activeTouch.pivot.y);
                double oldLength = Math.sqrt(oldDiff.x * oldDiff.x + oldDiff.y * oldDiff.y);
                double newLength = Math.sqrt(newDiff.x * newDiff.x + newDiff.y * newDiff.y);
                if (oldLength < 1.0D) oldLength = 1.0D;
                if (newLength < 1.0D) newLength = 1.0D;
                scaleLayer(selectedLayer, (float) (newLength / oldLength * baseScale));
                // The cosine is clamped to the range -1 to 1 because float rounding can push it
                // just outside, where acos would return NaN. The 0 to 180 degree angle gets its
                // sign from the cross product and is added to baseRotation.
                double cosValue = (oldDiff.x * newDiff.x + oldDiff.y * newDiff.y) / (oldLength * newLength);
                cosValue = Math.max(-1.0D, Math.min(1.0D, cosValue));
                final double baseRotation = Math.acos(cosValue);
                if (!Double.isNaN(baseRotation)) {
                    final double rotation = MTEECommonUtil.getCrossProductSign(new PointF(0.0F, 0.0F), oldDiff, newDiff) < 0 ? -1.0D * baseRotation : baseRotation;
                    final double finalRotation = rotation + this.baseRotation;
                    if (!Double.isNaN(finalRotation)) {
                        rotateLayer(selectedLayer, (float) finalRotation);
                    }
                }
            }
        }
        // Done after both phases, so the next pass measures steps and tap distances from here,
        // including for touches that did not move.
        for (final TouchInfo touchx : activeTouches) {
            touchx.lastTime = touchx.eventTime;
            touchx.lastPoint.set(touchx.currentPoint);
        }
        // Lifting the corner finger ends corner mode. A short tap on a corner whose state is not 0
        // queues it for the end of the batch; for state 5 the layer's first text is queued too,
        // and that text callback later takes the place of the vertex callback.
        if (flush && releasedTouch != null && releasedTouch.vertexTouched) {
            vertexTouched = false;
            if (isShortClick && vertexStates[activeVertex] != 0) {
                pendingSelectLayer = this.selectedLayer;
                pendingDragState = vertexStates[activeVertex];
                pendingDragVertex = activeVertex;
                if (pendingDragState == 5) {
                    pendingText = pendingSelectLayer.getText(0);
                }
            }
        }
        // Removal comes last so the released touch still took part in the movement phase above.
        if (flush && releasedTouch != null) {
            removeTouch(releasedTouch);
        }
        container.requestRender();
    }

    /**
     * Each notify method rebuilds the snapshot if needed and then loops over that snapshot, so a
     * callback added or removed during dispatch takes effect only from the next dispatch.
     */
    private void notifyLayerHit(boolean hit) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onLayerHit(hit);
        }
    }

    private void notifyAdsorbInfoChanged(EETextLayerNativeImpl layer, EELayerAdsorbInfoNativeImpl adsorbInfo) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onAdsorbInfoChanged(layer, adsorbInfo);
        }
    }

    private void notifyLayerClicked(EELayerNativeImpl layer) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onLayerClicked(layer);
        }
    }

    private void notifyVertexClicked(EETextLayerNativeImpl layer, int vertex, int state) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onVertexClicked(layer, vertex, state);
        }
    }

    private void notifyDragStart(EETextLayerNativeImpl layer) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onDragStart(layer);
        }
    }

    private void notifyDragEnd(EETextLayerNativeImpl layer, boolean rotated) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onDragEnd(layer, rotated);
        }
    }

    private void notifyDragging(EETextLayerNativeImpl layer) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onDragging(layer);
        }
    }

    /**
     * Also sent with a null layer and null info once the selection disappears.
     */
    private void notifyEditDrawingInfo(EETextLayerNativeImpl layer, @Nullable EEEditDrawingInfo info, int orientation) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onEditDrawingInfoChanged(layer, info, orientation);
        }
    }

    private void notifyTextClicked(EETextNativeImpl text, boolean vertexClicked) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onTextClicked(text, vertexClicked);
        }
    }

    private void notifyInvalidClick() {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).invalidClickEvent();
        }
    }

    private void notifyTouchInLayerArea(boolean inArea) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onTouchInLayerArea(inArea);
        }
    }

    /**
     * Despite its name, this is used for both directions: it reports onLayerSelectChanged with
     * true on selection and false on deselection.
     */
    private void notifyLayerReleased(EETextLayerNativeImpl layer, boolean selected) {
        syncCallbacks();
        List<EETextInteractionCallbackInternal> list = callbacks;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onLayerSelectChanged(layer, selected);
        }
    }

    /**
     * Needs a non-null layer that is selectable, visible and contains the point, with the first
     * match in list order winning; returns null when none qualifies.
     */
    private EETextLayerNativeImpl findTextLayerAt(PointF point) {
        int size = textLayers.size();
        for (int i = 0; i < size; i++) {
            EETextLayerNativeImpl layer = textLayers.get(i);
            if (layer != null && layer.isSelectable() && layer.isVisible() && layer.contains(point)) {
                return layer;
            }
        }
        return null;
    }

    private long currentTime() {
        return TimeUtils.now();
    }

    /**
     * Includes the corner index only while a corner is held.
     */
    private void refreshDrawingInfo(EETextLayerNativeImpl layer) {
        sendDrawingInfo(layer, vertexTouched);
    }

    /**
     * layerChanged is true when this layer differs from last batch's selection. The four vertices
     * are stored, then divided in place by the canvas size, so listeners get fractions: (540, 960)
     * on a 1080 by 1920 canvas becomes (0.5, 0.5). A missing vertex is replaced by (0, 0).
     */
    private void sendDrawingInfo(EETextLayerNativeImpl layer, boolean withVertex) {
        EEEditDrawingInfo info = drawingInfo;
        info.layerChanged = layer != lastLayer;
        info.vertexIndex = withVertex ? activeVertex : -1;
        pendingRefresh = true;
        info.layer = layer;
        if (info.points == null) {
            info.points = new PointF[4];
        }
        info.points[0] = layer.getVertex(0);
        info.points[1] = layer.getVertex(1);
        info.points[2] = layer.getVertex(2);
        info.points[3] = layer.getVertex(3);
        // 顶点坐标归一化到画布
        for (int i = 0; i < info.points.length; i++) {
            if (info.points[i] == null) {
                info.points[i] = new PointF();
            }
            PointF vertex = info.points[i];
            vertex.x /= (float) canvasWidth;
            vertex.y /= (float) canvasHeight;
        }
        notifyEditDrawingInfo(layer, info, orientation);
    }

    /**
     * Takes a normalized point, scales it by the container's own size rather than the canvas size,
     * and reports in-area when any available layer event is selected or contains the point. With
     * no container it returns without any callback.
     */
    public void checkTouchInLayerArea(PointF point) {
        EELayerContainerNativeImpl layerContainer = container;
        if (layerContainer == null) {
            return;
        }
        touchPoint.x = (int) (point.x * layerContainer.getWidth());
        touchPoint.y = (int) (point.y * layerContainer.getHeight());
        List<EELayerContainerNativeImpl.EETextLayerEvent> events = layerContainer.getTextLayerEvents();
        boolean inArea = false;
        int count = events == null ? 0 : events.size();
        for (int i = 0; i < count; i++) {
            EELayerContainerNativeImpl.EETextLayerEvent event = events.get(i);
            if (event != null && event.isAvailable()) {
                if (Logger.isEnabled()) {
                    Logger.debug("EETouchDispatcher",
                            "layer isSelected: " + event.isSelected() + ",or layout touch down InArea : " + event.isInTouchArea(touchPoint));
                }
                if (event.isSelected() || event.isInTouchArea(touchPoint)) {
                    inArea = true;
                    break;
                }
            }
        }
        notifyTouchInLayerArea(inArea);
    }

    /**
     * The three entry points differ only in action code: 0 down, 1 up, 2 move, which
     * processPendingEvents branches on.
     */
    @MainThread
    public void onTouchBegin(float x, float y, int pointerId) {
        enqueueTouchEvent(x, y, pointerId, 0);
    }

    @MainThread
    public void onTouchEnd(float x, float y, int pointerId) {
        enqueueTouchEvent(x, y, pointerId, 1);
    }

    @MainThread
    public void onTouchMove(float x, float y, int pointerId) {
        enqueueTouchEvent(x, y, pointerId, 2);
    }

    /**
     * Sends only when the layer reports a change, and never includes a corner index.
     */
    public void updateDrawingInfo(EETextLayerNativeImpl layer) {
        if (layer.hasChanged()) {
            sendDrawingInfo(layer, false);
        }
    }

    // 第一个有效触点是否为指定触点
    boolean isFirstTouch(int pointerId) {
        // Invalid touches are skipped; with no valid touch at all the answer is false, even for a
        // pointer that is down.
        int size = activeTouches.size();
        for (int i = 0; i < size; i++) {
            TouchInfo info = activeTouches.get(i);
            if (info.sequence != -1L) {
                return pointerId == info.pointerId;
            }
        }
        return false;
    }

    /**
     * Copies exactly four entries, so a shorter array throws ArrayIndexOutOfBoundsException, and
     * null turns every corner off. State 4 drags, state 5 taps report text, and any other non-zero
     * state only produces onVertexClicked on a tap.
     */
    public void setVertexStates(int[] states) {
        if (states != null) {
            vertexStates[0] = states[0];
            vertexStates[1] = states[1];
            vertexStates[2] = states[2];
            vertexStates[3] = states[3];
        } else {
            vertexStates[0] = 0;
            vertexStates[1] = 0;
            vertexStates[2] = 0;
            vertexStates[3] = 0;
        }
    }

    /**
     * Changes the master list under its monitor and flags it; the render thread sees the change at
     * its next syncCallbacks.
     */
    public void removeCallback(EETextInteractionCallbackInternal callback) {
        synchronized (pendingCallbacks) {
            callbacksDirty = true;
            pendingCallbacks.remove(callback);
        }
    }

    public void setClickMoveThreshold(int threshold) {
        this.clickMoveThreshold = threshold;
    }

    /**
     * Stored in TimeUtils units; zero or less makes processGesture use the 200 ms default.
     */
    public void setClickTimeout(long timeoutMs) {
        clickTimeout = TimeUtils.fromMillis(timeoutMs);
    }

    public void setContainer(EELayerContainerNativeImpl container) {
        this.container = container;
    }

    /**
     * When false, a tap on empty canvas does not deselect the current layer.
     */
    public void setAllowSwitch(boolean allowSwitch) {
        this.allowSwitch = allowSwitch;
    }

    public void setAdsorbEnabled(boolean enabled) {
        adsorbEnabled = enabled;
    }

    /**
     * When true, a two-finger gesture also moves the layer by the shift of the fingers' midpoint,
     * passing through line snapping.
     */
    public void setTranslateOnPinch(boolean translateOnPinch) {
        this.translateOnPinch = translateOnPinch;
    }

    public void setRotateAdsorbEnabled(boolean enabled) {
        rotateAdsorbEnabled = enabled;
    }

    public void setAdsorbThreshold(int threshold) {
        adsorbThreshold = threshold;
    }

    public void setAdsorbReleaseDistance(int distance) {
        adsorbReleaseDistance = distance;
    }

    public void setRotateAdsorbThreshold(int threshold) {
        rotateAdsorbThreshold = threshold;
    }

    public void setRotateAdsorbReleaseAngle(int angle) {
        rotateAdsorbReleaseAngle = angle;
    }

    public void setTouchPadding(int touchPadding) {
        this.touchPadding = touchPadding;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Does nothing for the current layer and refuses an unselectable one with a warning. The old
     * layer is released with deselect, not-hit and not-in-area callbacks and action 3; the new one
     * gets the opposite callbacks and action 0. Passing null only deselects. The action codes are
     * folded at the next processPendingEvents.
     */
    public void setSelectedLayer(EETextLayerNativeImpl layer) {
        if (this.selectedLayer != layer) {
            if (layer != null && !layer.isSelectable()) {
                if (Logger.isEnabled()) {
                    Logger.warn("EETouchDispatcher", "eeLayer[%p] disable selected !");
                }
                return;
            }
            EELayerNativeImpl previous = this.selectedLayer;
            if (previous != null) {
                previous.setSelected(false);
                this.selectedLayer = null;
                actionQueue.add(3);
                notifyLayerReleased((EETextLayerNativeImpl) previous, false);
                notifyLayerHit(false);
                notifyTouchInLayerArea(false);
            }
            if (layer != null) {
                this.selectedLayer = layer;
                actionQueue.add(0);
                this.selectedLayer.setSelected(true);
                notifyLayerReleased(layer, true);
                notifyLayerHit(true);
                notifyTouchInLayerArea(true);
            }
        }
    }

    /**
     * Like removeCallback, it only edits the master list; dispatch picks up the change on the next
     * snapshot rebuild.
     */
    public void addCallback(EETextInteractionCallbackInternal callback) {
        synchronized (pendingCallbacks) {
            callbacksDirty = true;
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Angles are in degrees; they are compared after being brought into 0 to 359, so 450 behaves
     * like 90.
     */
    public void addRotateAdsorbAngle(int angle) {
        rotateAdsorbAngles.add(angle);
    }

    /**
     * Position is an offset from the canvas center on the axis the type selects, so the same line
     * stays centered when the canvas is resized.
     */
    public void addAdsorbLine(@AdsorbLineType int type, int position) {
        adsorbLines.add(new AdsorbLine(type, position));
    }

    /**
     * The selected layer's drawing info is resent because its normalized vertex coordinates depend
     * on the canvas size.
     */
    public void setCanvasSize(int width, int height, int orientation) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        setOrientation(orientation);
        EELayerNativeImpl layer = this.selectedLayer;
        if (layer != null && layer.hasChanged()) {
            refreshDrawingInfo(this.selectedLayer);
        }
    }

    /**
     * Only drops references: the old selection gets no setSelected(false) and no callbacks, and
     * active touches are kept.
     */
    public void clearLayers() {
        selectedLayer = null;
        lastLayer = null;
        textLayers.clear();
    }

    /**
     * Drops events not yet drained; touches already being tracked stay active.
     */
    public void clearPendingTouchEvents() {
        synchronized (lock) {
            if (Logger.isEnabled()) {
                Logger.debug("EETouchDispatcher", "clearPendingTouchEvent:" + pendingEvents.size());
            }
            pendingEvents.clear();
        }
    }

    // 回调列表有变动时更新快照
    public void syncCallbacks() {
        if (callbacksDirty) {
            synchronized (pendingCallbacks) {
                if (!callbacksDirty) {
                    return;
                }
                List<EETextInteractionCallbackInternal> list = new ArrayList<>();
                list.addAll(pendingCallbacks);
                callbacks = list;
                callbacksDirty = false;
            }
        }
    }

    // 判断触点是否落在距其最近的顶点的触摸区域内
    boolean isVertexHit(EELayerNativeImpl layer, PointF point) {
        // Besides the result, this sets activeVertex to the nearest corner even on a miss, and on
        // a hit captures baseScale and baseRotation. The nearest corner is found by squared
        // distance, with ties going to the earlier one; a corner with state 0 never hits.
        if (this.touchPadding > 0 && layer != null) {
            if (!layer.isVisible()) {
                return false;
            }
            float minDistance = Float.MAX_VALUE;
            int nearest = 0;
            for (int i = 0; i <= 3; i++) {
                PointF vertex = layer.getVertex(vertexOrder[i]);
                float distance = (point.x - vertex.x) * (point.x - vertex.x) + (point.y - vertex.y) * (point.y - vertex.y);
                if (distance < minDistance) {
                    nearest = i;
                    minDistance = distance;
                }
            }
            int vertexIndex = vertexOrder[nearest];
            activeVertex = vertexIndex;
            if (vertexStates[vertexIndex] == 0) {
                return false;
            }
            PointF vertex = layer.getVertex(vertexIndex);
            // The hit area is a square of side twice the padding centered on the corner. Example:
            // padding 30 and corner (100, 100) give 70 to 130 on both axes; a sum of 4 or -4 from
            // the four edge tests is taken as inside.
            PointF topLeft = new PointF(vertex.x - touchPadding, vertex.y - touchPadding);
            PointF topRight = new PointF(vertex.x + touchPadding, vertex.y - touchPadding);
            PointF bottomLeft = new PointF(vertex.x - touchPadding, vertex.y + touchPadding);
            PointF bottomRight = new PointF(vertex.x + touchPadding, vertex.y + touchPadding);
            int sideSum = MTEECommonUtil.getCrossProductSign(point, topLeft, topRight)
                    + MTEECommonUtil.getCrossProductSign(point, topRight, bottomRight)
                    + MTEECommonUtil.getCrossProductSign(point, bottomRight, bottomLeft)
                    + MTEECommonUtil.getCrossProductSign(point, bottomLeft, topLeft);
            if (sideSum == 4 || sideSum == -4) {
                baseScale = layer.getScale();
                baseRotation = layer.getRotation();
                return true;
            }
        }
        return false;
    }

    /**
     * Must run on the render thread; it owns every piece of touch and selection state except the
     * event queue.
     */
    @RenderThread
    public void processPendingEvents() {
        syncCallbacks();
        LinkedList<EETouchEvent> events;
        // Swapping the list under the lock lets the main thread keep enqueuing while this batch is
        // processed outside it.
        synchronized (lock) {
            if (pendingEvents.isEmpty()) {
                return;
            }
            events = pendingEvents;
            pendingEvents = new LinkedList<>();
        }
        clickInvalidPending = false;
        int size = events.size();
        if (size > 0) {
            container.requestRender();
        }
        boolean released = false;
        for (int index = 0; index < size; index++) {
            EETouchEvent event = events.get(index);
            // Coordinates are converted in place from fractions to whole canvas pixels. Example:
            // 0.5 on a 1080-wide canvas becomes 540.
            event.x = (int) (event.x * canvasWidth);
            event.y = (int) (event.y * canvasHeight);
            int actionType = event.actionType;
            boolean isRelease;
            if (actionType == 0) {
                boolean cleared = false;
                // A second down for a pointer id that is still tracked discards the old record
                // before a new one is made.
                if (touchInfoById.get(event.pointerId) != null) {
                    if (Logger.isEnabled()) {
                        Logger.warn("EETouchDispatcher",
                                "[kTouchEventBegin]repeat trigger, clear pre touch event:" + event.pointerId);
                    }
                    removeTouch(touchInfoById.get(event.pointerId));
                    cleared = true;
                }
                // Drops touches whose lastTime is more than 500 ms older than this down. lastTime
                // moves only at the end of a gesture pass, so a finger that sent no moves for that
                // long is dropped when another finger lands; the index is not advanced after a
                // removal because the list shifts.
                int touchIndex = 0;
                while (touchIndex < activeTouches.size()) {
                    if (event.time - activeTouches.get(touchIndex).lastTime > MAX_TOUCH_INTERVAL) {
                        removeTouch(activeTouches.get(touchIndex));
                        cleared = true;
                        continue;
                    }
                    touchIndex++;
                }
                if (cleared && activeTouches.isEmpty()) {
                    vertexTouched = false;
                    multiTouchActive = false;
                }
                TouchInfo info = new TouchInfo();
                touchInfoById.put(event.pointerId, info);
                info.pointerId = event.pointerId;
                info.downTime = event.time;
                info.downPoint.set(event.x, event.y);
                info.lastTime = event.time;
                info.lastPoint.set(event.x, event.y);
                info.eventTime = event.time;
                info.currentPoint.set(event.x, event.y);
                info.pivot.set(-1.0F, -1.0F);
                PointF downPoint = touchInfoById.get(event.pointerId).downPoint;
                EETextLayerNativeImpl selected = this.selectedLayer;
                // The selected layer claims the touch if the down is on one of its active corners
                // or inside it; only then are other text layers searched. This isVertexHit call
                // also updates activeVertex, and on a hit baseScale and baseRotation, for any
                // finger.
                if (selected != null && (isVertexHit(selected, downPoint) || this.selectedLayer.contains(downPoint))) {
                    info.hitLayer = this.selectedLayer;
                }
                if (info.hitLayer == null) {
                    info.hitLayer = findTextLayerAt(downPoint);
                }
                // Reports a hit when the down found a layer or something is already selected.
                notifyLayerHit(info.hitLayer != null || this.selectedLayer != null);
                boolean invalid;
                // A down that hits no layer stays valid while a visible layer is selected, so
                // dragging anywhere moves the selection. With no selection it is valid only if a
                // text layer is found at the point; with a hidden selection it is invalid.
                if (touchInfoById.get(event.pointerId).hitLayer == null) {
                    EELayerNativeImpl currentLayer = this.selectedLayer;
                    if (currentLayer == null) {
                        invalid = (this.selectedLayer = findTextLayerAt(info.downPoint)) == null;
                        if (Logger.isEnabled()) {
                            Logger.warn("EETouchDispatcher",
                                    "[kTouchEventBegin] invalid event, the selected layer was not found!");
                        }
                    } else if (!currentLayer.isVisible()) {
                        if (Logger.isEnabled()) {
                            Logger.warn("EETouchDispatcher",
                                    "[kTouchEventBegin] invalid event, the visible layer was not found!");
                        }
                        invalid = true;
                    } else {
                        invalid = false;
                    }
                } else {
                    invalid = false;
                }
                // While a corner is held, every extra finger is invalid and is ignored by movement
                // and taps.
                if (vertexTouched) {
                    invalid = true;
                }
                TouchInfo addedTouch = touchInfoById.get(event.pointerId);
                long sequence;
                // Valid touches get increasing numbers from touchSequence; invalid ones get -1 and
                // leave the counter unchanged.
                if (invalid) {
                    sequence = -1L;
                } else {
                    sequence = touchSequence;
                    touchSequence = 1L + sequence;
                }
                addedTouch.sequence = sequence;
                activeTouches.add(touchInfoById.get(event.pointerId));
                if (Logger.isEnabled()) {
                    Logger.warn("EETouchDispatcher", "touch pointer size:" + activeTouches.size());
                }
                // The corner test runs only for a valid first finger with a selection; its result
                // becomes the vertexTouched mode, and the corner index is recorded on the touch.
                if (!invalid && this.selectedLayer != null && isFirstTouch(event.pointerId)) {
                    if (vertexTouched = isVertexHit(this.selectedLayer, new PointF(event.x, event.y))) {
                        touchInfoById.get(event.pointerId).vertexTouched = vertexTouched;
                        touchInfoById.get(event.pointerId).vertexIndex = activeVertex;
                    }
                    if (Logger.isEnabled()) {
                        Logger.debug("EETouchDispatcher", "m_hasTouchedVertex : " + vertexTouched);
                    }
                }
                // Counts invalid touches too, so even an ignored second finger stops the first
                // one's release from counting as a tap.
                if (activeTouches.size() > 1) {
                    multiTouchActive = true;
                }
                isRelease = false;
            } else if (actionType == 1) {
                // On up, the final position, duration and last step are recorded; the step is
                // measured from lastPoint, which was set at the previous gesture pass. An up for
                // an unknown pointer is logged and changes nothing.
                if (touchInfoById.get(event.pointerId) != null) {
                    TouchInfo info = touchInfoById.get(event.pointerId);
                    info.eventTime = event.time;
                    info.currentPoint.set(event.x, event.y);
                    info.released = true;
                    info.duration = info.eventTime - info.downTime;
                    PointF last = info.lastPoint;
                    PointF current = info.currentPoint;
                    int distance = (int) Math.sqrt((last.x - current.x) * (last.x - current.x)
                            + (last.y - current.y) * (last.y - current.y));
                    info.maxMoveDistance = Math.max(info.maxMoveDistance, distance);
                    isRelease = true;
                } else {
                    if (Logger.isEnabled()) {
                        Logger.warn("EETouchDispatcher", "[kTouchEventEnd] bad touch event !");
                    }
                    isRelease = false;
                }
            } else {
                // lastPoint is not touched here, so several moves in one batch add up to one step
                // in the next gesture pass.
                if (actionType == 2) {
                    if (touchInfoById.get(event.pointerId) != null) {
                        TouchInfo info = touchInfoById.get(event.pointerId);
                        info.eventTime = event.time;
                        info.currentPoint.set(event.x, event.y);
                        info.duration = info.eventTime - info.downTime;
                        PointF last = info.lastPoint;
                        PointF current = info.currentPoint;
                        int distance = (int) Math.sqrt((last.x - current.x) * (last.x - current.x)
                                + (last.y - current.y) * (last.y - current.y));
                        info.maxMoveDistance = Math.max(info.maxMoveDistance, distance);
                    } else if (Logger.isEnabled()) {
                        Logger.warn("EETouchDispatcher", "[kTouchEventMove] bad touch event !");
                    }
                }
                isRelease = false;
            }
            // Each release is resolved at once so its tap logic sees that finger before the next
            // event; after the last finger lifts, action 3 is queued to end the drag.
            if (isRelease) {
                processGesture(true);
                if (activeTouches.isEmpty()) {
                    actionQueue.add(3);
                }
                released = true;
            } else {
                released = false;
            }
        }
        // Runs one pass when the batch did not end on a release. Example: [down, move, move] gives
        // one pass at the end; [move, up] gives only the up pass, which already includes the move;
        // [up, move] gives both.
        if (!released) {
            processGesture(false);
        }
        // An invalid click is reported when a short tap happened in this batch and nothing was
        // selected before or now, or the current selection is hidden.
        if ((lastLayer == null && this.selectedLayer == null)
                || (this.selectedLayer != null && !this.selectedLayer.isVisible())) {
            if (clickInvalidPending) {
                notifyInvalidClick();
            }
        }
        // A selected layer gets fresh drawing info every batch; without one, a single null
        // callback clears it once.
        EETextLayerNativeImpl selected = this.selectedLayer;
        if (selected != null) {
            refreshDrawingInfo(selected);
        } else if (pendingRefresh) {
            pendingRefresh = false;
            notifyEditDrawingInfo(null, null, orientation);
        }
        lastLayer = this.selectedLayer;
        // An empty queue counts as an end, so a batch with no gesture work closes any open drag.
        if (actionQueue.isEmpty()) {
            actionQueue.add(3);
        }
        // 合并本帧动作：0 选中 2 拖动 3 结束
        int state = lastEventType;
        // Folds the queue starting from lastEventType: 0 followed by 2 becomes 1, and otherwise
        // the newest action wins. Example: a batch starting at 0 with [0, 2] ends at 1, so
        // onDragStart fires; the next batch with [2] starts from 1 and ends at 2, so onDragging
        // fires; a release batch [2, 3] ends at 3, so onDragEnd fires.
        while (!actionQueue.isEmpty()) {
            int action = actionQueue.pop();
            if (state == 0 && action == 2) {
                state = 1;
                continue;
            }
            state = action;
        }
        // A result other than 0 or 3 is an ongoing drag: it is a start if the previous phase was
        // idle, or a continuation otherwise. A result of 0 or 3 closes a drag only if one had been
        // started.
        if (state != 3 && state != 0) {
            int previousState = lastEventType;
            if (previousState != 3 && previousState != 0) {
                EETextLayerNativeImpl layer = this.selectedLayer;
                notifyDragging(layer == null ? lastLayer : layer);
                lastEventType = 2;
            } else {
                EETextLayerNativeImpl layer = this.selectedLayer;
                notifyDragStart(layer == null ? lastLayer : layer);
                lastEventType = 1;
            }
        } else {
            int previousState = lastEventType;
            if (previousState == 1 || previousState == 2) {
                EETextLayerNativeImpl layer = this.selectedLayer;
                notifyDragEnd(layer == null ? lastLayer : layer, this.rotateFlag);
            }
            lastEventType = 0;
        }
        // Deferred tap callbacks have a fixed priority: a text click clears any pending vertex and
        // layer click, and a vertex click clears any pending layer click, so at most one of the
        // three fires per batch.
        EETextNativeImpl text = this.pendingText;
        if (text != null) {
            notifyTextClicked(text, this.pendingSelectLayer != null);
            this.pendingDeselectLayer = null;
            this.pendingText = null;
            this.pendingSelectLayer = null;
        }
        EETextLayerNativeImpl vertexLayer = this.pendingSelectLayer;
        if (vertexLayer != null) {
            notifyVertexClicked(vertexLayer, pendingDragVertex, pendingDragState);
            this.pendingSelectLayer = null;
            this.pendingDeselectLayer = null;
        }
        EETextLayerNativeImpl clickedLayer = this.pendingDeselectLayer;
        if (clickedLayer != null) {
            notifyLayerClicked(clickedLayer);
            this.pendingDeselectLayer = null;
        }
        // Snap state is reported only when the selected layer says it changed during this batch.
        EELayerNativeImpl currentLayer = this.selectedLayer;
        if (currentLayer != null && currentLayer.hasChanged()) {
            EETextLayerNativeImpl layer = this.selectedLayer;
            notifyAdsorbInfoChanged(layer, layer.getAdsorbInfo());
        }
    }

    /**
     * Replaces the candidate list and drops the selection reference without callbacks; null means
     * no layers, and null entries are kept but skipped by findTextLayerAt.
     */
    public void setTextLayers(List<EETextLayerNativeImpl> layers) {
        clearLayers();
        int count = layers == null ? 0 : layers.size();
        for (int i = 0; i < count; i++) {
            EETextLayerNativeImpl layer = layers.get(i);
            textLayers.add(layer);
        }
    }

    /**
     * One snap line: its type selects the axis, and its position is an offset from the canvas
     * center.
     */
    private static class AdsorbLine {
        @AdsorbLineType
        public int type;
        public int position;

        public AdsorbLine(@AdsorbLineType int type, int position) {
            this.type = type;
            this.position = position;
        }
    }

    /**
     * Marker annotation with no members; the code treats type 0 as an x line and type 1 as a y
     * line.
     */
    public @interface AdsorbLineType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DragState {}

    public @interface EETouchActionType {}

    /**
     * Per-pointer record kept from down to up. downPoint and downTime stay fixed, currentPoint
     * follows the events, and lastPoint and lastTime are refreshed only at the end of each gesture
     * pass.
     */
    public static class TouchInfo {
        public int pointerId;
        public long downTime;
        public long lastTime;
        public long eventTime;
        /**
         * Layer claimed by the down, either the selected one or the first text layer under the
         * point; a tap selects it only if the up lands on it too.
         */
        public EETextLayerNativeImpl hitLayer;
        int vertexIndex;
        public long duration = 0L;
        /**
         * Largest single step between gesture passes, in whole pixels, used for the tap test.
         */
        public int maxMoveDistance = 0;
        public final PointF downPoint = new PointF();
        public final PointF lastPoint = new PointF();
        public final PointF currentPoint = new PointF();
        /**
         * Holds -1, -1 from the down until the first corner-drag pass fixes it at the layer
         * center.
         */
        public final PointF pivot = new PointF();
        public boolean released = false;
        /**
         * -1 marks a touch that movement, tap selection and first-finger checks all ignore.
         */
        public long sequence = -1L;
        public boolean vertexTouched = false;
    }

    /**
     * Queued event; x and y arrive as fractions and are overwritten with canvas pixels when the
     * batch is drained.
     */
    public static class EETouchEvent {
        public float x;
        public float y;
        public int pointerId;
        public long time;
        @EETouchActionType
        public int actionType;
        public int orientation;
    }

    public interface TouchAble {}
}
