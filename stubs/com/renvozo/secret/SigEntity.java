// Stand-in for the maker's native request-signing library (com.renvozo.secret, not served):
// the signature of a request's values, made here as HMAC-SHA256 with the client secret.
package com.renvozo.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SigEntity {
    public String sig;
    public String sigVersion;
    public String sigTime;

    /** Signs the path and values (in order) at the given time with the key. */
    public static SigEntity generatorSig(String path, String[] values, String key, long timeMillis) {
        try {
            StringBuilder sb = new StringBuilder(path == null ? "" : path);
            if (values != null) {
                for (String v : values) {
                    sb.append(v == null ? "" : v);
                }
            }
            SigEntity entity = new SigEntity();
            entity.sigTime = String.valueOf(timeMillis);
            sb.append(entity.sigTime);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null || key.isEmpty() ? "-" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b));
            }
            entity.sig = hex.toString();
            entity.sigVersion = "1.3";
            return entity;
        } catch (Exception e) {
            return null;
        }
    }
}
