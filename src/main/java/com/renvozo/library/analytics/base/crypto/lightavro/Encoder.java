package com.renvozo.library.analytics.base.crypto.lightavro;

import java.io.Flushable;
import java.io.IOException;

/**
 * The SDK's Avro binary encoder (the values of one record, in schema order), written by Apache
 * Avro's binary encoder.
 */
public class Encoder implements Flushable {
    private final org.apache.avro.io.Encoder out;

    Encoder(org.apache.avro.io.Encoder out) {
        this.out = out;
    }

    /** The branch of a union. */
    public void writeIndex(int unionIndex) throws IOException {
        out.writeIndex(unionIndex);
    }

    public void writeString(String value) throws IOException {
        out.writeString(value);
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    public void writeDouble(double value) throws IOException {
        out.writeDouble(value);
    }

    public void writeMapStart() throws IOException {
        out.writeMapStart();
    }

    public void writeMapEnd() throws IOException {
        out.writeMapEnd();
    }

    public void writeArrayStart() throws IOException {
        out.writeArrayStart();
    }

    public void writeArrayEnd() throws IOException {
        out.writeArrayEnd();
    }

    /** How many items the array or map started last holds. */
    public void setItemCount(int count) throws IOException {
        out.setItemCount(count);
    }

    public void startItem() throws IOException {
        out.startItem();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
