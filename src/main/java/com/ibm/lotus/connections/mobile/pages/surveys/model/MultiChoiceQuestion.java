/*
 * Extends the single-choice question so that several options can be selected at once, shown as
 * independent check boxes. Multiple values travel as one string joined by the separator "__#__";
 * defaults, saved answers, recorded tallies and rule operands are all split on it. The selection
 * bounds read from the options element are enforced only in validation, not while boxes are being
 * toggled.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class MultiChoiceQuestion extends ChoiceQuestion {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
	"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
	"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
	"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$
	
	/**
	 * The bounds default to no limit; only the two-element constructor replaces them, using
	 * selectNumMin and selectNumMax.
	 */
	private int minSelections = 0;
	private int maxSelections = Integer.MAX_VALUE;
	
	private List<CheckBox> checkBoxes;
	
	public MultiChoiceQuestion(Element elem) {
		super(elem);
	}
	
	public MultiChoiceQuestion(Element question, Element top) {
		super(question, top);
		// The first options descendant holds the selection bounds as attributes; an empty
		// attribute keeps the default bound.
		Element options = (Element) question.getElementsByTagName("options").item(0); //$NON-NLS-1$
		final String maxOption = options.getAttribute("selectNumMax"); //$NON-NLS-1$
		final String minOption = options.getAttribute("selectNumMin"); //$NON-NLS-1$
		if (!TextUtils.isEmpty(minOption)) {
			minSelections = Integer.valueOf(minOption);
		}
		if (!TextUtils.isEmpty(maxOption)) {
			maxSelections = Integer.valueOf(maxOption);
		}
	}
	
	@Override
	protected void markSelected(List<Option> options, String defaultValue) {
		if (!TextUtils.isEmpty(defaultValue)) {
			List<String> defaults = new ArrayList<String>();
			// Example: defaultValue "a__#__b" selects the options whose value is a or b and clears
			// all the others.
			String[] selection = defaultValue.split("__#__"); //$NON-NLS-1$
			defaults.addAll(Arrays.asList(selection));
			for (Option opt: options) {
				opt.selected = defaults.contains(opt.value);
			}
		}
	}
	
	@Override
	public void renderInput(Context context, ViewGroup layout) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkBoxes = new ArrayList<CheckBox>(options.size());
		
		for (Option option: options) {
			CheckBox checkbox = (CheckBox) inflater.inflate(R.layout.survey_include_checkbox, null);
			checkbox.setText(option.text);
			// The checked state is set before the listener is attached, so setting the initial
			// state does not notify the listener.
			checkbox.setChecked(option.selected);
			checkbox.setTag(option);
			checkbox.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton button, boolean checked) {
							Option opt = (Option) button.getTag();
							opt.selected = checked;
							getUrl();
						}
					});
			// Holds the boxes from the latest render; each render replaces the whole list.
			checkBoxes.add(checkbox);
			layout.addView(checkbox);
		}
	}
	
	@Override
	public String getValidationError(Context context) {
		int selectedCount = 0;
		for (Option option: options) {
			if (option.selected) { ++selectedCount; }
		}
		
		// The checks run in this order, so a required question with nothing ticked gets the
		// required message rather than the minimum one. Example: with min 2 and max 3, one ticked
		// box returns the minimum error and four return the maximum error.
		if (required && (selectedCount == 0)) {
			return context.getString(R.string.survey_question_required);
		} else if (selectedCount < minSelections) {
			return context.getString(R.string.survey_validation_min_err, minSelections);
		} else if (selectedCount > maxSelections) {
			return context.getString(R.string.survey_validation_max_err, maxSelections);
		}
		return null;
	}
	
	@Override
	public void setAnswer(JSONObject object) {
		if ((object != null) && (options != null)) {
			final String rawAnswer = (String) extractAnswer(object);
			// Saved answers are matched against option text rather than value; each option is
			// cleared first, so only options whose text is listed stay selected.
			final String[] answers = rawAnswer.split("__#__"); //$NON-NLS-1$
			for (Option option: options) {
				option.selected = false;
				for (int i = 0; i < answers.length; ++i) {
					if (option.text.equals(answers[i])) {
						option.selected = true;
						break;
					}
				}
			}
		}
	}
	
	@Override
	public JSONObject createModel() {
		JSONObject result = null;
		try {
			result = getParentUri();
			StringBuilder sb = new StringBuilder();
			// Joins the text of the selected options in list order, with the separator only
			// between entries; no selection gives an empty answer string rather than a null model.
			for (Option option: options) {
				if (option.selected) {
					if (sb.length() > 0) { sb.append("__#__"); }
					sb.append(option.text);
				}
			}
			result.put("answer", sb.toString());
		} catch (JSONException e) {
			AppLogger.logFineThrowable(e);
			result = null;
		}
		return result;
	}

	@Override
	public void recordAnswer(String answer) {
		// answerCount rises once per response, while each split value adds to the total and to its
		// own tally: "a__#__b" adds 1 to answerCount and 2 to totalAnswerCount.
		if (!TextUtils.isEmpty(answer)) {
			answerCount++;
			final String[] answers = answer.split("__#__"); //$NON-NLS-1$
			for (String ans: answers) {
				getTransactionExtra(ans);
			}
		}
	}
	
	@Override
	public boolean evaluateCondition(RuleCondition condition) {
		boolean result = false;
		
		// Only the first operand is used, split into the expected values; matches are removed as
		// they are found, so a repeated value must be matched once for each time it appears.
		String answer = condition.operands.get(0);
		List<String> answers = new ArrayList<String>(Arrays.asList(answer.split("__#__")));
		switch (condition.operator) {
		// equals holds only when every selected value is expected and no expected value is left
		// over: operands "a__#__b" match the selection {a,b} but not {a} or {a,b,c}.
		case "equals":
			for (Option opt: options) {
				if (opt.selected) {
					int index = answers.indexOf(opt.value);
					if (index != -1) {
						answers.remove(index);
					} else {
						return false;
					}
				}
			}
			result = answers.isEmpty();
			break;
			
		// notEquals gives the opposite result to equals, returning true at the first selected
		// value that is not expected.
		case "notEquals":
			for (Option opt: options) {
				if (opt.selected) {
					int index = answers.indexOf(opt.value);
					if (index != -1) {
						answers.remove(index);
					} else {
						return true;
					}
				}
			}
			result = !answers.isEmpty();
			break;
			
		// includes becomes true once all expected values are found among the selections: operand
		// "a" with selection {a,c} is true, and with nothing selected the result stays false.
		case "includes":
			for (Option opt: options) {
				if (opt.selected) {
					int index = answers.indexOf(opt.value);
					if (index != -1) {
						answers.remove(index);
						if (answers.isEmpty()) {
							return true;
						}
					}
				}
			}
			break;
			
		// notIncludes fails at the first selected value that appears among the operands, and holds
		// otherwise.
		case "notIncludes":
			for (Option opt: options) {
				if (opt.selected && (answers.indexOf(opt.value) != -1)) {
					return false;
				}
			}
			result = true;
			break;
			
		default:
			AppLogger.logFiner("Rule for selection condition unknown: " + condition.operator);
		}
		return result;
	}
}
