/*
 * Connects touch input and a native text-layer container to a render, so that text layers in the
 * loaded effect can be selected, moved and edited. Each touch is saved, mapped through the
 * container orientation and passed to the touch dispatcher. The dispatcher reports back through
 * the inner proxy, which turns native layers into public layer objects and forwards them to the
 * interaction callback. Layer loading, canvas changes and queued update tasks all go through one
 * container, which refreshCanvas redraws. getLayerContainer or bindLayerContainer must run before
 * any touch, load or canvas method, because those use layerContainer and touchDispatcher directly.
 */
package com.renvozo.library.media.camera.render.ee.text;

import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.render.ee.MTEERender;
import com.renvozo.library.media.camera.render.ee.text.interaction.EEEditDrawingInfo;
import com.renvozo.library.media.camera.render.ee.text.interaction.EELayerAdsorbInfo;
import com.renvozo.library.media.camera.render.ee.text.interaction.EELayerSerializableProperty;
import com.renvozo.library.media.camera.render.ee.text.interaction.EEText;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextInteractionCallback;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextInteractionCallbackCompatibility;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextImpl;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextLayerImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerAdsorbInfoNativeImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerContainerNativeImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerNativeImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerTouchDispatcher;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextInteractionCallbackInternal;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextLayerNativeImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextNativeImpl;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.source.RenderSourceType;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.interaction.MTEELayerController;
import com.renvozo.mtee.interaction.MTEELayerInteraction;
import com.renvozo.mtee.interaction.MTEETextInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * updateLayer and updateTexts queue their work on the render thread, and the nested tasks are
 * meant to be queued in the same way. Every other public method runs on the calling thread and
 * changes the shared touch and canvas fields directly.
 */
public class EETextComponent implements EETextController {
    /**
     * 文本控制回调
     */
    private EETextInteractionCallback callback = null;

    /**
     * One instance is reused for every drawing-info event, so callbacks always get the same
     * object, filled with the latest values.
     */
    private final EEEditDrawingInfo editDrawingInfo = new EEEditDrawingInfo();
    /**
     * Package-private so the nested static tasks can reach it through their component field.
     */
    EELayerTouchDispatcher touchDispatcher;
    EELayerContainerNativeImpl layerContainer;

    /**
     * The raw, unrotated coordinates of the last touch. The proxy reuses them to send a touch end
     * when a callback asks for one.
     */
    private float touchX;
    private float touchY;
    private int touchId;

    /**
     * Every touch entry point returns at once while this is true.
     */
    private boolean touchDisabled = false;

    /**
     * Set by each touch call and cleared by onCanvasChanged, which refreshes the canvas once to
     * apply the touches made since the last canvas change.
     */
    private boolean touchPending;

    final String logTag;
    /**
     * The target size from the previous onCanvasChanged call. It is compared with the new target
     * before it is overwritten, to spot a large change of aspect ratio.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Lets loadTextLayers call notifyTextInitialized only once. onCanvasChanged sets it back to
     * false, so the next load notifies again.
     */
    private boolean initialized = false;
    /**
     * Set by onTouchEnd and used by exactly one proxy event, which then reports
     * onLayerTouchFinished.
     */
    private boolean touchEnded;

    // Render实际旋转角度
    private int lastRotation;
    private final MTEERender render;

    private final EETextInteractionCallbackProxy interactionCallbackProxy;

    /**
     * Registered with the touch dispatcher. It passes render-state flags to the render, converts
     * native layers to EETextLayerImpl and calls the public callback. The click, drawing-info,
     * edit-text and custom-vertex events share one pattern: if the callback returns true, a touch
     * end is sent at the last touch position, and that sets touchEnded.
     */
    private class EETextInteractionCallbackProxy implements EETextInteractionCallbackInternal {

        private final MTEERender render;

        public EETextInteractionCallbackProxy(MTEERender render) {
            this.render = render;
        }

        /**
         * Copies rotation, layer, scale and up to four corner points. A null source leaves dest
         * unchanged.
         */
        private void copyDrawingInfo(final EEEditDrawingInfo dest, final EEEditDrawingInfo src) {
            if (src == null) {
                return;
            }

            dest.rotation = src.rotation;
            dest.layer = src.layer;
            dest.scale = src.scale;

            if (src.points != null) {
                // A new array is made on every call, so the null check below always creates new
                // points. An array that a callback received earlier is never changed afterwards.
                dest.points = new PointF[4];
                for (int i = 0; i < src.points.length; i++) {
                    if (dest.points[i] == null) {
                        dest.points[i] = new PointF();
                    }
                    dest.points[i].x = src.points[i].x;
                    dest.points[i].y = src.points[i].y;
                }
            }
        }

