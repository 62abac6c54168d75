// Stand-in for the build-time bytecode instrumentation SDK's marker annotation (no registry serves it).
package com.renvozo.asm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class for the instrumentation step (which does not run here). */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AsmAnnotation {
}
