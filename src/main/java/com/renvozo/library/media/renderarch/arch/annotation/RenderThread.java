/*
 * Source-only thread marker; the compiler drops it, so no check happens.
 */
package com.renvozo.library.media.renderarch.arch.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RenderThread {
}