        /**
         * The layer state is synced before the layer is returned, so callbacks see current values.
         * A null native layer, or one with no text layer, gives null.
         */
        private EETextLayerImpl toTextLayerImpl(EETextLayerNativeImpl layerNative) {
            EETextLayerImpl layerImpl = layerNative == null ? null : layerNative.getTextLayer();
            if (layerImpl != null) {
                layerImpl.syncState();
                return layerImpl;
            } else {
                return null;
            }
        }

        @Override
        public void onLayerClick(EELayerNativeImpl layer) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (!(layer instanceof EETextLayerNativeImpl)) {
                return;
            }
            EETextLayerImpl layerImpl = ((EETextLayerNativeImpl) layer).getTextLayer();
            // A true result asks for the touch to end now. onTouchEnd sets touchEnded, so the
            // check below then fires onLayerTouchFinished within the same event.
            if (callback != null && callback.onLayerClick(EETextComponent.this, layerImpl)) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "handleTouchEnd from onClickLayerEvent");
                }
                EETextComponent.this.onTouchEnd(touchX, touchY, touchId);
            }
            //抛送参数信息
            if (touchEnded) {
                touchEnded = false;
                if (callback != null) {
                    callback.onLayerTouchFinished(EETextComponent.this, layerImpl);
                }
            }
        }

        /**
         * 控制框信息
         */
        @Override
        public void onEditDrawingInfoChanged(EETextLayerNativeImpl layerNative,
                                             EEEditDrawingInfo editDrawingInfo,
                                             int nImageViewRotation) {
            EEEditDrawingInfo info = null;
            EETextLayerImpl layer = null;
            // When the native side sends no drawing info, the callback gets a null layer and null
            // info, not the contents of the shared object.
            if (editDrawingInfo != null) {
                info = EETextComponent.this.editDrawingInfo;
                copyDrawingInfo(info, editDrawingInfo);
                layer = toTextLayerImpl(layerNative);
                // This replaces the layer that copyDrawingInfo copied from the source with the
                // converted, synced layer.
                info.layer = layer;
            }

            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null && callback.onEditDrawingInfoChanged(EETextComponent.this, layer, info, lastRotation)) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "handleTouchEnd from editDrawingInfoEvent");
                }
                EETextComponent.this.onTouchEnd(touchX, touchY, touchId);
            }
            //抛送参数信息
            if (touchEnded) {
                touchEnded = false;
                if (callback != null) {
                    // The layer is converted again, so its state is synced once more before the
                    // finish report.
                    callback.onLayerTouchFinished(EETextComponent.this, toTextLayerImpl(layerNative));
                }
            }
        }

        /**
         * 正在编辑的文字的手势事件
         */
        @Override
        public void onEditTextChanged(EETextNativeImpl text, boolean isFingerDown) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            // The text must be non-null, because its public object is read before any check.
            final EEText editText = text.getText();

            if (callback != null && callback.onEditTextChanged(EETextComponent.this, editText, isFingerDown)) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "handleTouchEnd from editTextEvent");
                }
                EETextComponent.this.onTouchEnd(touchX, touchY, touchId);
            }
            //抛送参数信息
            if (touchEnded) {
                touchEnded = false;
                if (callback != null) {
                    // The layer comes from the edited text, not from a native layer argument.
                    callback.onLayerTouchFinished(EETextComponent.this, editText.getLayer());
                }
            }
        }

        /**
         * 图层的编辑状态回调
         */
        @Override
        public void onEditingStateChanged(EETextLayerNativeImpl textLayer, boolean isEditing) {
            // The render flag is updated before the callback runs, so the callback sees the new
            // editing state.
            render.setTextEditing(isEditing);
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null) {
                callback.onEditingStateChanged(EETextComponent.this, toTextLayerImpl(textLayer), isEditing);
            }
        }

        @Override
        public void onLayerSelected(EETextLayerNativeImpl layer) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null) {
                callback.onLayerSelected(EETextComponent.this, toTextLayerImpl(layer));
            }
        }

        /**
         * 文字 layer 框的吸附信息
         */
        @Override
        public void onLayerAdsorb(EETextLayerNativeImpl layerNative, final EELayerAdsorbInfoNativeImpl adsorbInfo) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            EETextLayerImpl layerImpl = layerNative.getTextLayer();
            if (callback != null) {
                // The native adsorb info is wrapped in a new public object for each event.
                callback.onLayerAdsorb(EETextComponent.this, layerImpl, new EELayerAdsorbInfo(adsorbInfo));
            }
        }

        @Override
        public void onCustomVertex(EETextLayerNativeImpl layer, int controlVertexType, int controlVertexIndex) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            EETextLayerImpl textLayer = layer.getTextLayer();
            if (callback != null && callback.onCustomVertex(EETextComponent.this, textLayer, controlVertexType, controlVertexIndex)) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "handleTouchEnd from customVertexEvent");
                }
                EETextComponent.this.onTouchEnd(touchX, touchY, touchId);
            }
            //抛送参数信息
            if (touchEnded) {
                touchEnded = false;
                if (callback != null) {
                    callback.onLayerTouchFinished(EETextComponent.this, textLayer);
                }
            }
        }

        @Override
        public void onLayerTouchMoved(EETextLayerNativeImpl layer) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null) {
                callback.onLayerTouchMoved(EETextComponent.this, toTextLayerImpl(layer));
            }
        }

        @MainThread
        @Override
        public void onLayerMovingChanged(boolean isMoving) {
            render.setTextMoving(isMoving);
        }

        @Override
        public void invalidClickEvent() {
            // A click that hits no layer always ends editing on the render, whether or not a
            // callback is set.
            render.setTextEditing(false);
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null) {
                callback.onInvalidClick(EETextComponent.this);
            }
        }

        @Override
        public void onTouchStateChanged(boolean touching) {
            // The render is told it is idle whenever no touch is active.
            render.setTouchIdle(!touching);

        }

        @Override
        public void onLayerTouchEnd(EETextLayerNativeImpl layer, boolean picWall) {
            EETextInteractionCallback callback = EETextComponent.this.callback;
            if (callback != null) {
                callback.onLayerTouchEnd(EETextComponent.this, toTextLayerImpl(layer), picWall);
            }

        }

    }

    /**
     * The tag is appended to the log tag so that several components can be told apart in the logs.
     * The proxy is created once and shared by attachCallback and bindLayerContainer.
     */
    public EETextComponent(MTEERender render, String tag) {
        logTag = "EETextComponent" + tag;
        this.render = render;
        this.interactionCallbackProxy = new EETextInteractionCallbackProxy(render);
    }

    /**
     * 将坐标按屏幕旋转
     */
    private PointF rotatePoint(float x, float y, int rotation) {
        // The formulas mirror against 1.0, so they suit coordinates normalized to 0..1. Codes 5 to
        // 8 map the same way as codes 1 to 4. For example, (0.2, 0.3) with code 2 becomes (0.3,
        // 0.8). Any other code gives (0, 0).
        switch (rotation) {
            case 1:
            case 5:
                return new PointF(x, y);
            case 2:
            case 6:
                return new PointF(y, 1.0f - x);
            case 3:
            case 7:
                return new PointF(1.0f - x, 1.0f - y);
            case 4:
            case 8:
                return new PointF(1.0f - y, x);
        }
        return new PointF();
    }

    /**
     * 初始化LayerContainer和TouchDispathcer
     */
    private void initLayerContainer() {
        // Only the dispatcher is set up here. The proxy is added later, by attachCallback.
        layerContainer = new EELayerContainerNativeImpl();
        touchDispatcher = layerContainer.getTouchDispatcher();
        touchDispatcher.setAllowSwitch(true);
        touchDispatcher.setClickTimeout(0L);
        touchDispatcher.setClickMoveThreshold(0);
        touchDispatcher.setTranslateOnPinch(false);

        //xml text
        touchDispatcher.setAdsorbEnabled(true);
        // Position snapping is turned on with a threshold of 8 and a release distance of 25.
        // Rotation snapping works within 2 degrees of 0, 90, 180 and 270 and lets go at 5 degrees.
        touchDispatcher.setAdsorbThreshold(8);
        touchDispatcher.setAdsorbReleaseDistance(25);
        touchDispatcher.setRotateAdsorbEnabled(true);
        touchDispatcher.setRotateAdsorbThreshold(2);
        touchDispatcher.setRotateAdsorbReleaseAngle(5);
        touchDispatcher.addRotateAdsorbAngle(0);
        touchDispatcher.addRotateAdsorbAngle(90);
        touchDispatcher.addRotateAdsorbAngle(180);
        touchDispatcher.addRotateAdsorbAngle(270);
        touchDispatcher.addAdsorbLine(0, 0);
        touchDispatcher.addAdsorbLine(1, 0);
        touchDispatcher.addAdsorbLine(1, 100);
        touchDispatcher.addAdsorbLine(1, -100);
    }

    /**
     * Resets touchEnded, so that a touch finish is reported only for the gesture that starts here.
     */
    public void onTouchBegin(float x, float y, int touchId) {
        if (touchDisabled) {
            return;
        }
        touchEnded = false;
        touchX = x;
        touchY = y;
        this.touchId = touchId;
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "TouchBegin " + x + "," + y);
        }
        // The raw values are stored above, and only the rotated point goes to the dispatcher.
        PointF pos = rotatePoint(x, y, layerContainer.getOrientation());
        // The hit test runs before the begin event is sent, using the same rotated point.
        touchDispatcher.checkTouchInLayerArea(pos);
        touchDispatcher.onTouchBegin(pos.x, pos.y, touchId);

        touchPending = true;
    }

    public void onTouchMove(float x, float y, int touchId) {
        if (touchDisabled) {
            return;
        }
        touchX = x;
        touchY = y;
        this.touchId = touchId;
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "TouchMove " + x + "," + y);
        }
        PointF pos = rotatePoint(x, y, layerContainer.getOrientation());
        touchDispatcher.onTouchMove(pos.x, pos.y, touchId);

        touchPending = true;
    }

    private boolean isRenderAvailable() {
        return render.isPrepared();
    }

    public void attachCallback() {
        touchDispatcher.addCallback(interactionCallbackProxy);
    }

    /**
     * 清理文字组件，删除所以字体图层
     */
    public void clear() {
        clearData(false);
    }

    /**
     *  加载文字数据，包括显示区域的设置（MTEETextInteraction）
     */
    public void loadTextLayers(final MTEEInterface mtee, long tag) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setTAG:" + tag);
        }

        layerContainer.clear();
        touchDispatcher.clearLayers();

        MTEELayerController controller = mtee.getLayerController();
        layerContainer.setLayerController(controller);

        // A null controller gives zero layers. The empty lists below are still installed, which
        // clears the container.
        MTEELayerInteraction[] layerInteractions = null;
        if (controller != null) {
            layerInteractions = controller.getAllLayer();
        }

        int layerCount = layerInteractions == null ? 0 : layerInteractions.length;
        List<EETextLayerNativeImpl> textLayerNatives = new ArrayList<>();
        List<EETextLayer> textLayers = new ArrayList<>();
        for (int i = 0; i < layerCount; i++) {
            MTEELayerInteraction layerInteraction = layerInteractions[i];
            if (layerInteraction == null) {
                continue;
            }
            MTEETextInteraction[] textVector = layerInteraction.getTextFuncStructVector();
            if (textVector == null) {
                continue;
            }

            EETextLayerNativeImpl textLayer = new EETextLayerNativeImpl(layerInteraction);
            textLayerNatives.add(textLayer);
            textLayers.add(textLayer.getTextLayer());

            // Once any layer reports a default position, the flag stays true for the rest of this
            // load.
            if (!layerContainer.hasDefaultPositionLayer()) {
                layerContainer.setHasDefaultPositionLayer(textLayer.isDefaultPosition());
            }
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "init default position:" + textLayer.getDefaultPosition() + " canvas:" + Arrays.toString(textLayer.getCanvas()));
            }
            for (int j = 0; j < textVector.length; j++) {
                // Each text id is the layer id, an underscore and the index of the text in the
                // vector, for example "L_0" and "L_1" for a layer with id "L".
                EETextNativeImpl text = new EETextNativeImpl(textLayer.getLayerId() + "_" + j,
                        textLayer, textVector[j]);
                textLayer.addText(text);
            }
        }
        layerContainer.setLayers(textLayerNatives, textLayers);
        touchDispatcher.setContainer(layerContainer);
        touchDispatcher.setTextLayers(layerContainer.getNativeLayers());
        int textSize = layerContainer.getLayers().size();
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "layer size:" + layerCount + " hasText:" + textSize);
        }
        // With no text layers, the callbacks and the first-load notification are both skipped.
        if (textSize <= 0) {
            return;
        }
        boolean isOnlyOne = textSize == 1;
        // Only the first layer gets the init callbacks. isOnlyOne tells the callback whether it is
        // the only text layer.
        EETextLayer textLayer = layerContainer.getLayers().get(0);

        EETextInteractionCallback callback = this.callback;
        if (callback != null) {
            List<EEText> texts = textLayer.getTexts();
            int size = texts.size();
            // Only the first editable text of that layer goes to onInitText, and its changes are
            // applied right away.
            for (int j = 0; j < size; j++) {
                EEText text = texts.get(j);
                if (text.isEditable()) {
                    if (callback instanceof EETextInteractionCallbackCompatibility) {
                        ((EETextInteractionCallbackCompatibility) callback).onInitText(this, text, isOnlyOne);
                    }
                    if (text instanceof EETextImpl) {
                        ((EETextImpl) text).applyChanges();
                    }
                    break;
                }
            }
            if (callback instanceof EETextInteractionCallbackCompatibility) {
                ((EETextInteractionCallbackCompatibility) callback).onInitTextLayer(this, textLayer, isOnlyOne);
            }
            if (textLayer instanceof EETextLayerImpl) {
                ((EETextLayerImpl) textLayer).applyChanges();
            }

            // The container is marked initialized only when a callback exists. Without a callback,
            // this and onInitTextLayers are both skipped.
            layerContainer.onLayersInitialized();

            if (Logger.isEnabled()) {
                Logger.debug(logTag, "onInitTextLayers callback:" + callback);
            }
            callback.onInitTextLayers(this, layerContainer.getLayers());
        }
        if (!initialized) {
            notifyTextInitialized();
            initialized = true;
        }
    }

    /**
     * Resizes the container when the aspect ratio changes by more than 0.05 or the orientation
     * changes. A first call, with target height 0, also resizes, which avoids dividing by zero.
     * For example, going from 1080x1920 (0.5625) to 1080x1440 (0.75) differs by 0.1875, so the
     * canvas is resized. Touch padding is then 5% of the width: 54 for 1080.
     */
    public void onCanvasChanged(int targetWidth, int targetHeight, int eeOrientation, int lastRotation, boolean isUGCBase,
                                @RenderSourceType @MTHubType int renderSourceType, final AspectRatio displayRatio) {
        this.lastRotation = lastRotation;
        boolean orientationChanged = layerContainer.getOrientation() != eeOrientation;
        boolean resizeCanvas = false;

        // 比例改变
        if (layerContainer.getTargetHeight() == 0
                || Math.abs((float) layerContainer.getTargetWidth() / layerContainer.getTargetHeight() - (float) targetWidth / targetHeight) > 0.05
                || orientationChanged) {
            layerContainer.setTargetSize(targetWidth, targetHeight);
            layerContainer.setCanvasSize(targetWidth, targetHeight);
            touchDispatcher.setTouchPadding((int) (targetWidth * 0.05f));
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "resizeCanvas w-h:" + layerContainer.getCanvasWidth() + "-" + layerContainer.getCanvasHeight() + " eeOrientation:" + eeOrientation);
            }
            layerContainer.setOrientation(eeOrientation);
            layerContainer.refresh();
            touchDispatcher.setCanvasSize(layerContainer.getCanvasWidth(), layerContainer.getCanvasHeight(), eeOrientation);
            layerContainer.updateDefaultPosition();
            resizeCanvas = true;
        } else if (layerContainer.getTargetWidth() != targetWidth || layerContainer.getTargetHeight() != targetHeight) {
            layerContainer.setTargetSize(targetWidth, targetHeight);
        }

        boolean resetChecked = false;
        boolean positionChanged = false;
        EETextInteractionCallback callback = getCallback();
        // 画布比例变化较大时，把使用默认位置的图层放回初始默认位置
        if (callback != null
                && callback.shouldResetPositionOnRatioChange(EETextComponent.this)
                && !isUGCBase
                && canvasHeight != 0 && targetHeight != 0
                && Math.abs(canvasWidth * 1.0f / canvasHeight - targetWidth * 1.0f / targetHeight) > (0.05f)) {
            resetChecked = true;
            List<EETextLayerNativeImpl> textLayersNative = layerContainer.getNativeLayers();
            int size = textLayersNative == null ? 0 : textLayersNative.size();
            for (int i = 0; i < size; i++) {
                EETextLayerNativeImpl textLayerNative = textLayersNative.get(i);
                // Only layers still at their default position are moved back. Layers the user has
                // moved keep their place.
                if (textLayerNative.isDefaultPosition()) {
                    // 尺寸调整后，需要上个界面默认位置回到初始默认位置
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "reset to default position:" + textLayerNative.getDefaultPosition() + " canvas:" + Arrays.toString(textLayerNative.getCanvas()));
                    }
                    textLayerNative.setPosition(textLayerNative.getDefaultPosition());
                    positionChanged = true;
                }
            }
            if (positionChanged) {
                refreshCanvas();
                layerContainer.updateDefaultPosition();
            }
        }

        canvasWidth = targetWidth;
        canvasHeight = targetHeight;

        // Without text effects, the canvas is not refreshed, pending touches stay pending, and the
        // initialized flag is not reset.
        if (!layerContainer.hasTextEffect()) {
            // 没文字特效时，canvasChanged不能更新
            return;
        }

        // Pending touches take priority over the resize path. In that case the default position is
        // not updated again and onLayerPositionReset is not called.
        if (touchPending) {
            // 处理缓存的Touch动作
            refreshCanvas();
            touchPending = false;
        } else if (resizeCanvas) {
            refreshCanvas();
            layerContainer.updateDefaultPosition();
            // The reset callback fires only when a ratio reset was checked and the canvas was also
            // resized in this call.
            if (resetChecked) {
                callback = getCallback();
                if (callback != null) {
                    callback.onLayerPositionReset(EETextComponent.this);
                }
            }
        }
        initialized = false;

        // Events the dispatcher has queued are processed only after the orientation is set, so
        // they use the new orientation.
        touchDispatcher.setOrientation(eeOrientation);
        touchDispatcher.processPendingEvents();
    }

    /**
     * Rebinds the existing layers and texts to fresh native interaction objects without building
     * them again. This only works when the set of text layers has not changed.
     */
    public void updateLayers(final MTEEInterface mtee, long tag) {
        if (!layerContainer.hasTextEffect()) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "curr has not text effect");
            }
            return;
        }
        MTEELayerController controller = mtee.getLayerController();
        layerContainer.setLayerController(controller);

        MTEELayerInteraction[] layers = null;
        if (controller != null) {
            layers = controller.getAllLayer();
        }

        // Null layers and layers without a text vector are skipped, as in loadTextLayers.
        List<MTEELayerInteraction> textInteractions = new ArrayList<>();
        int layerCount = layers == null ? 0 : layers.length;
        for (int i = 0; i < layerCount; i++) {
            if (layers[i] != null && layers[i].getTextFuncStructVector() != null) {
                textInteractions.add(layers[i]);
            }
        }
        int newTextSize = textInteractions.size();
        List<EETextLayerNativeImpl> textLayers = layerContainer.getNativeLayers();
        int oldTextSize = textLayers.size();
        // If the layer count differs, nothing is rebound, and the old interaction objects stay in
        // place.
        if (oldTextSize != newTextSize) {
            if (Logger.isEnabled()) {
                Logger.warn(logTag, "oldTextSize:" + oldTextSize + " newTextSize:" + newTextSize);
                // 不能更新或不能调用refreshCanvas()
            }
            return;
        }

        // Layers are matched by position, so the new layers must come in the same order as the
        // ones loaded.
        for (int i = 0; i < newTextSize; i++) {
            MTEELayerInteraction layerInteraction = textInteractions.get(i);
            EETextLayerNativeImpl textLayer = textLayers.get(i);
            textLayer.setInteraction(layerInteraction);

            MTEETextInteraction[] textVector = layerInteraction.getTextFuncStructVector();
            int newSize = textVector == null ? 0 : textVector.length;

            List<EETextNativeImpl> texts = textLayer.getTexts();
            // Texts are matched by index as well. Each existing layer must hold at least as many
            // texts as its new vector.
            for (int j = 0; j < newSize; j++) {
                texts.get(j).setInteraction(textVector[j]);
            }
        }
    }

    public void updateLayer(final EETextLayer layer, final boolean needUpdateText) {
        // Runs on the render thread. The layer and the flag are captured as they are when the call
        // is made.
        render.queueEvent(new NamedRunnable("updateTexts") {
            @Override
            public void execute() {

                if (!(layer instanceof EETextLayerImpl)) {
                    return;
                }
                EETextLayerImpl textLayer = (EETextLayerImpl) layer;
                // A layer that is no longer valid is skipped, so its changes are not applied and
                // the canvas is not refreshed.
                if (!textLayer.isValid()) {
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "update layer ignore, layer is invalid");
                    }
                    return;
                }

                textLayer.applyChanges();
                if (needUpdateText) {
                    List<EEText> texts = layer.getTexts();
                    for (int i = 0, size = texts.size(); i < size; i++) {
                        EEText text = texts.get(i);
                        if (text instanceof EETextImpl) {
                            ((EETextImpl) text).applyChanges();
                        }
                    }
                }
                // syncState and the drawing-info update run after the refresh, so they reflect the
                // redrawn canvas.
                refreshCanvas();

                textLayer.syncState();

                touchDispatcher.updateDrawingInfo(textLayer.getNativeLayer());
            }
        });
    }

    @Override
    public List<EETextLayer> getLayers() {
        // Default positions are updated only after the render is prepared. Before that, the layers
        // are returned as they are.
        if (isRenderAvailable()) {
            layerContainer.updateDefaultPosition();
        }
        return layerContainer.getLayers();
    }

    @Override
    public void updateTexts(final List<EEText> texts) {
        render.queueEvent(new NamedRunnable("updateTexts") {
            @Override
            public void execute() {
                EETextImpl textImpl = null;
                // A null list counts as empty, and the canvas is still refreshed.
                int size = texts == null ? 0 : texts.size();
                for (int i = 0; i < size; i++) {
                    EEText text = texts.get(i);
                    if (text instanceof EETextImpl) {
                        EETextImpl impl = (EETextImpl) text;
                        if (!impl.isValid()) {
                            if (Logger.isEnabled()) {
                                Logger.debug(logTag, "update texts ignore, text is invalid");
                            }
                            // One invalid text stops the whole batch and skips the refresh, but
                            // texts before it have already had their changes applied.
                            return;
                        }

                        impl.applyChanges();
                        if (textImpl == null) {
                            textImpl = impl;
                        }
                    }
                }
                // Only the layer of the first valid text gets new drawing info. Other texts in the
                // batch may belong to other layers that are not updated.
                if (textImpl != null && textImpl.getLayer() instanceof EETextLayerImpl) {
                    touchDispatcher.updateDrawingInfo(((EETextLayerImpl) textImpl.getLayer()).getNativeLayer());
                }

                refreshCanvas();
            }
        });

    }

    /**
     * 清理图层数据，isNeedNotify为true时通知回调
     */
    public void clearData(boolean isNeedNotify) {
        if (Logger.isEnabled()) {
            Logger.info(logTag, "clearData:" + layerContainer.hasTextEffect() + " isNeedNotify:" + isNeedNotify);
        }
        // Does nothing when no text effect is loaded. In that case no render flags change and no
        // callback fires.
        if (!layerContainer.hasTextEffect()) {
            return;
        }
        touchDispatcher.clearLayers();
        layerContainer.clear();

        render.setTextEditing(false);
        render.setTouchIdle(true);

        // The moving flag and onTextCleared are touched only when notifying. clear() passes false,
        // so it does neither.
        if (isNeedNotify) {
            render.setTextMoving(false);
            EETextInteractionCallback callback = getCallback();
            if (callback != null) {
                callback.onTextCleared(EETextComponent.this);
            }
        }
    }

    public void releaseDispatcher() {
        // Only touch events that are queued and not yet processed are dropped. Layers and
        // callbacks are kept.
        touchDispatcher.clearPendingTouchEvents();
    }

    public void refreshCanvas() {
        // The null check makes this safe to call before any container exists.
        if (layerContainer != null) {
            layerContainer.refresh();
        }
    }

    public EETextInteractionCallback getCallback() {
        return callback == null ? null : callback;
    }

    /**
     * Builds the container lazily on the first call. The proxy is not added here; attachCallback
     * does that.
     */
    public EELayerContainerNativeImpl getLayerContainer() {
        if (layerContainer == null) {
            initLayerContainer();
        }
        return layerContainer;
    }


    /**
     * This is also called from the proxy when a callback returns true. It then uses the saved
     * touchX, touchY and touchId, and the proxy consumes the touchEnded flag it sets at once.
     */
    public void onTouchEnd(float x, float y, int touchId) {
        if (touchDisabled) {
            return;
        }
        touchEnded = true;
        touchX = x;
        touchY = y;
        this.touchId = touchId;
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "TouchEnd " + x + "," + y);
        }
        PointF pos = rotatePoint(x, y, layerContainer.getOrientation());
        touchDispatcher.onTouchEnd(pos.x, pos.y, touchId);

        touchPending = true;
    }

    /**
     * Takes over a container that already exists and adds the proxy to its dispatcher straight
     * away. Rotation and pending-touch state are reset, but the initialized flag is kept.
     */
    public void bindLayerContainer(EELayerContainerNativeImpl layerContainer) {
        this.layerContainer = layerContainer;
        touchDispatcher = layerContainer.getTouchDispatcher();
        touchDispatcher.addCallback(interactionCallbackProxy);
        lastRotation = 0;
        touchPending = false;
    }

    public void reloadLayerController(MTEEInterface mteeInterface) {
        // The container is reset before the new controller is set, so no state tied to the old
        // controller carries over.
        layerContainer.reset();
        layerContainer.setLayerController(mteeInterface.getLayerController());
    }


    public boolean hasTextLayers() {
        // True only when a container exists and a loaded layer has reported a default position.
        return layerContainer != null && layerContainer.hasDefaultPositionLayer();
    }

    public void notifyTextInitialized() {
        EETextInteractionCallback callback = getCallback();
        if (callback != null) {
            callback.onTextInitialized(this);
        }
    }

    /**
     * The code that creates the task fills in the text and component fields before queueing it.
     */
    static class UpdateTextTask extends NamedRunnable {
        EEText text;
        EETextComponent component;

        @Override
        public void execute() {
            // A text that is not an EETextImpl has nothing applied, but the canvas is still
            // refreshed.
            if (this.text instanceof EETextImpl) {
                if (!((EETextImpl) this.text).isValid()) {
                    if (Logger.isEnabled()) {
                        Logger.debug(component.logTag, "update text ignore, text is invalid");
                    }
                    // An invalid text ends the task without refreshing the canvas.
                    return;
                }
                ((EETextImpl) this.text).applyChanges();
                if (this.text.getLayer() instanceof EETextLayerImpl) {
                    component.touchDispatcher.updateDrawingInfo(((EETextLayerImpl) this.text.getLayer()).getNativeLayer());
                }
            }
            component.refreshCanvas();
        }

        /**
         * Passes null as the runnable name.
         */
        protected UpdateTextTask() {
            super(null);
        }
    }

    static class UpdateLayerPropertyTask extends NamedRunnable {
        EELayerSerializableProperty property;
        EETextComponent component;

        @Override
        public void execute() {
            // A null property or an empty id is ignored.
            if (property == null || TextUtils.isEmpty(property.id)) {
                return;
            }

            if (Logger.isEnabled()) {
                Logger.debug(component.logTag, "update layer property:" + property);
            }
            // Only the first layer whose id matches the property id is updated.
            List<EETextLayer> layers = component.layerContainer.getLayers();
            int i = 0;
            for (int size = layers.size(); i < size; i++) {
                EETextLayer layer = layers.get(i);
                if (layer.getId().equals(property.id)) {
                    if (layer instanceof EETextLayerImpl) {
                        EETextLayerImpl textLayerImpl = (EETextLayerImpl) layer;
                        if (!textLayerImpl.isValid()) {
                            if (Logger.isEnabled()) {
                                Logger.debug(component.logTag, "update layer property ignore, layer is invalid");
                            }
                            return;
                        }
                        // The layer syncs from its current state before the property is applied,
                        // so the property is set on top of the latest values.
                        textLayerImpl.syncState();

                        textLayerImpl.setProperty(property);
                    }
                    // This queues another render event, so the changes are applied and the canvas
                    // refreshed later, not inside this task. A matching layer that is not an
                    // EETextLayerImpl is dropped by updateLayer.
                    component.updateLayer(layer, false);
                    break;
                }
            }
        }

        protected UpdateLayerPropertyTask() {
            super(null);
        }
    }

    static class SelectLayerTask extends NamedRunnable {
        EETextLayer layer;
        EETextComponent component;

        @Override
        public void execute() {
            // A null layer, or one that is not an EETextLayerImpl, clears the selection. An
            // invalid layer leaves the selection unchanged.
            if (layer instanceof EETextLayerImpl) {
                EETextLayerImpl textLayerImpl = (EETextLayerImpl) layer;
                if (!textLayerImpl.isValid()) {
                    if (Logger.isEnabled()) {
                        Logger.debug(component.logTag, "select layer ignore, layer is invalid");
                    }
                    return;
                }
                component.touchDispatcher.setSelectedLayer(textLayerImpl.getNativeLayer());
            } else {
                component.touchDispatcher.setSelectedLayer(null);
            }
        }

        protected SelectLayerTask() {
            super(null);
        }
    }
}
