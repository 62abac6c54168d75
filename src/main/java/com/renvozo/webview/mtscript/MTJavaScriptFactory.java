/*
 * Builds `javascript:` strings that a WebView runs to talk with page scripts through the MTJs
 * bridge object. getBridgeScript installs MTJs on window. The other builders call into it:
 * postMessage answers a numbered or named handler, and dispatchEvent fires '_init_',
 * '_getCameraData_' or '_onResume_'. The image helpers read the image size, may scale the image
 * and save it again or Base64-encode it, then wrap the size and path or data in those calls. The
 * init builders gather app, device and config values into one map that Gson serializes, and a
 * later put wins over an earlier one with the same key.
 */
package com.renvozo.webview.mtscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.io.ContentResolverUtils;
import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.Base64Util;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript构造工厂
 */
public class MTJavaScriptFactory {
    public static String getClearBodyJs() {
        return "javascript:document.body.innerHTML=\"\";";
    }

    /**
     * Posts {"img": base64} to handler jsFn. The image's pixel count decides the path. At
     * 1600x1200 the count is 1920000, which is not above the limit, so the file bytes are encoded
     * as they are. At 2000x1500 the count is 3000000, so the bitmap is loaded through
     * loadScaledBitmap(1600, 1200) and encoded again as JPEG at quality 100 before Base64.
     */
    public static String createImageDataJs(String jsFn, String imagePath) throws Exception {
        int[] imageSize = BitmapUtils.getBitmapSize(imagePath);
        String url;
        if (imageSize[0] * imageSize[1] > 1920000) {
            Bitmap bitmap = BitmapUtils.loadScaledBitmap(imagePath, 1600, 1200);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();
            url = "{\"img\":\"" + Base64Util.encodeBytes(data) + "\"}";
        } else {
            url = "{\"img\":\"" + Base64Util.encodeFile(imagePath) + "\"}";
        }
        return createPostMessageJs(jsFn, url);
    }

