/*
 * Marker annotation with no members, kept in source only.
 */
package com.renvozo.library.media.renderarch.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MTHubType {
}
