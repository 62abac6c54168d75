/*
 * Wraps a byte array with a read position and a limit, and decodes big-endian integers and strings
 * from it, advancing the position by the number of bytes each read consumes. The read methods
 * never consult the limit; callers check bytesLeft, which is limit minus position. setData and
 * ensureCapacity swap in or reuse the backing array and reset the position to zero.
 */
package com.renvozo.lib.videocache3.mp4;

import com.renvozo.lib.videocache3.util.Util;

import java.nio.charset.Charset;

public final class ParsableByteArray {
    private byte[] data;
    private int limit;
    private int position;

    public ParsableByteArray() {
        this.data = Util.EMPTY_BYTE_ARRAY;
    }

    /**
     * Allocates a zeroed array of exactly limit bytes, so the whole buffer counts as readable from
     * position 0.
     */
    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    public int bytesLeft() {
        return this.limit - this.position;
    }

    public int getCapacity() {
        return this.data.length;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getPosition() {
        return this.position;
    }

    public int getLimit() {
        return this.limit;
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }

    public int readInt() {
        return ((data[position++] & 0xFF) << 24)
                | ((data[position++] & 0xFF) << 16)
                | ((data[position++] & 0xFF) << 8)
                | (data[position++] & 0xFF);
    }

    /**
     * Moving the first byte to the top and arithmetic-shifting right by 8 sign-extends it: bytes
     * FF 00 01 give 0xFFFF0001, which is -65535.
     */
    public int readInt24() {
        int i = ((data[position++] & 0xFF) << 24) >> 8
                | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF);
        return i;
    }

    public long readLong() {
        return ((long) (data[position++] & 0xFF) << 56)
                | ((long) (data[position++] & 0xFF) << 48)
                | ((long) (data[position++] & 0xFF) << 40)
                | ((long) (data[position++] & 0xFF) << 32)
                | ((long) (data[position++] & 0xFF) << 24)
                | ((long) (data[position++] & 0xFF) << 16)
                | ((long) (data[position++] & 0xFF) << 8)
                | (long) (data[position++] & 0xFF);
    }

    public String readString(int readLength) {
        return readStringWithCharset(readLength, Util.DEFAULT_CHARSET);
    }

    public String readStringWithCharset(int readLength, Charset charset) {
        String result = new String(data, position, readLength, charset);
        position += readLength;
        return result;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    /**
     * Returns a long so that a value with the top bit set stays positive: bytes FF FF FF FF give
     * 4294967295 rather than -1.
     */
    public long readUnsignedInt() {
        return ((long) (data[position++] & 0xFF) << 24)
                | ((long) (data[position++] & 0xFF) << 16)
                | ((long) (data[position++] & 0xFF) << 8)
                | (long) (data[position++] & 0xFF);
    }

    /**
     * Throws IllegalStateException when the top bit of the eight bytes is set; the position has
     * already advanced by 8 in that case.
     */
    public long readUnsignedLong() {
        long value = readLong();
        if (value >= 0) {
            return value;
        }
        throw new IllegalStateException("Top bit not zero: " + value);
    }

    public int readUnsignedShort() {
        return ((data[position++] & 0xFF) << 8)
                | (data[position++] & 0xFF);
    }

    /**
     * Reuses the current array when it is large enough, keeping its old contents, and otherwise
     * allocates a new one; either way the limit becomes length and the position resets to 0.
     */
    public void ensureCapacity(int length) {
        setData(getCapacity() < length ? new byte[length] : data, length);
    }

    public void setData(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipBytes(int length) {
        setPosition(position + length);
    }
}
