package com.renvozo.library.media.renderarch.arch;

/**
 * The texture programs a render stage draws with, made on its GL thread by init/prepare.
 */
public class RenderTexturePrograms {
    private TextureProgram defaultProgram;
    private TextureProgram alphaProgram;
    private TextureProgram oesProgram;
    private final int[] textureIds = new int[1];

    public void init() {
        prepare();
    }

    public void prepare() {
        if (defaultProgram == null) {
            defaultProgram = new TextureProgram(TextureProgram.TYPE_2D);
            alphaProgram = new TextureProgram(TextureProgram.TYPE_ALPHA);
            oesProgram = new TextureProgram(TextureProgram.TYPE_OES);
        }
    }

    public TextureProgram getDefaultProgram() {
        return defaultProgram;
    }

    public TextureProgram getTextureProgram() {
        return defaultProgram;
    }

    public TextureProgram getAlphaProgram() {
        return alphaProgram;
    }

    /** A one-slot array that callers fill with the texture to draw. */
    public int[] getTextureIds() {
        return textureIds;
    }

    public void release() {
        if (defaultProgram != null) {
            defaultProgram.release();
            alphaProgram.release();
            oesProgram.release();
            defaultProgram = alphaProgram = oesProgram = null;
        }
    }
}
