/*
 * Class annotation listing the namespaces a model's binding paths may use. Entries from both
 * members are combined, superclass declarations are read first, and a subclass may remap a prefix.
 */
package com.pelrara.android.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
public @interface XmlNamespaces {
	public XmlNamespace[] namespaces() default {};
	// The single-value form, @XmlNamespaces({...}); read together with namespaces.
	public XmlNamespace[] value() default {};
}
