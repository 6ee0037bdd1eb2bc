/*
 * Numeric text question whose answer arrives as a string through readInput. toStoredValue rounds
 * it to decimalPlaces and keeps it as a Double string, and toDisplayValue formats it with exactly
 * that many fraction digits. Validation checks it against minValue and maxValue, evaluateCondition
 * compares it with rule operands, and getTransactionExtra gathers each value so hideView can show
 * minimum, maximum, middle, range and mean. decimalPlaces is set in the constructors through
 * readDecimalPlaces, which subclasses may override.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class NumberQuestion extends TextQuestion {

    private int decimalPlaces;
    /**
     * Limits used when the question has no min or max attribute; hideView also overwrites these
     * fields.
     */
    private double minValue = -9.00719925474099E15, maxValue = 9.00719925474099E15;
    private List<Double> values;

    public NumberQuestion(Element questionElem) {
        super(questionElem);

        // readDecimalPlaces is overridable and runs inside the constructor, so an override runs
        // before its own class's fields are assigned.
        readDecimalPlaces(questionElem);
        values = new ArrayList<Double>();
    }

    public NumberQuestion(Element questionElem, Element inputElem) {
        super(questionElem, inputElem);
        String minValueStr = questionElem.getAttribute("min");
        String maxValueStr = questionElem.getAttribute("max");
        if (!TextUtils.isEmpty(minValueStr)) {
            minValue = Double.valueOf(minValueStr);
        }
        if (!TextUtils.isEmpty(maxValueStr)) {
            maxValue = Double.valueOf(maxValueStr);
        }

        readDecimalPlaces(questionElem);

    }

    protected void readDecimalPlaces(Element questionElem) {
        try {
            String strValue = getChildText(questionElem, "decimalPlaces");
            // The child element is tried first and the attribute is the fallback; when both are
            // empty, parseInt throws, the error is logged and decimalPlaces stays 0.
            if (TextUtils.isEmpty(strValue)) {
                strValue = questionElem.getAttribute("decimalPlaces");
            }
            setDecimalPlaces(Integer.parseInt(strValue));
        } catch (NumberFormatException e) {
            AppLogger.logFineThrowable(e);
        }
    }

    /**
     * @return the decimalPlaces
     */
    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    /**
     * @param decimalPlaces
     *            the decimalPlaces to set
     */
    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public String getValidationError(Context context) {
        readInput();
        String err = null;
        if (required && TextUtils.isEmpty(answer)) {
            err = context.getString(R.string.survey_question_required);
        } else {
            if (!TextUtils.isEmpty(answer)) {
                try {

                    Double num = Double.parseDouble(answer);

                    // Both limits are inclusive; an answer that isn't a number is logged and gives
                    // no error.
                    if (num < minValue || num > maxValue) {
                        // Limits are cast to long for the message, so a minimum of 0.5 appears as
                        // 0.
                        err =
                                context.getString(R.string.survey_validation_number_err, (long) minValue,
                                        (long) maxValue);
                    }
                } catch (NumberFormatException e) {
                    AppLogger.logFineThrowable(e);
                }
            }
        }
        return err;
    }
    @Override
    protected String toDisplayValue(String answer) {
        if (!TextUtils.isEmpty(answer)) {
        try {
        	
            NumberFormat df = NumberFormat.getInstance(Locale.getDefault());
            // In Arabic locales the US format is used, giving Latin digits and a '.' decimal
            // separator.
            if(LocaleTextUtils.isArabic()){
            	 df = NumberFormat.getInstance(Locale.US);
          }
            // Equal minimum and maximum force a fixed number of digits: "3.0" with 2 decimal
            // places shows as "3.00".
            df.setMinimumFractionDigits(decimalPlaces);
            df.setMaximumFractionDigits(decimalPlaces);
            // Text that doesn't parse is returned unchanged.
            answer = df.format(Double.valueOf(answer));
        } catch (NumberFormatException e) {
            AppLogger.logFineThrowable(e);
        }
        }
        return answer;
    }

    @Override
    protected String toStoredValue(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            // get a BigDecimal
            answer = answer.replace(",", ""); //$NON-NLS-1$ //$NON-NLS-2$
            try {
                BigDecimal bd = new BigDecimal(answer).setScale(getDecimalPlaces(), BigDecimal.ROUND_HALF_UP);

                // output as a double
                answer = Double.toString(bd.doubleValue());
            } catch (NumberFormatException e) {
                AppLogger.logFine("could not convert %s to a double", answer);
                // A value that still isn't a number is stored as null.
                answer = null;
            }

        }
        return answer;
    }
 
    @Override
    public void renderInput(Context context, ViewGroup ruleLayout) {
        super.inflateInput(context, ruleLayout);
        // Signed decimal keyboard, so negative and fractional values can be typed.
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.editText.setHint(placeholder);
        showAnswer();
        this.editText.requestFocus();
        addChangeListener(editText);
    }

    @Override
    protected void getTransactionExtra(String answer) {
        // The parent receives the formatted text, while values gets the raw answer parsed as a
        // double.
        String displayAnswer = toDisplayValue(answer);
        super.getTransactionExtra(displayAnswer);
        // add values in store
        try {
            values.add(Double.valueOf(answer));
        } catch (NumberFormatException e) {
            AppLogger.logFine("could not convert %s to a double", answer);
        }
    }

    @Override
    public void hideView(Context context, TextView text) {
        int size = values.size();
        // With fewer than two values there are no statistics, so the text is hidden.
        if (size < 2) {
            text.setVisibility(View.GONE);
        } else {
            Collections.sort(values);
            double sum = 0;

            for (Double value : values) {
                sum = sum + value;
            }

            // Overwrites minValue and maxValue with the smallest and largest collected values;
            // getValidationError reads the same fields.
            minValue = values.get(0);
            maxValue = values.get(size - 1);

            NumberFormat df = NumberFormat.getInstance(Locale.getDefault());
            df.setMaximumFractionDigits(1);
            // size >> 1 takes the upper middle: sorted [1, 2, 3, 10] gives index 2, so 3, and [1,
            // 2, 3] gives 2. Range is maximum minus minimum and the mean is sum / size, all with
            // at most one fraction digit.
            text.setText(context.getString(R.string.survey_result_statistics, df.format(minValue), df.format(maxValue),
                    df.format(values.get((size >> 1))), df.format(maxValue - minValue), df.format(sum / size)));
        }

    }

    @Override
    public boolean evaluateCondition(RuleCondition condition) {
        boolean test = true;
        readInput();
        // An empty answer fails every condition.
        if (TextUtils.isEmpty(answer)) {
            test = false;
        } else {
            try {
                double num = Double.parseDouble(answer);
                // Operand 0 is parsed for every operator; a non-numeric operand or answer makes
                // the condition fail.
                double op1 = Double.parseDouble(condition.operands.get(0));

                String operator = condition.operator;
                switch (operator) {

                    case "equals": //$NON-NLS-1$
                        if (num != op1) {
                            test = false;
                        }
                        break;
                    case "notEquals": //$NON-NLS-1$
                        if (num == op1) {
                            test = false;
                        }
                        break;
                    case "greaterThan": //$NON-NLS-1$
                        if (!(num > op1)) {
                            test = false;
                        }
                        break;
                    case "lessThan": //$NON-NLS-1$
                        if (!(num < op1)) {
                            test = false;
                        }
                        break;
                    case "greaterThanEquals": //$NON-NLS-1$
                        if (!(num >= op1)) {
                            test = false;
                        }
                        break;
                    case "lessThanEquals": //$NON-NLS-1$
                        if (!(num <= op1)) {
                            test = false;
                        }
                        break;
                    case "between": //$NON-NLS-1$
                        double op2 = Double.parseDouble(condition.operands.get(1));
                        // Inclusive at both ends: 5 is between 5 and 10.
                        test = num >= op1 && num <= op2;
                        break;
                    default:
                        AppLogger.logFiner("Rule number condition unknown: " + condition.operator); //$NON-NLS-1$
                        // An unknown operator makes the condition fail.
                        test = false;
                        break;

                }
            } catch (NumberFormatException e) {
                AppLogger.logFineThrowable(e);
                test = false;
            }
        }

        return test;
    }

}
