/*
 * Date survey question that keeps its answer in a Calendar and shows it in a DateTimePickerView. A
 * single pattern, "yyyy-MM-d", reads the min and max bounds, the default value, saved answers and
 * rule operands, and also writes the stored answer; getEntryUriSegment picks the separate pattern
 * shown to the user. persist copies the picker's date into calendar with the time of day cleared,
 * and performRequest copies calendar back into the picker. Until renderInput creates the picker,
 * calendar keeps the default or loaded answer.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.DateTimePickerView;
import com.pelrara.android.common.logging.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class DateQuestion extends Question {

    private Date minDate, maxDate;
    private String dateStyle;
    private Calendar calendar;
    private DateTimePickerView pickerView;
    /**
     * Shared by every parse and format in this class and built with the default locale, so stored
     * strings and bounds must follow this pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d"); //$NON-NLS-1$

    public DateQuestion(Element questionElem) {
        super(questionElem);
    }

    public DateQuestion(Element questionElem, Element inputElem) {
        super(questionElem, inputElem);

        String minDateStr = questionElem.getAttribute("min");
        String maxDateStr = questionElem.getAttribute("max");

        dateStyle = inputElem.getAttribute("dateStyle");

        try {
            // An empty or unparseable bound leaves minDate null, so no lower limit is checked.
            if (!TextUtils.isEmpty(minDateStr)) {
                minDate = dateFormat.parse(minDateStr);
            }
        } catch (ParseException e) {
            AppLogger.logFinerThrowable(e);
        }
        try {
            // Same rule for the upper bound: an unparseable value means no upper limit.
            if (!TextUtils.isEmpty(maxDateStr)) {
                maxDate = dateFormat.parse(maxDateStr);
            }
        } catch (ParseException e) {
            AppLogger.logFinerThrowable(e);
        }
        if (!TextUtils.isEmpty(defaultValue)) {
            try {
                calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(defaultValue));
            } catch (ParseException e) {
                // A default that fails to parse leaves no date, which a required question then
                // reports as missing.
                calendar = null;
                AppLogger.logFineThrowable(e);
            }
        }
    }

    @Override
    public String getValidationError(Context context) {
        persist();
        String err = null;
        // The required check only looks at calendar, which persist has just refreshed from the
        // picker.
        if (required && calendar == null) {
            err = context.getString(R.string.survey_question_required);
        } else {

            Date date = calendar != null ? calendar.getTime() : null;

            if (date != null) {

                boolean minSatisfied = true;
                // Check that the minimum date has been reached.

                if (minDate != null && date.compareTo(minDate) < 0) { // Earlier than minDate
                    minSatisfied = false;
                }
                boolean maxSatisfied = true;
                // Check that the maximum date has not been passed.
                if (maxDate != null && date.compareTo(maxDate) > 0) { // Later than maxDate
                    maxSatisfied = false;
                }
                if (!minSatisfied || !maxSatisfied) {
                    // Bounds appear in the message in the display pattern; a missing bound becomes
                    // an empty string.
                    SimpleDateFormat dateFormat = getEntryUriSegment();
                    err = context.getString(R.string.survey_validation_date_err,
                            minDate != null ? dateFormat.format(minDate) : "",
                            maxDate != null ? dateFormat.format(maxDate) : "");
                }
            }
        }

        return err;
    }

    @Override
    public void renderInput(Context context, ViewGroup ruleLayout) {
        // The picker receives the display format; performRequest must follow its creation so the
        // default or loaded date appears in it.
        pickerView = new DateTimePickerView(context, true, getEntryUriSegment());
        performRequest();
        ruleLayout.addView(pickerView);

        pickerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUrl();
            }
        });
    }

    /**
     * Maps dateStyle to a display pattern: "short" uses numeric month/day/year, "medium" an
     * abbreviated month name, "long" the full month name, "full" adds the weekday name, and
     * "numeric" writes year, month and day with no separators. Null or any other value falls back
     * to the medium pattern.
     */
    private SimpleDateFormat getEntryUriSegment() {
        SimpleDateFormat entryUriSegment;
        switch (dateStyle != null ? dateStyle : "") {
            case "short":
                entryUriSegment = new SimpleDateFormat("MM/d/yyyy", Locale.getDefault()); //$NON-NLS-1$
                break;
            case "medium":
                entryUriSegment = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()); //$NON-NLS-1$
                break;
            case "long":
                entryUriSegment = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()); //$NON-NLS-1$
                break;
            case "full":
                entryUriSegment = new SimpleDateFormat("cccc, MMMM d, yyyy", Locale.getDefault()); //$NON-NLS-1$
                break;
            case "numeric":
                entryUriSegment = new SimpleDateFormat("yyyyMMd", Locale.getDefault()); //$NON-NLS-1$
                break;
            default:
                // Use default: medium format
                entryUriSegment = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()); //$NON-NLS-1$
                break;
        }
        return entryUriSegment;
    }

    public void persist() {
        if (pickerView != null) {
            // Replaces calendar with the picker's value, so once the picker exists it is the only
            // source of the answer.
            calendar = pickerView.getCalendar();
            if (calendar != null) {
                // Clearing the time lets two picks of the same day compare equal and keeps them
                // level with bounds and operands parsed at midnight.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        }
    }

    public void performRequest() {
        if (pickerView != null && calendar != null) {
            // Calendar.MONTH is zero-based and passed unchanged; the null first argument stands
            // for the missing dialog view.
            pickerView.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void setAnswer(JSONObject json) {
        // based on dateFormat retrieve a date
        String dateStr = (String) extractAnswer(json);
        // An empty or unparseable saved answer leaves the current calendar untouched.
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                Date answerDate = dateFormat.parse(dateStr);
                calendar = Calendar.getInstance();
                calendar.setTime(answerDate);
                performRequest();
            } catch (ParseException e) {
                AppLogger.logFineThrowable(e);
            }
        }
    }

    @Override
    public JSONObject createModel() {
        persist();
        JSONObject json = null;
        // With no date chosen the model is null, so nothing is stored for this question.
        if (calendar != null) {
            try {
                json = getParentUri();
                // Written in the same pattern used to read saved answers, so the value round-trips
                // through setAnswer.
                json.put("answer", dateFormat.format(calendar.getTimeInMillis()));
            } catch (JSONException e) {
                AppLogger.logFineThrowable(e);
                json = null;
            }
        }
        return json;
    }

    @Override
    public boolean evaluateCondition(RuleCondition condition) {
        boolean test = true;
        persist();
        try {
            Date date = null;
            if (pickerView != null) {
                date = pickerView.getDateFromCalendar();
            }
            // With no rendered picker, or no date in it, every condition fails.
            if (date == null) {
                test = false;
            } else {
                String operator = condition.operator;
                switch (operator) {

                    case "equals": { //$NON-NLS-1$

                        Date date2 = dateFormat.parse(condition.operands.get(0));

                        // Retrieve the value set by the calendar.
                        Calendar pickedCalendar = pickerView.getCalendar();
                        // Reset the time of day
                        pickedCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        pickedCalendar.set(Calendar.MINUTE, 0);
                        pickedCalendar.set(Calendar.SECOND, 0);
                        pickedCalendar.set(Calendar.MILLISECOND, 0);

                        // equals matches on the day alone, because the picked time was cleared and
                        // the operand parsed to midnight.
                        if (pickedCalendar.getTime().compareTo(date2) != 0) {
                            test = false;
                        }

                        break;
                    }
                    case "before": //$NON-NLS-1$
                        Date date2 = dateFormat.parse(condition.operands.get(0));
                        // Strict comparison against the operand's midnight.
                        test = date.before(date2);
                        break;

                    case "after": //$NON-NLS-1$
                        date2 = dateFormat.parse(condition.operands.get(0));
                        test = date.after(date2);
                        break;
                    case "between": {
                        Date date3 = dateFormat.parse(condition.operands.get(0));
                        Date date4 = dateFormat.parse(condition.operands.get(1));
                        // between is inclusive at both ends: a date equal to either operand
                        // passes, and so does any date strictly inside.
                        test =
                                (date.after(date3) && date.before(date4)) || date.compareTo(date3) == 0
                                        || date.compareTo(date4) == 0;
                        break;
                    }
                    case "yearEquals": //$NON-NLS-1$
                        int year = Integer.parseInt(condition.operands.get(0));
                        // The year, month and day tests read calendar, which persist set from the
                        // picker.
                        if (calendar.get(Calendar.YEAR) != year) {
                            test = false;
                        }
                        break;
                    case "monthEquals": //$NON-NLS-1$
                        int month = Integer.parseInt(condition.operands.get(0));
                        // Calendar.MONTH counts from 0, so 1 is added: operand "3" matches March,
                        // which Calendar stores as 2.
                        if (calendar.get(Calendar.MONTH) + 1 != month) {
                            test = false;
                        }
                        break;
                    case "dayEquals": //$NON-NLS-1$
                        int day = Integer.parseInt(condition.operands.get(0));
                        if (calendar.get(Calendar.DAY_OF_MONTH) != day) {
                            test = false;
                        }
                        break;
                    default:
                        AppLogger.logFiner("Rule date condition unknown: " + condition.operator); //$NON-NLS-1$
                        // An unknown operator makes the condition fail.
                        test = false;
                        break;

                }
            }
        } catch (ParseException e) {
            AppLogger.logFinerThrowable(e);
            // An operand that is not in "yyyy-MM-d" form makes the condition fail instead of
            // throwing.
            test = false;
        }

        return test;
    }

}
