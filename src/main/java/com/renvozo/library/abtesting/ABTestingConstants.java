package com.renvozo.library.abtesting;

/**
 * Modes of the A/B SDK.
 */
public final class ABTestingConstants {
    private ABTestingConstants() {
    }

    /** How init loads the stored codes: on the calling thread, or in the background with or without waiting. */
    public enum INIT_MODES {
        BLOCK_IN_MAIN, BLOCK_IN_BG, NON_BLOCK
    }

    /** The platform type sent with the codes request (p_type). */
    public enum ENV_P_TYPE {
        DEFAULT(0), MAIN_PROCESS(1), SUB_PROCESS(2);

        public final int code;

        ENV_P_TYPE(int code) {
            this.code = code;
        }
    }
}
