package com.renvozo.media.tools.utils.system;

/** Settings of the device that the media tools follow. */
public final class SystemUtils {

	/**
	 * Set where the device's decoder already puts out frames upright: the editors then draw them
	 * as they come, without turning them by the file's rotation.
	 */
	public static boolean ignoreRotation = false;

	private SystemUtils() {
	}
}
