/*
 * Keeps the latest rendered frame while caching is on, so it can be read back as a Bitmap or
 * redrawn later. Each onOutputTexture call with caching on takes over the frame's fbo, returns the
 * previously held fbo to the frame's fbo cache and copies the frame's geometry into a DrawInfo.
 * captureBitmap, getFrame, getProgram and getDrawInfo all read that one CachedFrame. releaseCache
 * or onReleaseGLContext frees its fbo and program and marks the DrawInfo invalid.
 */
package com.renvozo.library.media.camera.component.preview;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.arch.ImageCapture;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.gles.EglCore;

//目的：捕获渲染帧，缓存给后续使用
public class CachedTextureOutputReceiver extends AbsTextureOutputReceiver {

    private final CachedFrame cache = new CachedFrame();
    /**
     * Volatile so a value written by setCaching is seen by onOutputTexture on the render thread.
     */
    private volatile boolean caching;

    @Override
    public String getName() {
        return "CachedTextureOutputReceiver";
    }

    @Override
    public void onReleaseGLContext() {
        cache.release();
    }

    @Override
    public boolean isScreenOutput() {
        return false;
    }

    @Override
    public boolean makeCurrent() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * 此方法中保存一帧数据，后面可以进行截屏
     *
     * @param renderTexturePrograms
     * @param renderFrameData
     * @param textId
     * @return
     */
    @Override
    public boolean onOutputTexture(RenderTexturePrograms renderTexturePrograms,RenderFrameData renderFrameData,int textId) {
        // With caching off, the frame passes through untouched and the earlier cached frame is
        // kept.
        if(!this.caching){
            return true;
        }
        this.cache.initProgram();//init最终目的就是为了更新cache.program
        if (cache.frame != null) {
            // The previously cached fbo goes back to the frame's fbo cache, so the receiver holds
            // one fbo at a time.
            renderFrameData.fboCache.recycle(cache.frame);
        }
        cache.frame = renderFrameData.fbo;
        // Flags the frame's fbo as taken, since cache.frame keeps referencing it after this frame.
        renderFrameData.fboTakenByReceiver = true;
        cache.drawInfo.valid = true; // 更新输入图的参数
        cache.drawInfo.textureCut = renderFrameData.isTextureCut;
        cache.drawInfo.rotation = renderFrameData.rotation;
        cache.drawInfo.orientation = renderFrameData.orientation;
        cache.drawInfo.displayRect.set(renderFrameData.displayRect);
        cache.drawInfo.contentRect.set(renderFrameData.contentRect);
        return true;
    }

    @Override
    public void onPrepareGLContext(EglCore eglCore) {
        // nothing
    }
    @RenderThread
    public void releaseCache(){
        cache.release();
    }

    public void setCaching(boolean caching){
        this.caching = caching;
    }
    public ScreenTextureOutputReceiver.DrawInfo getDrawInfo() {
        return cache.drawInfo;
    }

    @RenderThread
    public Bitmap captureBitmap(){
        if(!hasFrame()){
            return null;
        }
        return new ImageCapture(cache.program).capture(new ImageCapture.Source(cache.frame));
    }

    public TextureProgram getProgram(){
        return cache.program;
    }
    @RenderThread
    public MTFbo getFrame() {
        return cache.frame;
    }

    public boolean hasFrame(){
        return cache.frame != null;
    }


    private class CachedFrame {
        private boolean initialized;
        private MTFbo frame;
        private TextureProgram program;
        private ScreenTextureOutputReceiver.DrawInfo drawInfo = new ScreenTextureOutputReceiver.DrawInfo();

        /**
         * Builds the 2D texture program once, on the first cached frame after construction or
         * after release.
         */
        public void initProgram() {
            if (initialized) {
                return;
            }
            initialized = true;
            program = new TextureProgram(TextureProgram.TYPE_2D);
        }

        /**
         * Frees the fbo outright instead of recycling it, and clears initialized so the next
         * cached frame builds a new program.
         */
        public void release() {
            initialized = false;
            if (frame != null) {
                frame.release();
                frame = null;
            }
            if (program != null){
                program.release();
                program = null;
            }
            drawInfo.valid = false;

        }
    }
}
