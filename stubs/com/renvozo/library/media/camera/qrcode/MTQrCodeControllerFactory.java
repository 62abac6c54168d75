// Stand-in for the QR code detection module (its decoder is an outside native engine): it makes no
// controller, so the hub runs without QR detection.
package com.renvozo.library.media.camera.qrcode;

import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;
import com.renvozo.library.media.renderarch.config.MTQrCoderConfiguration;

public class MTQrCodeControllerFactory extends BaseControllerFactory {
    private final MTQrCoderConfiguration configuration;

    public MTQrCodeControllerFactory(MTQrCoderConfiguration configuration) {
        this.configuration = configuration;
    }

    public MTQrCoderConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected BaseController createController() {
        return null;
    }
}
