/*
 * Moves decoded video frames into an encoder through GL. The constructor creates an EGL context
 * and a window surface on the encoder's input surface and makes them current on the calling
 * thread. Only then does it build the two shader programs, the OES texture, and the SurfaceTexture
 * with its Surface, because that GL setup needs the context. For each frame the caller lets the
 * decoder render into getSurface and calls awaitNewImage, which waits on frameSyncObject until
 * onFrameAvailable has set frameAvailable and then latches the image; the caller then calls
 * drawImage. frameAvailable is the only state the callback and the caller share, and it is always
 * touched under that lock.
 */
package com.renvozo.media.tools.editor;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.util.GLUtils;

import java.nio.FloatBuffer;

/**
 * The decoder's output surface of the hardware editor. The decoder renders into a SurfaceTexture;
 * {@link #drawImage} draws the latest frame, through the crop matrix and with the watermarks, into
 * the encoder's input surface on this surface's EGL context, stamped with the frame's time.
 */
class CodecOutputSurface implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * The EGL_RECORDABLE_ANDROID attribute key, requested as 1 in the config so the window surface
	 * can feed a video encoder.
	 */
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	/**
	 * The upper bound, in milliseconds, on a single awaitNewImage wait, counted from the call.
	 */
	private static final long FRAME_WAIT_MS = 2500;

	// x, y, z, u, v of a full-screen strip
	private static final float[] QUAD = {
			-1.0f, -1.0f, 0, 0.f, 0.f,
			1.0f, -1.0f, 0, 1.f, 0.f,
			-1.0f, 1.0f, 0, 0.f, 1.f,
			1.0f, 1.0f, 0, 1.f, 1.f,
	};
	// the same strip with v flipped: bitmaps are stored top row first
	private static final float[] QUAD_BITMAP = {
			-1.0f, -1.0f, 0, 0.f, 1.f,
			1.0f, -1.0f, 0, 1.f, 1.f,
			-1.0f, 1.0f, 0, 0.f, 0.f,
			1.0f, 1.0f, 0, 1.f, 0.f,
	};

	/**
	 * The output size in pixels. Both values are positive, because the constructor rejects zero or
	 * less. They set the viewport on every draw and flip watermark boxes to GL's bottom-left
	 * origin.
	 */
	private final int width;
	private final int height;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private final Object frameSyncObject = new Object();
	/**
	 * Set by onFrameAvailable and cleared by awaitNewImage, both under frameSyncObject, so at most
	 * one frame is pending.
	 */
	private boolean frameAvailable;

	private final FloatBuffer quad = ConstantValues.toBuffer(QUAD);
	private final FloatBuffer quadBitmap = ConstantValues.toBuffer(QUAD_BITMAP);
	/**
	 * The latched frame's texture transform, refreshed from the SurfaceTexture on each draw.
	 * mvpMatrix is rebuilt on each draw from texMatrix and invert, and identity serves as both
	 * matrices for watermarks.
	 */
	private final float[] stMatrix = new float[16];
	private final float[] identity = new float[16];
	private final float[] mvpMatrix = new float[16];
	private int extProgram;
	private int program2d;
	private int textureId;

	/**
	 * The order matters: EGL setup, then makeCurrent, then setup, since programs and textures can
	 * only be created in a current context.
	 */
	CodecOutputSurface(int width, int height, VideoEditorHardware hardware) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		this.width = width;
		this.height = height;
		// The window surface wraps the encoder's input surface, so each buffer swap hands one
		// frame to the encoder.
		eglSetup(hardware.encoderCore.getInputSurface());
		makeCurrent();
		setup();
	}

	private void eglSetup(Surface encoderSurface) {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");
		}
		int[] version = new int[2];
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			eglDisplay = null;
			throw new RuntimeException("unable to initialize EGL14");
		}
		int[] attribList = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL_RECORDABLE_ANDROID, 1,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Asks for at most one matching config (configs.length is 1); configs[0] then serves both
		// the context and the window surface.
		if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
			throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
		}
		int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
		// The context shares with no other context, and client version 2 matches the ES2 bit asked
		// of the config.
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		checkEglError("eglCreateContext");
		if (eglContext == null) {
			throw new RuntimeException("null context");
		}
		int[] surfaceAttribs = {EGL14.EGL_NONE};
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderSurface, surfaceAttribs, 0);
		checkEglError("eglCreateWindowSurface");
		if (eglSurface == null) {
			throw new RuntimeException("surface was null");
		}
	}

	private void setup() {
		extProgram = TextureProgram.createProgram(TextureProgram.VERTEX_SHADER, TextureProgram.FRAGMENT_SHADER_OES);
		program2d = TextureProgram.createProgram(TextureProgram.VERTEX_SHADER, TextureProgram.FRAGMENT_SHADER_2D);
		int[] textures = new int[1];
		GLUtils.createOesTextures(textures);
		textureId = textures[0];
		Matrix.setIdentityM(identity, 0);

		// The SurfaceTexture reads into the OES texture, and the Surface over it is what
		// getSurface hands the decoder.
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);
		surface = new Surface(surfaceTexture);
	}

	void makeCurrent() {
		if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	/** The surface the decoder renders into. */
	Surface getSurface() {
		return surface;
	}

	/**
	 * Waits for the frame the decoder has just released and latches it into the texture. Throws
	 * when none arrives in time.
	 */
	void awaitNewImage() {
		synchronized (frameSyncObject) {
			// The deadline is fixed once, so spurious wakeups only shorten the remaining wait. For
			// example, 1000 ms after the call, left is 1500 ms.
			long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
			while (!frameAvailable) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					throw new RuntimeException("frame wait timed out");
				}
				try {
					frameSyncObject.wait(left);
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}
			// Cleared before latching so that the next frame's callback can set it again.
			frameAvailable = false;
		}
		// Runs outside the lock; it needs this surface's context current on the calling thread,
		// since the texture belongs to it.
		surfaceTexture.updateTexImage();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (frameSyncObject) {
			// A second frame arriving before awaitNewImage consumed the first throws, since the
			// first would otherwise be replaced unseen.
			if (frameAvailable) {
				throw new RuntimeException("frameAvailable already set, frame could be dropped");
			}
			frameAvailable = true;
			frameSyncObject.notifyAll();
		}
	}

	/**
	 * Draws the latched frame into the encoder's surface: {@code texMatrix} places the crop on the
	 * output, {@code invert} turns it upside down, then the watermarks visible at
	 * {@code presentationTimeUs} go on top. The frame is sent to the encoder with that time.
	 */
	void drawImage(boolean invert, long presentationTimeUs, float[] texMatrix, Watermark[] watermarks) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Goes in as uTexMatrix, so the decoder's orientation and texture layout are honoured.
		surfaceTexture.getTransformMatrix(stMatrix);
		// Copied into mvpMatrix, so the caller's array is never changed; with no texMatrix, the
		// frame fills the whole output.
		if (texMatrix != null) {
			System.arraycopy(texMatrix, 0, mvpMatrix, 0, 16);
		} else {
			Matrix.setIdentityM(mvpMatrix, 0);
		}
		if (invert) {
			// scaleM multiplies on the right, so the flip acts on the vertices before texMatrix
			// does: vertex (-1,-1) becomes (-1,1) first.
			Matrix.scaleM(mvpMatrix, 0, 1f, -1f, 1f);
		}
		drawQuad(extProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, quad, mvpMatrix, stMatrix);

		if (watermarks != null) {
			// Visibility is tested in seconds: 1_500_000 µs gives 1.5.
			double timeS = presentationTimeUs / 1E06;
			// Source-alpha blending lets the transparent pixels of a watermark show the frame
			// beneath.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			for (Watermark wm : watermarks) {
				if (wm == null || !wm.isVisibleAt(timeS)) {
					continue;
				}
				// A textureId of 0 means the texture is not loaded yet. It is loaded on the first
				// visible draw and kept on the watermark, so later frames reuse it.
				if (wm.textureId == 0) {
					wm.textureId = GLUtils.loadBitmapTexture(0, wm.source);
				}
				// The watermark's box is given from the top left of the output.
				GLES20.glViewport((int) wm.x, (int) (height - wm.y - wm.height), (int) wm.width, (int) wm.height);
				// The bitmap quad flips v, so the bitmap's first row lands at the top of the box;
				// the identity matrices leave positions and coordinates as given.
				drawQuad(program2d, GLES20.GL_TEXTURE_2D, wm.textureId, quadBitmap, identity, identity);
			}
			GLES20.glDisable(GLES20.GL_BLEND);
			// Restores the full-output viewport that was narrowed for each watermark.
			GLES20.glViewport(0, 0, width, height);
		}

		// The encoder takes this time in nanoseconds: 33_333 µs becomes 33_333_000 ns. It is set
		// before the swap that submits the frame.
		EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTimeUs * 1000);
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
	}

	/**
	 * Each vertex is five floats (a 20-byte stride): the three position components start at float
	 * 0 and the two texture coordinates at float 3.
	 */
	private void drawQuad(int program, int target, int texture, FloatBuffer vertices, float[] mvp, float[] st) {
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, texture);
		int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
		vertices.position(0);
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
		GLES20.glEnableVertexAttribArray(aPosition);
		vertices.position(3);
		GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
		GLES20.glEnableVertexAttribArray(aTextureCoord);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, st, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Frees the EGL context and surfaces and the SurfaceTexture. */
	void release() {
		// A second call skips the EGL calls, because the handles are reset below to their
		// no-object values.
		if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglDestroySurface(eglDisplay, eglSurface);
			EGL14.eglDestroyContext(eglDisplay, eglContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(eglDisplay);
		}
		eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglSurface = EGL14.EGL_NO_SURFACE;
		if (surface != null) {
			surface.release();
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		surface = null;
		surfaceTexture = null;
	}

	/**
	 * Called right after an EGL call; it turns a pending EGL error code into an exception that
	 * names the step.
	 */
	private void checkEglError(String msg) {
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS) {
			throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
}
