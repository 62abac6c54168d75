package com.renvozo.library.media.renderarch.config;

/**
 * Preview parameters of an AR (ARCore) camera source.
 */
public class MTArCoreConfigPreviewParams extends MTConfigPreviewParams {
}
