/*
 * Boolean survey question shown as one CheckBox, with the answer kept in the checked field between
 * renders. The constructor seeds checked from the default value, setAnswer loads it from saved
 * JSON, persist copies the box's state into it and performRequest pushes it back onto the box.
 * Validation, createModel and evaluateCondition each call persist first, so they read what the
 * user last ticked once the box exists.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class CheckboxQuestion extends Question {

    private boolean checked;
    private CheckBox checkBox;

    public CheckboxQuestion(Element questionElem) {
        super(questionElem);
    }

    public CheckboxQuestion(Element questionElem, Element inputElem) {
        super(questionElem, inputElem);
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // default leaves the box unticked.
        checked = Boolean.valueOf(defaultValue);
    }

    @Override
    protected void renderInput(Context context, ViewGroup ruleLayout) {

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to ruleLayout below; checkBox must be assigned
        // before performRequest, which does nothing while the field is null.
        checkBox = (CheckBox) factory.inflate(R.layout.survey_include_checkbox, null);
        checkBox.setText(title); // Not using placeholder

        // Copies the stored answer onto the new box before the change listener is attached.
        performRequest();

        ruleLayout.addView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUrl();
            }
        });
    }

    @Override
    public String getValidationError(Context context) {
        persist();
        // A checkbox always has a state, so this question never reports an error; it only saves
        // the current state.
        return null;
    }

    public void persist() {
        if (checkBox != null) {
            this.checked = checkBox.isChecked();
        }
    }

    public void performRequest() {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void setAnswer(JSONObject json) {
        checked = (Boolean) extractAnswer(json);

    }

    @Override
    public JSONObject createModel() {
        persist();
        JSONObject json = null;
        try {
            json = getParentUri();
            // The answer goes into the JSON from getParentUri as a JSON boolean; on a
            // JSONException the whole model becomes null.
            json.put("answer", checked);
        } catch (JSONException e) {
            AppLogger.logFineThrowable(e);
            json = null;
        }
        return json;
    }

    @Override
    public boolean evaluateCondition(RuleCondition condition) {
        persist();
        // The condition holds when the operand agrees with the box: operand "true" with the box
        // ticked, or any other operand with it unticked.
        return "true".equals(condition.operands.get(0)) == checked;
    }

    @Override
    public String getTargetUri() {
        // Builds the model and reads its answer back, so the result is "true", "false" or null.
        Boolean bool = (Boolean) extractAnswer(createModel());
        return bool != null ? bool.toString() : null;
    }

}
