// Stand-in for Getui's one-tap login SDK: the carrier's pre-login (the SIM's masked number and
// carrier) and login (a token that vouches for the number). The number is the SIM's line-1 number
// (TelephonyManager); the carrier from the SIM operator. The token is "gy." + base64(cc:number) +
// "." + HMAC-SHA256 of that with the carrier key, which the account stand-in server checks.
package com.g.gysdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GYManager {
    /** The key carrier tokens are signed with (shared with the account stand-in server). */
    public static final String CARRIER_KEY = "stand-in-carrier-key";
    private static final long PRE_LOGIN_VALID_MS = 10 * 60 * 1000;
    private static final GYManager INSTANCE = new GYManager();

    private Context context;
    private final String gyuid = UUID.randomUUID().toString().replace("-", "");
    private long preLoginAt;
    private String preLoginNumber;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    // debug logging and the channel change nothing in this stand-in
    public void setDebug(boolean debug) {
    }

    public void setChannel(String channel) {
    }

    public void init(Context context, GyCallBack callBack) {
        this.context = context.getApplicationContext();
        callBack.onSuccess(new GYResponse(0, "{}", gyuid));
    }

    /** Whether the last pre-login is still valid. */
    public boolean isPreLoginResultValid() {
        return preLoginNumber != null && System.currentTimeMillis() - preLoginAt < PRE_LOGIN_VALID_MS;
    }

    private String operatorType() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) return null;
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008": return "1";
            case "46001": case "46006": case "46009": return "2";
            case "46003": case "46005": case "46011": return "3";
            default: return null;
        }
    }

    @SuppressWarnings("MissingPermission")
    private String lineNumber() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String n = tm == null ? null : tm.getLine1Number();
        if (n == null) return null;
        n = n.replace("+86", "").replace(" ", "");
        return TextUtils.isEmpty(n) ? null : n;
    }

    private static String mask(String n) {
        return n.length() > 7 ? n.substring(0, 3) + "****" + n.substring(n.length() - 4) : n;
    }

    /** The SIM's masked number and carrier, valid for a while. */
    public void ePreLogin(int timeoutMs, GyCallBack callBack) {
        String type = context == null ? null : operatorType();
        String number = context == null ? null : lineNumber();
        if (type == null || number == null) {
            callBack.onFailed(new GYResponse(-20101, "{\"errorCode\":-20101,\"metadata\":{\"error_data\":\"no sim\"}}", gyuid));
            return;
        }
        preLoginNumber = number;
        preLoginAt = System.currentTimeMillis();
        String msg = "{\"errorCode\":0,\"operatorType\":\"" + type + "\",\"number\":\"" + mask(number)
                + "\",\"expireTime\":" + (preLoginAt + PRE_LOGIN_VALID_MS) + "}";
        callBack.onSuccess(new GYResponse(0, msg, gyuid));
    }

    /** The carrier's token for the pre-logged-in number. */
    public void login(int timeoutMs, Object config, GyCallBack callBack) {
        if (!isPreLoginResultValid()) {
            callBack.onFailed(new GYResponse(-20200, "{\"errorCode\":-20200,\"metadata\":{\"error_data\":\"pre-login expired\"}}", gyuid));
            return;
        }
        String body = Base64.encodeToString(("86:" + preLoginNumber).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        String token = "gy." + body + "." + sign(body);
        callBack.onSuccess(new GYResponse(0, "{\"errorCode\":0,\"data\":{\"token\":\"" + token + "\"}}", gyuid));
    }

    public static String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CARRIER_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
