package com.renvozo.library.media.camera.detector.segment;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.gles.GlUtil;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.nio.ByteBuffer;

/**
 * A segment mask in the forms the effects take it: on the CPU (a one-channel buffer) or on the
 * GPU (a texture; a CPU-only mask is uploaded into a texture kept for reuse).
 */
public final class SegmentDataUtil {
    private SegmentDataUtil() {
    }

    /** The CPU form of a segment's mask (its buffer null when the segment has none). */
    public static CPUSegmentData toCPUData(MTSegment segment, boolean copy) {
        CPUSegmentData data = new CPUSegmentData();
        MTAiEngineImage mask = segment.mask;
        if (mask != null && mask.getImageByteBuffer() != null) {
            data.buffer = copy ? copyOf(mask.getImageByteBuffer()) : mask.getImageByteBuffer();
            data.width = mask.getWidth();
            data.height = mask.getHeight();
            data.stride = mask.getStride() > 0 ? mask.getStride() : mask.getWidth();
            data.orientation = mask.getOrientation();
        } else if (segment.maskDataBuffer != null || segment.maskData != null) {
            ByteBuffer buffer = segment.maskDataBuffer != null ? segment.maskDataBuffer : ByteBuffer.wrap(segment.maskData);
            data.buffer = copy ? copyOf(buffer) : buffer;
            data.width = segment.width;
            data.height = segment.height;
            data.stride = segment.width;
            data.orientation = 1;
        }
        return data;
    }

    /**
     * The GPU form of a segment's mask: its own texture when it has a valid one, else its CPU mask
     * uploaded into reuse (made anew when missing or of another size) when upload is true.
     */
    public static GPUSegmentData toGPUData(MTSegment segment, @Nullable MTTexture reuse, boolean upload) {
        GPUSegmentData data = new GPUSegmentData();
        data.texture = reuse;
        if (GlUtil.isValidTexture(segment.textureID)) {
            data.textureId = segment.textureID;
            data.width = segment.textureWidth;
            data.height = segment.textureHeight;
            return data;
        }
        CPUSegmentData cpu = toCPUData(segment, false);
        if (!upload || cpu.buffer == null || cpu.width <= 0 || cpu.height <= 0) {
            return data;
        }
        MTTexture texture = reuse;
        if (texture == null || texture.getWidth() != cpu.width || texture.getHeight() != cpu.height) {
            if (texture != null) {
                texture.release();
            }
            texture = MTTexture.create(cpu.width, cpu.height);
        }
        if (cpu.stride == cpu.width) {
            // Rows packed: the gray mask goes up as it is (sampled as gray, gray, gray, 1).
            ByteBuffer gray = cpu.buffer.duplicate();
            gray.rewind();
            GlUtil.uploadBufferToTexture(texture.getTextureId(), gray, cpu.width, cpu.height, GLES20.GL_LUMINANCE);
        } else {
            GlUtil.uploadBufferToTexture(texture.getTextureId(), toRgba(cpu), cpu.width, cpu.height);
        }
        data.texture = texture;
        data.textureId = texture.getTextureId();
        data.width = cpu.width;
        data.height = cpu.height;
        return data;
    }

    private static ByteBuffer toRgba(CPUSegmentData cpu) {
        ByteBuffer rgba = ByteBuffer.allocateDirect(cpu.width * cpu.height * 4);
        for (int y = 0; y < cpu.height; y++) {
            for (int x = 0; x < cpu.width; x++) {
                byte value = cpu.buffer.get(y * cpu.stride + x);
                rgba.put(value).put(value).put(value).put((byte) 0xff);
            }
        }
        rgba.rewind();
        return rgba;
    }

    private static ByteBuffer copyOf(ByteBuffer source) {
        ByteBuffer from = source.duplicate();
        from.rewind();
        ByteBuffer copy = ByteBuffer.allocateDirect(from.remaining());
        copy.put(from);
        copy.rewind();
        return copy;
    }

    /** A one-channel mask on the CPU. */
    public static class CPUSegmentData {
        ByteBuffer buffer;
        int width;
        int height;
        int stride;
        int orientation;

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getStride() {
            return stride;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    /** A mask on the GPU; texture is the reusable upload texture (null when none was needed). */
    public static class GPUSegmentData {
        MTTexture texture;
        int textureId;
        int width;
        int height;

        public MTTexture getTexture() {
            return texture;
        }

        public int getTextureId() {
            return textureId;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
