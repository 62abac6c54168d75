package com.renvozo.library.analytics.base.crypto.lightavro;

import java.io.OutputStream;

/**
 * Makes the SDK's binary encoders. They write straight to the stream, so what was written before
 * a failure is in it.
 */
public class EncoderFactory {
    private static final EncoderFactory INSTANCE = new EncoderFactory();

    public static EncoderFactory get() {
        return INSTANCE;
    }

    /** A new encoder writing to out; reuse is not reused. */
    public Encoder binaryEncoder(OutputStream out, Encoder reuse) {
        return new Encoder(org.apache.avro.io.EncoderFactory.get().directBinaryEncoder(out, null));
    }
}
