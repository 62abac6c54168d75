package com.renvozo.library.account.open;

/**
 * The host's privacy-agreement state.
 */
public interface OnPrivacyStateListener {
    boolean isAgreed();

    void recheckAgreement();
}
