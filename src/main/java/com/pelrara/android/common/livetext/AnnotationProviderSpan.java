package com.pelrara.android.common.livetext;

/**
 * A span whose content supplies its own annotation HTML through an {@link AnnotationProvider}.
 */
public interface AnnotationProviderSpan
{
	/**
	 * The provider of the span's annotation, or null when it has none.
	 */
	AnnotationProvider getDescriptor();
}
