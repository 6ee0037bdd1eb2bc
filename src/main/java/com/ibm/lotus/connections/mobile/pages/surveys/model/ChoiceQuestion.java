/*
 * Models a survey question whose answer is one option out of a list parsed from an XML options
 * element, and shows the options as radio buttons. The options are read once when the object is
 * built. Each Option's selected flag is the shared state: a default value, a loaded JSON answer or
 * a button toggle sets it, and validation, createModel and evaluateCondition read it back.
 * Subclasses can change how defaults are marked by overriding markSelected, which loadOptions
 * calls right after parsing.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.ViewIds;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChoiceQuestion extends Question {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
											"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
											"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
											"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$

	private RadioGroup radioGroup;
	
	/**
	 * Options in document order, or an empty list when no options element is found.
	 */
	protected ArrayList<Option> options;
	
	public ChoiceQuestion(Element elem) {
		super(elem);
		loadOptions(elem);
		// Seeds a zero count for every option value, so tallies from recordAnswer start from known
		// keys; options with the same value share one entry.
		answerCounts = new HashMap<String, Integer>(options.size());
		for (Option opt: options) {
			answerCounts.put(opt.value, 0);
		}
	}
	
	public ChoiceQuestion(Element question, Element top) {
		super(question, top);
		loadOptions(question);
	}
	
	protected void loadOptions(Element question) {
		Element elem = findChildElement(question, "options"); //$NON-NLS-1$
		options = elem != null?
				parseOptions(elem.getChildNodes()):
				new ArrayList<Option>(0);
		// defaultValue is only set by the two-element constructor, so on the single-element path
		// nothing is marked here.
		markSelected(options, defaultValue);
	}
	
	/**
	 * Marks every option whose value equals the default; an empty or null default leaves all
	 * options unselected.
	 */
	protected void markSelected(List<Option> options, String defaultValue) {
		if (!TextUtils.isEmpty(defaultValue)) {
			for (Option opt: options) {
				if (opt.value.equals(defaultValue)) {
					opt.selected = true;
				}
			}
		}
	}
	
	@Override
	public String getValidationError(Context context) {
		// A required question passes as soon as any option is selected, otherwise it returns the
		// localized required message; an optional question always passes.
		if (required) {
			for (Option opt: options) {
				if (opt.selected) {
					return null;
				}
			}
			return context.getString(R.string.survey_question_required);
		} 
		return null;
	}
	
	@Override
	public void renderInput(Context context, ViewGroup layout) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with the parent as root attaches the group layout to the parent and returns
		// the parent, so the radio group is then looked up inside it.
		layout = (ViewGroup) inflater.inflate(R.layout.survey_include_radiogroup, layout).findViewById(R.id.radio_group);
		radioGroup = (RadioGroup) layout;

		for (Option option: options) {
			RadioButton buttonView = (RadioButton) inflater.inflate(R.layout.survey_include_radiobutton, null);
			buttonView.setText(option.text);
			buttonView.setTag(option);
			// RadioGroup tracks its checked child by view id, so each button needs its own id.
			buttonView.setId(ViewIds.generateId());
			buttonView.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton button, boolean checked) {
							Option opt = (Option) button.getTag();
							opt.selected = checked;
							// Notifies the listener after the option flag changes; when the group
							// unchecks the previously checked button, this also runs for that
							// button and clears its option.
							getUrl();
						}
					});
			radioGroup.addView(buttonView);
			// Checking only after the button has joined the group lets RadioGroup uncheck any
			// earlier button; checking a preselected option here also fires the listener above.
			buttonView.setChecked(option.selected);
		}
		
	}
	
	private ArrayList<Option> parseOptions(NodeList children) {
		ArrayList<Option> result = new ArrayList<Option>();
		// i walks all child nodes while index counts only elements, so text nodes between option
		// elements leave no gaps: text, option, text, option gives indices 0 and 1.
		for (int i = 0, index = 0; i < children.getLength(); ++i) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) children.item(i);
				// The label is the element text and the stored value comes from its value
				// attribute, which reads as empty when the attribute is absent.
				result.add(new Option(elem.getTextContent(), elem.getAttribute("value"), index, false)); //$NON-NLS-1$
				++index;
			}
		}
		return result;
	}
	
	public void setAnswer(JSONObject object) {
		String answer = (String) extractAnswer(object);
		// An empty or missing answer leaves the current selection as it is; otherwise exactly the
		// options whose value equals the answer are selected.
		if (!TextUtils.isEmpty(answer) && (options != null)) {
			for (Option option: options) {
				option.selected = option.value.equals(answer);
			}
		}
	}
	
	public JSONObject createModel() {
		JSONObject result = null;
		
		String chosen = getSelectedValue();
		// With nothing selected the method returns a null model rather than an object without an
		// answer.
		if(TextUtils.isEmpty(chosen))
			return null;
		
		try {
			result = getParentUri();
			result.put("answer", chosen);
		} catch (JSONException e) {
			AppLogger.logFineThrowable(e);
			result = null;
		}
		
		return result;
	}
	
	private String getSelectedValue() {
		// Returns the first selected option's value, or null when none is selected.
		String result = null;
		for(Option option: options)
			if(option.selected) {
				result = option.value;
				break;
			}
		return result;
	}
	
	/**
	 * Compares the selected value with the first operand only; with no selection both operators
	 * yield false, and an unknown operator is logged and yields false.
	 */
	public boolean evaluateCondition(RuleCondition condition) {
		boolean ans = false;
		String answer = findSelectedValue();
		
		if(!TextUtils.isEmpty(answer))
			switch (condition.operator) {
				case "equals":
					ans = answer.equals(condition.operands.get(0));
					break;
				case "notEquals":
					ans = answer.equals(condition.operands.get(0)) ? false : true;
					break;
				default:
					AppLogger.logFiner("Rule for single select condition unknown: " + condition.operator);
			}
		
		return ans;
	}
	
	private String findSelectedValue() {
		String result = null;
		if(options != null)
			for(Option option: options) {
				if(option.selected) {
					result = option.value;
					break;
				}
			}
		return result;
	}
	
	/**
	 * Holds the selection state for one option; text is what is shown on screen, and value is what
	 * defaults, single-choice answers and conditions compare against.
	 */
	protected static class Option {
		final String text;
		
		final String value;
		
		final int index;
		
		boolean selected;
		
		public Option(String text, String val, int index, boolean checked) {
			this.text = text;
			value = val;
			this.index = index;
			selected = checked;
		}
	}
}
