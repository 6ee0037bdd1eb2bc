/*
 * Models a survey question answered with free text, shown as an Android EditText, and turns the
 * typed value into validation results, a JSON answer and rule outcomes. The two-argument
 * constructor reads the length, rows, width hint and placeholder from the question and input
 * elements, then seeds answer with the default value. renderInput inflates and configures the
 * field and shows the current answer. getValidationError, createModel and evaluateCondition each
 * call readInput first, so they act on the latest typed text; before rendering they fall back to
 * the stored answer.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class TextQuestion extends Question {
    // supports text fields and text areas
    protected EditText editText;
    /**
     * Held in stored form: readInput refreshes it from the field, and setAnswer replaces it from
     * saved JSON.
     */
    protected String answer;
    /**
     * Stays zero when the question has no length attribute, which turns off both the length check
     * and the input filter.
     */
    private int maxLength;
    private int rows;
    private String widthHint;

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    public TextQuestion(Element question) {
        super(question);
    }

    public TextQuestion(Element question, Element input) {
        super(question, input);
        // A non-numeric length attribute makes Integer.parseInt throw NumberFormatException out of
        // this constructor.
        String length = question.getAttribute("length");
        if (!TextUtils.isEmpty(length)) {
            maxLength = Integer.parseInt(length);
        }
        String rows = input.getAttribute("rows");
        if (!TextUtils.isEmpty(rows)) {
            this.rows = Integer.parseInt(rows);
        }
        // Uses the same attribute name as the question's length but reads it from the input
        // element, and only sets the on-screen width in inflateInput. A missing attribute comes
        // back from getAttribute as an empty string, which inflateInput treats as full width.
        widthHint = input.getAttribute("length");
        placeholder = input.getAttribute("placeHolder");

        answer = defaultValue;
    }

    @Override
    public String getValidationError(Context context) {
        readInput();

        // The required check runs before the length check. With maxLength 5, "abcdef" (six
        // characters) returns the length error. An empty required answer returns the required
        // error, and an empty optional one passes because its length is 0.
        if (required && TextUtils.isEmpty(answer)) {
            return context.getString(R.string.survey_question_required);
        }
        else if (maxLength > 0 && answer.length() > maxLength) {
            return context.getString(R.string.survey_validation_length_err, maxLength);
        }
        else {
            return null;
        }
    }

    @Override
    public boolean getTransactionUri() {
        return false;
    }

    @Override
    public void renderInput(Context context, ViewGroup div) {
        inflateInput(context, div);
        // A getResult() value of "textField" gives a one-line field; any other value gives a field
        // of at least three lines.
        if ("textField".equals(getResult())) {
            // textField is a single-line input
            editText.setSingleLine(true);
        } else {
            editText.setMinLines(3);
        }
        // Typed text is capped at maxLength characters; with maxLength 0 no filter is installed.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }
        editText.setHint(placeholder);
        // Runs after the hint and filter are set, so a prefilled answer passes through the same
        // length filter.
        showAnswer();
        editText.requestFocus();
        addChangeListener(editText);
    }

    protected void addChangeListener(TextView editText) {
        // Only afterTextChanged does any work, calling the inherited getUrl() after every edit;
        // the other two callbacks exist only because TextWatcher requires them.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getUrl();
            }
        });
    }

    protected void inflateInput(Context context, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because root is non-null, inflate attaches the layout to container and returns container
        // itself, so findViewById searches the whole container for textInput.
        View view = inflater.inflate(R.layout.survey_include_edittext, container);
        editText = (EditText) view.findViewById(R.id.textInput);
        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) editText.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        // Sets the width as a share of the parent: "xshort" and "short" give 25%, "medium" gives
        // 50%, and "long", "max", an empty hint or any other text give the full width.
        switch (widthHint) {
            case "xshort":
            case "short":
                info.widthPercent = 0.25f;
                break;
            case "medium":
                info.widthPercent = 0.5f;
                break;
            case "long":
            case "max":
            default:
                info.widthPercent = 1f;
                break;
        }
        // The percentage is changed on layout params that are already attached, so requestLayout
        // is needed before the new width takes effect.
        editText.requestLayout();
    }

    /**
     * Identity conversion. readInput and showAnswer both go through this pair, so overriding it
     * changes how text is stored and shown without touching those methods.
     */
    protected String toStoredValue(String displayValue) {
        return displayValue;
    }

    protected String toDisplayValue(String storedValue) {
        return storedValue;
    }

    /**
     * Does nothing until renderInput has created the field, which leaves the default or restored
     * answer in place.
     */
    public void readInput() {
        if (editText != null) {
            answer = toStoredValue(editText.getText().toString());
        }
    }

    public void showAnswer() {
        // An empty answer leaves the field untouched, so the hint stays visible.
        if (editText != null && !TextUtils.isEmpty(answer)) {
            editText.setText(toDisplayValue(answer));
        }
    }

    @Override
    public void setAnswer(JSONObject json) {
        // The cast requires extractAnswer to return a String; any other type throws
        // ClassCastException.
        answer = (String) extractAnswer(json);
    }

    @Override
    public JSONObject createModel() {
        // Returns null when the answer is empty. It also returns null, after logging the
        // exception, when adding the answer to the JSON from getParentUri() fails.
        readInput();
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONObject json = getParentUri();
                json.put("answer", answer);
                return json;
            } catch (JSONException e) {
                AppLogger.logFineThrowable(e);
            }
        }
        return null;
    }

    @Override
    public boolean evaluateCondition(RuleCondition condition) {
        readInput();
        if (TextUtils.isEmpty(answer)) { // unanswered questions don't meet conditions
            return false;
        }
        // Operand 0 is read before the switch, so every operator needs at least one operand, and
        // "between" also needs a second.
        String operand1 = condition.operands.get(0);
        // Comparisons use lexicographic String.compareTo, not numbers, so "10" precedes "9". With
        // "between" bounds "b" and "d", the answer "c" matches, but "da" does not because it sorts
        // after "d".
        switch (condition.operator) {
            case "between":
                String operand2 = condition.operands.get(1);
                return (answer.compareTo(operand1) >= 0 && answer.compareTo(operand2) <= 0);
            case "contains":
                return answer.contains(operand1);
            case "endsWith":
                return answer.endsWith(operand1);
            case "startsWith":
                return answer.startsWith(operand1);
            case "equals":
                return answer.equals(operand1);
            case "follows":
                return (answer.compareTo(operand1) > 0);
            case "matches":
                return (answer.compareTo(operand1) == 0);
            case "precedes":
                return (answer.compareTo(operand1) < 0);
            // Any unknown operator is logged and yields false.
            default:
                AppLogger.logFiner("Rule text condition unknown: " + condition.operator);
        }
        return false;
    }
}
