/*
 * Declares one XML namespace as a prefix and URI; an empty prefix makes it the default for a
 * model's unprefixed path steps.
 */
package com.pelrara.android.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target (ElementType.ANNOTATION_TYPE)
@Retention (RetentionPolicy.RUNTIME)
public @interface XmlNamespace {
	public String prefix() default "";
	public String uri();
}
