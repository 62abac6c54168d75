package com.renvozo.media.tools.editor;

import java.nio.ByteBuffer;

/**
 * One media sample as read from a sample source: its bytes, size, flags and presentation time.
 */
public final class SampleHolder {

	/** The buffer is never replaced: a sample larger than it fails. */
	public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
	/** A larger heap buffer replaces one that is too small. */
	public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;
	/** A larger direct buffer replaces one that is too small. */
	public static final int BUFFER_REPLACEMENT_MODE_DIRECT = 2;

	public ByteBuffer data;
	public int size;
	public int flags;
	public long timeUs;

	private final int bufferReplacementMode;

	public SampleHolder(int bufferReplacementMode) {
		this.bufferReplacementMode = bufferReplacementMode;
	}

	/**
	 * Makes room for {@code length} more bytes after the current position, replacing the buffer
	 * (its bytes so far kept) when the mode allows. Returns false when it does not.
	 */
	public boolean ensureSpaceForWrite(int length) {
		if (data == null) {
			data = createReplacementBuffer(length);
			return data != null;
		}
		int capacity = data.capacity();
		int position = data.position();
		int requiredCapacity = position + length;
		if (capacity >= requiredCapacity) {
			return true;
		}
		ByteBuffer newData = createReplacementBuffer(requiredCapacity);
		if (newData == null) {
			return false;
		}
		if (position > 0) {
			data.position(0);
			data.limit(position);
			newData.put(data);
		}
		data = newData;
		return true;
	}

	private ByteBuffer createReplacementBuffer(int requiredCapacity) {
		if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_NORMAL) {
			return ByteBuffer.allocate(requiredCapacity);
		} else if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_DIRECT) {
			return ByteBuffer.allocateDirect(requiredCapacity);
		}
		return null;
	}

	/** Empties the buffer for the next sample. */
	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}
}
