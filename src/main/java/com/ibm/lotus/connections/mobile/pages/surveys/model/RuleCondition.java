/*
 * Holds one rule condition: an operator, a negate flag, a source field name and the operand
 * strings it compares against. The element constructor parses these from XML and strips prefixes
 * from the operands. The second constructor builds a condition directly from given values.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import com.ibm.lotus.connections.mobile.pages.surveys.SurveyUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleCondition {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
											"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
											"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
											"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$
	
	public final String operator;
	
	public final boolean negate;
	
	public final String source;
	
	public final List<String> operands;
	
	public boolean hasPersonField;
	
	public RuleCondition(Element condition) {
		operator = condition.getAttribute("operator"); //$NON-NLS-1$
		negate = Boolean.parseBoolean(condition.getAttribute("negate")); //$NON-NLS-1$
		source = SurveyUtils.extractFieldName(condition.getAttribute("source")); //$NON-NLS-1$
		operands = new ArrayList<String>();
		// Collects every operand descendant of every operands descendant in document order, so
		// several operands groups are flattened into one list.
		NodeList operandNodes = condition.getElementsByTagName("operands"); //$NON-NLS-1$
		for (int i = 0; i < operandNodes.getLength(); i++) {
			Node operandElemNode = operandNodes.item(i);
			if (operandElemNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList operandList = ((Element)operandElemNode).getElementsByTagName("operand"); //$NON-NLS-1$
				for (int o = 0; o < operandList.getLength(); ++o) {
					String operandText = operandList.item(o).getTextContent();
					
					// If the operand is the uid of a person field we keep the prefixed version
					if (operandText.startsWith("field:P_")) {
						hasPersonField = true;
					} else {
						// Keeps the text after the first colon, or the whole text when there is no
						// colon: "field:abc" becomes "abc".
						operandText = operandText.substring(operandText.indexOf(":") + 1); //$NON-NLS-1$
					}
					operands.add(operandText);
				}
			}
		}
	}
	
	public RuleCondition(String operator, Boolean negate, String sourceQuestion, ArrayList<String> operation) {
		this.operator = operator;
		this.negate = negate;
		source = sourceQuestion;
		// The given list itself is kept, not a copy, so later changes to it show in operands.
		operands = operation;
	}
}
