/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvozo.library.media.camera.basecamera;

public final class Placeholder {
}
