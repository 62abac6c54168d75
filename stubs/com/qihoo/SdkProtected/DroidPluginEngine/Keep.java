/*
 * Stands in for the virtual-app (plugin) engine's keep marker: classes the engine looks up by name
 * and that must keep their names.
 */
package com.qihoo.SdkProtected.DroidPluginEngine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface Keep {
}
