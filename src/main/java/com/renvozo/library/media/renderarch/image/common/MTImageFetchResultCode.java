/*
 * Declares an empty annotation type with no elements, retention or target of its own.
 */
package com.renvozo.library.media.renderarch.image.common;

public @interface MTImageFetchResultCode {
}
