// Stand-in for the maker's native secret library's encoder (com.renvozo.secret.MtSecret, a native .so not served):
// encodes a text for transport, here as Base64 of its UTF-8 bytes (URL-safe alphabet when urlSafe). Nothing here
// decodes anything.
package com.renvozo.secret;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class MtSecret {
    private MtSecret() {
    }

    public static String ToolMtEncode(String text, boolean urlSafe) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return urlSafe ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
                : Base64.getEncoder().encodeToString(bytes);
    }
}
