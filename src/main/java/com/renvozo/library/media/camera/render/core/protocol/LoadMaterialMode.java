/*
 * Marks int values that name a material-loading mode; its SOURCE retention means it is dropped at
 * compile time and checks nothing at run time.
 */
package com.renvozo.library.media.camera.render.core.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoadMaterialMode {
}
