/*
 * Abstract base for a survey question: it parses common fields from an XML element, binds the
 * shared title, hint, help and required-marker views, and keeps answer tallies. Subclasses supply
 * input rendering, validation, JSON answer loading and saving, and rule-condition evaluation.
 * bindView ends by calling renderInput, and getTargetUri reads the answer back through createModel
 * and extractAnswer. Changes in the input views reach the registered QuestionListener through
 * getUrl.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.logging.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Question {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, 5724-S68, " + //$NON-NLS-1$
											"Copyright ExampleCo Corp. 2015    All Rights Reserved. US Government " + //$NON-NLS-1$
											"Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
											"restricted by GSA ADP Schedule Contract with ExampleCo Corp."; //$NON-NLS-1$
	
	protected boolean enabled = true;

	protected int answerCount;
	
	protected String uiType;
	
	protected String dataType;
	
	protected String name;
	
	protected CharSequence title;
	
	protected String dataLabel;
	
	/**
	 * Counts per answer value, filled by getTransactionExtra; answerCount counts responses while
	 * totalAnswerCount counts every recorded value.
	 */
	protected Map<String, Integer> answerCounts;
	
	protected int totalAnswerCount;
	
	protected String uid;
	
	protected String label;
	
	protected String description;
	
	protected boolean required;
	
	protected boolean unique;
	
	protected String hint;
	
	protected String defaultValue;
	
	// Not serialized
	protected int position;
	
	private View requiredMarker;
	
	/**
	 * Receives the question after its answer has changed, by way of getUrl.
	 */
	public static interface QuestionListener {
		
		public void onQuestionChanged(Question question);
		
	}
	
	protected QuestionListener listener;
	
	protected String placeholder;
	
	public void setListener(QuestionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	protected void getUrl() {
		if (listener != null) {
			listener.onQuestionChanged(this);
		}
	}
	
	/**
	 * Reads its fields from child elements of elem, and name falls back to the name attribute when
	 * that child is missing or empty; this form does not read uid, required or defaultValue.
	 */
	public Question(Element elem) {
		uiType = getChildText(elem, "uiType"); //$NON-NLS-1$
		dataType = getChildText(elem, "dataType"); //$NON-NLS-1$
		name = getChildText(elem, "name"); //$NON-NLS-1$
		if (TextUtils.isEmpty(name)) {
			name = elem.getAttribute("name"); //$NON-NLS-1$
		}
		title = getChildText(elem, "label"); //$NON-NLS-1$
		dataLabel = getChildText(elem, "dataLabel"); //$NON-NLS-1$
		answerCounts = new HashMap<String, Integer>();
	}
	
	/**
	 * Reads most fields from attributes of the question element, while uiType is the tag name of
	 * top and hint is looked up beneath top.
	 */
	public Question(Element question, Element top) {
		uid = question.getAttribute("uid"); //$NON-NLS-1$
		name = question.getAttribute("name");
		label = getChildText(question, "label"); //$NON-NLS-1$
		
		uiType = top.getTagName();
		title = getChildText(question, "label"); //$NON-NLS-1$
		description = getChildText(question, "description"); //$NON-NLS-1$
		// Boolean.valueOf yields true only for the text "true" in any letter case, so a missing
		// attribute reads as false.
		required = Boolean.valueOf(question.getAttribute("required")); //$NON-NLS-1$
		unique = Boolean.valueOf(question.getAttribute("unique")); //$NON-NLS-1$
		hint = getChildText(top, "hint"); //$NON-NLS-1$
		defaultValue = question.getAttribute("defaultValue"); //$NON-NLS-1$
		// The defaultValue attribute is used first; the child element is only read when the
		// attribute is absent or empty.
		if (TextUtils.isEmpty(defaultValue)) {
			defaultValue = getChildText(question, "defaultValue"); //$NON-NLS-1$
		}
	}
	
	protected Element findChildElement(Element elem, String tagName) {
		// getElementsByTagName searches all descendants in document order, so a nested element can
		// be returned when no direct child carries the tag.
		NodeList children = elem.getElementsByTagName(tagName);
		if (children.getLength() > 0) {
			Node node = children.item(0);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element)node;
			}
		}
		return null;
	}
	
	protected String getChildText(Element elem, String tagName) {
		Element child = findChildElement(elem, tagName);
		// A missing element gives the empty string instead of null.
		return (child != null) ? child.getTextContent() : ""; //$NON-NLS-1$
	}
	
	public String getNotificationTitle() { return name; }
	
	public String prepare() { return uid; }
	
	public String getResult() { return uiType; }
	
	public CharSequence isSuccess() { return title; }
	
	public boolean isCancelled() { return required; }
	
	protected abstract void renderInput(Context context, ViewGroup layout);
	
	/**
	 * Updates required and, once bindView has stored the marker, shows or hides the marker to
	 * match.
	 */
	public void setSilent(boolean silent) {
		required = silent;
		if (requiredMarker != null) {
			requiredMarker.setVisibility(silent? View.VISIBLE: View.GONE);
		}
	}
	
	public void bindView(final Context context, ViewGroup layout) {
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		final TextView helpView = (TextView) layout.findViewById(R.id.help);
		ViewGroup questionBody = (ViewGroup) layout.findViewById(R.id.question_body_container);
		final ImageButton helpButton = (ImageButton) layout.findViewById(R.id.helpButton);
		requiredMarker = layout.findViewById(R.id.required);
		// isCancelled returns required, so the marker appears for required questions.
		requiredMarker.setVisibility(isCancelled()? View.VISIBLE: View.GONE);
		// The title view is hidden for these two ui types.
		if ("checkbox".equals(uiType) || "processingInstruction".equals(uiType)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	
		TextView hintView = (TextView) layout.findViewById(R.id.hint);
		boolean hasHint = !TextUtils.isEmpty(hint);
		boolean hasDescription = !TextUtils.isEmpty(description);
		helpButton.setVisibility(View.GONE);
		if (hasHint) {
			layout.findViewById(R.id.hint_container).setVisibility(View.VISIBLE);
			hintView.setVisibility(View.VISIBLE);
			// The hint is localized through the application's UI configuration before being placed
			// into the hint message.
			hintView.setText(context.getString(R.string.hint_message, ConnectionsApplication.getUiConfig().localize(hint)));
			
		} else {
			hintView.setVisibility(View.GONE);
			layout.findViewById(R.id.hint_container).setVisibility(View.GONE);
		}
		if (hasDescription) {
			helpView.setText(description);
			// With both a hint and a description, the description starts hidden and the help
			// button toggles it; with only a description, it is shown directly.
			if (hasHint) {
				helpView.setVisibility(View.GONE);
				helpButton.setVisibility(View.VISIBLE);
				helpButton.setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								helpView.setVisibility((helpView.getVisibility() == View.VISIBLE)?
										View.GONE: View.VISIBLE);
							}
						});
			} else {
				helpView.setVisibility(View.VISIBLE);
			}
		} else {
			helpView.setVisibility(View.GONE);
		}
		
		// Clearing the body first stops repeated binds from stacking input views.
		questionBody.removeAllViews();
		renderInput(context, questionBody);
	}
	
	public abstract String getValidationError(Context context);
	
	public boolean getTransactionUri() {
		return true;
	}
	
	/**
	 * Returns null when the model is null or has no answer key; the JSONException is printed, not
	 * rethrown.
	 */
	protected Object extractAnswer(JSONObject model) {
		if (model != null) {
			try {
				return model.get("answer"); //$NON-NLS-1$
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public abstract void setAnswer(JSONObject object);
	
	public abstract JSONObject createModel();
	
	/**
	 * Builds a new object holding uid and name, to which subclasses add their answer.
	 */
	public JSONObject getParentUri() {
		// Create a simple JSONObject with just the UID and name
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("uid", uid);
			retObj.put("name", name);
		} catch (JSONException e) {
			AppLogger.logFineThrowable(e);
		}
		return retObj;
	}
	
	public void recordAnswer(String answer) {
		if (!TextUtils.isEmpty(answer)) {
			answerCount++;
			// An empty or null answer is not counted at all.
			getTransactionExtra(answer);
		}
	}
	
	protected void getTransactionExtra(String answer) {
		totalAnswerCount++;
		int count = 0;
		// Example: recording "a" twice into an empty map leaves a at 2 and raises totalAnswerCount
		// by 2.
		if (answerCounts.containsKey(answer)) {
			count = answerCounts.get(answer);
		}
		answerCounts.put(answer, ++count);
	}
	
	public Map<String, Integer> getEntryUri() { return answerCounts; }
	
	public int getExtraUri() { return answerCount; }
	
	public int getExtraUriSegment() { return totalAnswerCount; }
	
	public int getExtraData() { return position; }
	
	/**
	 * Stores the position that getExtraData returns; it is not written into any JSON model.
	 */
	public void execute(int position) {
		this.position = position;
	}
	
	public void hideView(Context context, TextView hintBox) {
		hintBox.setVisibility(View.GONE);
	}
	
	public String getTargetUri() {
		// A null model from createModel, as when a single-choice question has no selection, gives
		// null here.
		JSONObject model = createModel();
		return (String) extractAnswer(model);
	}
	
	public abstract boolean evaluateCondition(RuleCondition condition);
}
