/*
 * Number question whose decimal places come from a currency rather than an explicit setting; after
 * validation it writes the answer back into the edit text.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.model;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

import org.w3c.dom.Element;

public class CurrencyQuestion extends NumberQuestion {

    /**
     * Read from a child element in one constructor and from an input attribute in the other.
     */
    private String currencyCode;

    public CurrencyQuestion(Element questionElem) {
        super(questionElem);
        currencyCode = getChildText(questionElem, "currencyCode");
    }

    public CurrencyQuestion(Element questionElem, Element inputElem) {
        super(questionElem, inputElem);
        currencyCode = inputElem.getAttribute("currencyCode");
    }

    @Override
    protected void readDecimalPlaces(Element questionElem) {
        Currency currency = null;
        try {
            String code = getChildText(questionElem, "currencyCode");
            currency = (code != null && code.length() > 0)
                    ? Currency.getInstance(code)
                    : Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // An unknown code, or a locale with no currency, leaves decimalPlaces at whatever it
            // already holds.
            currency = null;
        }
        if (currency != null) {
            setDecimalPlaces(currency.getDefaultFractionDigits());
        }
    }

    @Override
    public String getValidationError(Context context) {
        String err = super.getValidationError(context);
        if (editText != null) {
            // Shows the answer field as validation left it, so the user sees the value that was
            // checked.
            editText.setText(answer);
        }
        return err;
    }

}
