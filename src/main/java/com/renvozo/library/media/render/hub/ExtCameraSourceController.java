/*
 * Control contract for an external camera source that adds, to the two inherited controller types,
 * switches for preview texture effects, the source texture size, preview mirroring and the
 * adaptive preview mode.
 */
package com.renvozo.library.media.render.hub;

import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.camera.AbsBaseCameraSourceCtrl;

public interface ExtCameraSourceController extends AbsBaseCameraSourceCtrl, BaseController {
    /**
     * 设置对预览帧进行特效处理
     */
    void setEnableSyncTextureEffectOnPreview(boolean enable);

    /**
     * 设置输入源纹理的大小
     *
     * @param width  宽
     * @param height 高
     */
    void setSourceSize(int width, int height);

    /**
     * 预览画面镜像
     */
    void setPreviewMirror(boolean mirror);

    /**
     * 设置相机预览画面是否根据surface自适应
     */
    void setEnableAdapterPreviewMode(int mode);

}
