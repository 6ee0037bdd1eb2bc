package com.pelrara.android.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use to bind an XML path to a model property/method
 */
@Target (ElementType.METHOD)
@Retention (RetentionPolicy.RUNTIME)
public @interface XmlBind {
	// The default empty path binds the method to the text of the class's own element.
	public String[] paths() default "";
	// The single-value form, @XmlBind("path"); when given it is used instead of paths.
	public String[] value() default {};
	// A single element name, bound like a one-step path; used instead of paths when given.
	public String name() default "";
}
