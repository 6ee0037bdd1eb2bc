/*
 * Parses one rule target element into a target field name, the part of the target attribute after
 * its first dot, and a negate flag.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import com.ibm.lotus.connections.mobile.pages.surveys.SurveyUtils;

import org.w3c.dom.Element;

public class RuleTarget {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
											"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
											"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
											"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$
	
	public final String target;
	
	public final String targetField;
	
	public final boolean negate;
	
	public RuleTarget(Element ruleTarget) {
		target = SurveyUtils.extractFieldName(ruleTarget.getAttribute("target")); //$NON-NLS-1$
		final String fullTarget = ruleTarget.getAttribute("target"); //$NON-NLS-1$
		// Takes the text after the first dot, or the whole attribute when it has no dot: "a.b"
		// gives "b".
		targetField = fullTarget.substring(fullTarget.indexOf(".") + 1);
		negate = Boolean.parseBoolean(ruleTarget.getAttribute("negate")); //$NON-NLS-1$
	}
}
