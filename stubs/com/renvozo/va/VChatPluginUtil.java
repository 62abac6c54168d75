// Stand-in for the virtual-app (plugin) engine's entry, which hosts the chat app (the "platform") inside this app; the
// engine itself can't be had here. It keeps which platform is chosen (WeChat unless set) and answers for it.
package com.renvozo.va;

public final class VChatPluginUtil {

    /** A chat app the engine can host. */
    public enum VChatPlatform {
        WEIXIN(1, "com.tencent.mm"),
        WHATSAPP(2, "com.whatsapp");

        private final int platformId;
        private final String packageName;

        VChatPlatform(int platformId, String packageName) {
            this.platformId = platformId;
            this.packageName = packageName;
        }

        public int getPlatformId() {
            return platformId;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /** The hosted chat app as the engine runs it. */
    public static final class ChatContext {
        private final VChatPlatform platform;

        ChatContext(VChatPlatform platform) {
            this.platform = platform;
        }

        public String getPackageName() {
            return platform.getPackageName();
        }
    }

    private static volatile VChatPlatform platform = VChatPlatform.WEIXIN;

    private VChatPluginUtil() {
    }

    public static VChatPlatform getVchatPlatform() {
        return platform;
    }

    public static void setVchatPlatform(VChatPlatform chosen) {
        if (chosen != null) {
            platform = chosen;
        }
    }

    public static ChatContext getChatContext() {
        return new ChatContext(platform);
    }
}
