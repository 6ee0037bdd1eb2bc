/*
 * Builds one rule from its XML element: the operator of its first group element, one condition for
 * each element child of that group, and the targets taken from a separate node list whose rule
 * attribute equals this rule's name. matched starts false and is not set here.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Rule {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
											"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
											"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
											"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$
	
	public final String ruleName, operator;
	public final List<RuleTarget> targets;
	public final List<RuleCondition> conditions;
	
	public boolean matched;
	
	public Rule(Element ruleElement, NodeList targets) {
		ruleName = ruleElement.getAttribute("rulename"); //$NON-NLS-1$
		
		// Only the first group descendant is read, and it supplies the operator.
		Element groupElem = (Element) ruleElement.getElementsByTagName("group").item(0); //$NON-NLS-1$
		operator = groupElem.getAttribute("operator"); //$NON-NLS-1$
		this.targets = new ArrayList<RuleTarget>();
		conditions = new ArrayList<RuleCondition>();
		
		// Extract the conditions that make up this rule
		NodeList condNodes = groupElem.getChildNodes();
		// Text and comment nodes between conditions are skipped; each element child becomes a
		// RuleCondition, whatever its tag.
		for (int i = 0; i < condNodes.getLength(); ++i) {
			Node element = condNodes.item(i);
			if (element.getNodeType() == Node.ELEMENT_NODE) {
				conditions.add(new RuleCondition((Element)element));
			}
		}
		
		// Extract the targets for this rule
		for(int i = 0; i<targets.getLength(); ++i) {
			Node element = targets.item(i);
			if(element.getNodeType() == Node.ELEMENT_NODE) {
				Element ruleTarget = (Element)element;
				// Targets are matched by exact, case-sensitive name, so targets that name other
				// rules are skipped.
				if(this.ruleName.equals(ruleTarget.getAttribute("rule"))) //$NON-NLS-1$
					this.targets.add(new RuleTarget(ruleTarget));
			}
		}
	}
}