    /**
     * Returns two scripts for one camera result: result[0] fires the '_getCameraData_' event and
     * result[1] posts the same params to jsFn. If only jsWidth is positive, the width ratio is
     * used, and if only jsHeight is positive, the height ratio is used. If both are positive, the
     * longer side decides; for example 4000x3000 with 800 and 600 gives 800/4000 = 0.2. If neither
     * is positive, the scale stays 1.
     */
    public static String[] createCameraDataJs(Context context, String jsFn, Uri data, int jsWidth, int jsHeight) {
        // Holds -1 for each side when the URI is null, which makes any computed ratio negative.
        int[] imageSize = getImageSize(context, data);
        float scale;
        if (jsWidth > 0 && jsHeight == 0) {
            scale = jsWidth / (float) imageSize[0];
        } else if (jsHeight > 0 && jsWidth == 0) {
            scale = jsHeight / (float) imageSize[1];
        } else if (jsHeight > 0 && jsWidth > 0) {
            if (imageSize[0] >= imageSize[1]) {
                scale = jsWidth / (float) imageSize[0];
            } else {
                scale = jsHeight / (float) imageSize[1];
            }
        } else {
            scale = 1;
        }
        String result[] = new String[2];

        Utils.logDebug("MTJavaScriptFactory", "scale image from " + imageSize[0] + "x" + imageSize[1]);
        try {
            Bitmap bitmap = BitmapUtils.decodeStream(context.getContentResolver().openInputStream(data));
            // A scale of 1 or 0 keeps the decoded bitmap. Otherwise the scaled copy replaces it,
            // and the reported width and height come from the copy.
            if (scale != 1 && scale != 0) {
                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, scale, true);
                imageSize[0] = scaledBitmap.getWidth();
                imageSize[1] = scaledBitmap.getHeight();
                // The original is freed as soon as the copy exists. From here on, bitmap refers to
                // the copy, which is freed after saving.
                bitmap.recycle();

                bitmap = scaledBitmap;
            }
            File file = null;
            // The file name is fixed, so each call overwrites the previous result. The external
            // cache directory is used only when write permission is held, and the internal files
            // directory otherwise.
            if (Utils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                file = new File(context.getExternalCacheDir(), "createImageInfoJsString" + ".jpg");
            } else {
                file = new File(context.getFilesDir(), "createImageInfoJsString" + ".jpg");
            }
            String filePath = file.getPath();
            BitmapUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
            // This is a JS array literal with unquoted keys and a single-quoted path, not strict
            // JSON.
            String params = "[{width:" + imageSize[0] + ",height:" + imageSize[1] + ",img:'" + filePath + "'}]";
            result[0] = "javascript:MTJs.dispatchEvent('_getCameraData_'," + params + ");";
            result[1] = createPostMessageJs(jsFn, params);
        } catch (FileNotFoundException e) {
            String params = "[{width:" + imageSize[0] + ",height:" + imageSize[1] + ",img:"
                    + GsonHelper.getGson().toJson(String.valueOf(ContentResolverUtils.getPathFromUri(context, data))) + "}]";
            result[0] = "javascript:MTJs.dispatchEvent('_getCameraData_'," + params + ");";
            result[1] = createPostMessageJs(jsFn, params);
        }
        return result;
    }

    /**
     * Uses the same scale rules as createCameraDataJs, but reads a file path. A scaled copy is
     * saved beside the original with "_WxH" appended, so /a/b.jpg at 800x600 becomes
     * /a/b.jpg_800x600, and that new path is reported. When scaleBitmap returns null, the original
     * path and size are reported.
     */
    public static String[] createScaledImageJs(String jsFn, String imagePath, int jsWidth, int jsHeight) {
        int[] size = BitmapUtils.getBitmapSize(imagePath);
        float scale = 1;
        if (jsWidth > 0 && jsHeight == 0) {
            scale = jsWidth / (float) size[0];
        } else if (jsHeight > 0 && jsWidth == 0) {
            scale = jsHeight / (float) size[1];
        } else if (jsHeight > 0 && jsWidth > 0) {
            if (size[0] >= size[1]) {
                scale = jsWidth / (float) size[0];
            } else {
                scale = jsHeight / (float) size[1];
            }
        }
        if (scale != 1) {
            Bitmap bitmap = BitmapUtils.loadBitmap(imagePath);
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, scale, true);
            if (scaledBitmap != null) {
                Utils.logDebug("MTJavaScriptFactory", "scale image from " + size[0] + "x" + size[1]);
                size[0] = scaledBitmap.getWidth();
                size[1] = scaledBitmap.getHeight();
                String sizeText = size[0] + "x" + size[1];
                imagePath = imagePath + "_" + sizeText;
                BitmapUtils.saveBitmap(scaledBitmap, imagePath, Bitmap.CompressFormat.JPEG);
                scaledBitmap.recycle();
                Utils.logDebug("MTJavaScriptFactory", "scale image to " + sizeText);
            }
        }
        String result[] = new String[2];
        String params = "[{width:" + size[0] + ",height:" + size[1] + ",img:'" + imagePath + "'}]";
        result[0] = "javascript:MTJs.dispatchEvent('_getCameraData_'," + params + ");";
        result[1] = createPostMessageJs(jsFn, params);
        return result;
    }

    /**
     * The Object-valued init params and extra data take priority: if either is set,
     * buildInitJsWithExtraData is used. Otherwise the String-valued deprecated getters feed
     * buildInitJs.
     */
    public static String getInitJs(CommonWebView view) {
        Map<String, Object> extraJsInitParams = view.getNewExtraJsInitParams();
        if ((extraJsInitParams != null && !extraJsInitParams.isEmpty()) || view.getNewExtraData() != null) {
            return buildInitJsWithExtraData(view, view.getNewExtraData(), extraJsInitParams, view.getWebLanguage());
        }
        @SuppressWarnings("deprecation") Map<String, String> stringInitParams = view.getExtraJsInitParams();
        @SuppressWarnings("deprecation") String extraData = view.getExtraData();
        return buildInitJs(view, extraData, stringInitParams, view.getWebLanguage());
    }

    /**
     * Put order decides precedence. First come the fixed fields, then the caller's params, then
     * "data", then the config string params, then the config object params. Each later key
     * overwrites an earlier one, so a config key such as "platform" beats both the fixed value and
     * the caller's value. String values go through parseJsValue, so "3" is emitted as the number 3
     * and "{...}" as a nested object.
     */
    @SuppressWarnings("deprecation")
    public static String buildInitJs(CommonWebView view, String extraData, Map<String, String> extraJsInitParams,
            String webLanguage) {
        long time = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("appVersion", AppUtils.getAppVersionName());

        // In basic mode the device, memory and language fields are left out.
        if (!CommonWebView.isBasicMode()) {
            int totalMem = MTCommandWebH5Utils.getTotalMemoryMb();
            params.put("width", MTCommandWebH5Utils.getMemoryRatio());
            params.put("device", DeviceUtils.getDeviceModel());
            params.put("ram", totalMem);
            params.put("lowMachine", MTCommandWebH5Utils.isLowMemory(totalMem));
            params.put("language", webLanguage);
        }

        params.put("istest", CommonWebView.getIsForTest() ? 1 : 0);
        params.put("platform", 2);
        // The view's own soft id is used when a view is given, and the global one otherwise.
        params.put("softid", view == null ? CommonWebView.getSoftId() : view.getCurrentSoftId());
        params.put("h5debug", CommonWebView.getIsForDeveloper());

        if (extraJsInitParams != null && extraJsInitParams.size() > 0) {
            for (Map.Entry<String, String> entry : extraJsInitParams.entrySet()) {
                params.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }
        // "data" is added only for non-empty text, so an empty extraData sends no key at all.
        if (!TextUtils.isEmpty(extraData)) {
            params.put("data", parseJsValue(extraData));
        }
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        HashMap<String, String> stringExtra = webH5Config.getExtraStringParams();
        if (stringExtra != null && stringExtra.size() > 0) {
            for (Map.Entry<String, String> entry : stringExtra.entrySet()) {
                params.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }
        HashMap<String, Object> extra = webH5Config.getExtraParams();
        if (extra != null) {
            params.putAll(extra);
        }

        // Gson writes the JsonObject and JsonArray values from parseJsValue as nested JSON rather
        // than as quoted strings.
        String data = GsonHelper.getGson().toJson(params);
        String jsContent = "javascript:MTJs.dispatchEvent('_init_', " + data + ");";
        Utils.logDebug("CommonWebView", "duration " + (System.currentTimeMillis() - time));
        return jsContent;
    }

    /**
     * Sends the same fields as buildInitJs, but the extra data and init params are Objects put
     * without parsing, and "data" is put unconditionally. "data" is put before the init params
     * here, so an init param named "data" replaces extraData.
     */
    public static String buildInitJsWithExtraData(CommonWebView view, Object extraData,
            Map<String, Object> extraJsInitParams, String webLanguage) {
        Map<String, Object> params = new HashMap<>();
        params.put("appVersion", AppUtils.getAppVersionName());

        if (!CommonWebView.isBasicMode()) {
            int totalMem = MTCommandWebH5Utils.getTotalMemoryMb();
            params.put("width", MTCommandWebH5Utils.getMemoryRatio());
            params.put("device", DeviceUtils.getDeviceModel());
            params.put("ram", totalMem);
            params.put("lowMachine", MTCommandWebH5Utils.isLowMemory(totalMem));
            params.put("language", webLanguage);
        }

        params.put("istest", CommonWebView.getIsForTest() ? 1 : 0);
        params.put("platform", 2);
        params.put("softid", view == null ? CommonWebView.getSoftId() : view.getCurrentSoftId());
        params.put("h5debug", CommonWebView.getIsForDeveloper());
        params.put("data", extraData);

        if (extraJsInitParams != null && extraJsInitParams.size() > 0) {
            params.putAll(extraJsInitParams);
        }

        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        HashMap<String, String> stringExtra = webH5Config.getExtraStringParams();
        if (stringExtra != null && stringExtra.size() > 0) {
            for (Map.Entry<String, String> entry : stringExtra.entrySet()) {
                params.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }
        HashMap<String, Object> extra = webH5Config.getExtraParams();
        if (extra != null) {
            params.putAll(extra);
        }

        String data = GsonHelper.getGson().toJson(params);
        return "javascript:MTJs.dispatchEvent('_init_', " + data + ");";
    }

    public static String getBridgeScript() {
        return "javascript:" +
                "!function(a,b){" +
                "function c(a){var b=Object.keys(a);if(1!=b.length)throw new Error(\"scheme can only have one key\");var c=b[0];if(!c)throw new Error(\"invalid scheme name\");var d=a[c];if(!y(d))throw new Error(\"scheme value not string\");return c+\"://\"+d}function d(a,b,d){b=b?d?g(JSON.stringify(b)):JSON.stringify(b):\"\",a=z(a)?c(a):\"mtcommand://\"+a;var f=a+(b?\"?\"+b:\"\"),h=e(f,b);return a+=\"?handler=\"+h,{scheme:a,cmd:f,params:b,handler:h,unbind:function(){}}}function e(a,b){var c=H[a];return c||(c=E++),H[a]=c,H[\"__\"+c]=b,c}function f(a){return\"MTJsWebviewConnect\"+a}function g(a){try{a=decodeURIComponent(a)}catch(b){}return a}function h(a){return a&&y(a)&&(a=encodeURIComponent(g(a))),a}function i(b,c){j(b);var d=f(b);c&&(G[d]=c,a.addEventListener(d,c,!1))}function j(b){var c=f(b),d=G[c];d&&(delete G[c],a.removeEventListener(c,d,!1))}function k(a,b,c,e){e=e||{};var f=void 0==e.once||e.once,g=void 0==e.decode||e.decode,h=d(a,b,g);return A(c)&&(i(h.handler,function(a){var b=a.data;f&&j(b.handler),c.call(MTJs,b)}),h.unbind=function(){if(!f)return j(h.handler),!0}),n(h.scheme),h}function l(a){var b=f(a.handler);return m(b,a),this}function m(c,d){var e=F[c];return e||(A(b.CustomEvent)?e=new b.CustomEvent(c,{bubbles:!0,cancelable:!0}):A(b.createEvent)&&(e=b.createEvent(\"Event\"),e.initEvent(c,!0,!0)),F[c]=e),d&&e&&(e.data=d),e?a.dispatchEvent(e):alert(\"MTJs Error: dispatchEvent\"),this}function n(a){return setTimeout(function(){var c=b.createElement(\"iframe\");c.src=a,c.style.display=\"none\",b.body.appendChild(c),setTimeout(function(){c.parentNode.removeChild(c)},300)},0),this}function o(a){if(!a)return\"\";a=\"__\"+a;var b;return b=H[a]?H[a]:\"\"}function p(a){if(!z(a))return this;var b={img_url:\"image\",content:\"description\",url:\"link\"};return Object.keys(b).forEach(function(c){if(a[c]){var d=a[c];delete a[c],a[b[c]]=d}}),K=a,this}function q(a){if(L)return L;var c=200,d=200,e=10;return z(a)&&(a.width&&(c=parseInt(a.width,10)||c),a.height&&(d=parseInt(a.height,10)||d),a[\"byte\"]&&(e=parseInt(a[\"byte\"],10)||e)),L={title:K.title||r(\"title\")||b.title,image:K.image||r(\"image\")||s(c,d),description:K.description||r(\"description\")||t(e),link:K.link||r(\"link\")||location.href}}function r(a){var c=b.querySelector('meta[property=\"og:'+a+'\"]');return c?c.getAttribute(\"content\")||\"\":\"\"}function s(a,c){var d=b.querySelectorAll(\"img\");if(d.length)for(var e=0,f=d.length;e<f;e++){var g=d[e],h=g.width,i=g.height;if(h>=a&&i>=c)return g.src}return\"\"}function t(a){var c=b.querySelector('meta[name=\"description\"]');if(c)return c.getAttribute(\"content\")||\"\";for(var d=\"h1,h2,h3,h4,h5,p\".split(\",\"),e=0,f=d.length;e<f;e++){var g=b.querySelectorAll(d[e]);if(g.length)for(var h=0,i=g.length;h<i;h++){var j=g[h],k=j.innerText;if(B(k)>=a)return k}}return\"\"}function u(a){var b={},c=\"sharePageInfo\",d=q(a);for(var e in d)d.hasOwnProperty(e)&&(K[e]?b[e]=encodeURIComponent(g(K[e])):b[e]=encodeURIComponent(d[e]));return A(K.success)?k(c,b,function(a){K.success(a)}):k(c,b),this}function v(b){return a.postImageData=function(){return M?b:void androidPostImageData.saveShareImage(b)},this}function w(b){return M?(a.postImageData=function(){return b},k(\"postImageData\")):(androidresult.saveToClient(b),this)}function x(a,b,c,d,e){return a?(b=b||\"&\",c=c||\"=\",z(a)?Object.keys(a).map(function(b){return!d&&e&&Array.isArray(a[b])&&(a[b]=a[b].map(function(a){return JSON.stringify(a)}).join(\",\")),d?b+c+h(\"\"+(z(a[b])||Array.isArray(a[b])?JSON.stringify(a[b]):a[b])):b+c+h(\"\"+(z(a[b])?JSON.stringify(a[b]):a[b]))}).join(b):a):\"\"}function y(a){return\"string\"==typeof a}function z(a){return\"[object Object]\"==Object.prototype.toString.call(a)}function A(a){return\"function\"==typeof a}function B(a){a=a.toString().trim();for(var b=0,c=0,d=a.length;c<d;c++)b+=a.charCodeAt(c)>0&&a.charCodeAt(c)<128?1:2;return Math.ceil(b/2)}function C(b,c){switch(b){case\"back\":P.needControlBack=!0;break;case\"close\":P.needControlClose=!0;break;default:return!1}var d=\"_mtjs_webview_\"+b+\"_\";a.addEventListener(d,c,!1)}var D=580,E=1,F={},G={},H={},I=!1,J=!1,K={},L=null,M=/(iPhone|iPad|iPod|iOS)/gi.test(navigator.userAgent),N=a.androidPostImageData;N=z(N)?N:{},N.saveShareImage=function(a){return prompt(\"MTJs:saveShareImage\",a)},a.androidPostImageData=N;var O=a.androidresult;O=z(O)?O:{},O.saveToClient=function(a){return prompt(\"MTJs:saveToClient\",a)},a.androidresult=O;var P={v:D,nativeCall:k,postMessage:l,dispatchEvent:m,send:n,getParams:o,onSharePageInfo:p,getSharePageInfo:q,callSharePageInfo:u,saveShareImage:v,saveToClient:w,stringify:x,isString:y,isObject:z,isFn:A,getByte:B,needControlBack:I,needControlClose:J,setNeedControl:C};a.MTJs=P,a.WebviewJsBridge=P,a.MPJs=P,[\"Webview\",\"Meipai\"].forEach(function(a,b){P.dispatchEvent(a+\"JsBridgeReady\")})}(window,document);";
    }

    /**
     * Posts {code: code} to the handler, for example code 0 to handler 5.
     */
    public static String createPostCodeJs(String jsFn, int code) {
        return "javascript:MTJs.postMessage({handler: " + toJsHandler(jsFn) + ", data: { code:" + code + "}});";
    }

    /**
     * 将 handler 转换为 javascript 字面量：数字原样保留，其它值按字符串转义
     */
    static String toJsHandler(String jsFn) {
        // A digit-only handler stays a bare number, so "12" becomes 12 and matches the numeric ids
        // the bridge assigns. Any other value becomes a Gson string literal, so cb becomes "cb"
        // and null becomes null.
        if (jsFn != null && jsFn.matches("\\d+")) {
            return jsFn;
        }
        return GsonHelper.getGson().toJson(jsFn);
    }

    /**
     * 生成向指定 handler 回传数据的 javascript 脚本，数据为空时回传空字符串
     */
    public static String createPostMessageJs(String js_fn, String data) {
        // data is inserted as raw script text, so the caller must pass a valid JS expression. Null
        // or empty text is sent as ''.
        return "javascript:MTJs.postMessage({handler: " + toJsHandler(js_fn) + ", data: " + (TextUtils.isEmpty(data) ? " '' " : data)
                + "});";
    }

    /**
     * 检查页面中是否缺少注入的 MTJs
     */
    public static String getBridgeMissingCheckJs() {
        // Has no `javascript:` prefix, unlike the URL builders. It evaluates to true when the
        // bridge is not installed.
        return "window.MTJs === undefined";
    }

    /**
     * onResume 时通知 JS
     */
    public static String getOnResumeJs() {
        // Also has no `javascript:` prefix; it is a bare expression that fires '_onResume_'.
        return "MTJs.dispatchEvent('_onResume_');";
    }

    /**
     * 获取图片的宽高，无法获取时为 -1
     */
    public static int[] getImageSize(Context context, Uri data) {
        // -1 is kept only when data is null. Otherwise both sides are copied from options, whether
        // or not decoding ran.
        int[] size = new int[2];
        Arrays.fill(size, -1);
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(data);
                BitmapFactory.decodeStream(is, null, options);
            } catch (FileNotFoundException e) {
                Utils.logError("CommonWebView",e.toString(),e);
            } finally {
                // Closes the stream in every case, including when opening it failed and is is
                // still null.
                StreamUtils.closeQuietly(is);
            }
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    /**
     * Turns text into a typed value. Null or empty gives "". {..} becomes a JsonObject and [..] a
     * JsonArray, and if parsing fails the original text is kept, so "{bad}" stays a string. 'abc'
     * or "abc" gives abc without the quotes. true and false become Booleans. Anything else is
     * tried as a Long, then as a Double, and stays text if both fail.
     */
    public static Object parseJsValue(String value) {
        Object result = value;
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            if (value.startsWith("{") && value.endsWith("}")) {
                try {
                    JsonParser parser = new JsonParser();
                    result = parser.parse(value).getAsJsonObject();
                } catch (Exception ignore) {
                }
            } else if (value.startsWith("[") && value.endsWith("]")) {
                try {
                    JsonParser parser = new JsonParser();
                    result = parser.parse(value).getAsJsonArray();
                } catch (Exception ignore) {
                }
            } else if (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\"")) {
                result = value.substring(1, value.length() - 1);
            } else if ("true".equals(value)) {
                result = true;
            } else if ("false".equals(value)) {
                result = false;
            } else {
                try {
                    // Long is tried first so whole numbers stay integral: "42" gives 42L. "1.5"
                    // and "1e3" fail as Long and become the Doubles 1.5 and 1000.0.
                    result = Long.parseLong(value);
                } catch (Exception ignore) {
                    try {
                        result = Double.parseDouble(value);
                    } catch (Exception e) {
                        // is a string
                    }
                }
            }
        }
        return result;
    }
}
