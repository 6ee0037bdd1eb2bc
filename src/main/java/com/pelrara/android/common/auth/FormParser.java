package com.pelrara.android.common.auth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that picks an HTML form from a page: the first form is taken, and a later form
 * whose id or name matches the desired form identifier replaces it. Forms with a javascript
 * action are skipped, and a form without the expected inputs is dropped.
 */
public class FormParser extends DefaultHandler {

    /**
     * Null until a form is accepted, and set back to null when the current form is dropped.
     */
    public FormData form;
    protected String formIdentifier;
    protected String[] anyOfNames;
    protected String[] requiredNames;
    protected boolean inForm;

    public FormParser(String formId, String[] anyOfNames, String[] requiredNames) {
        super();
        this.formIdentifier = formId;
        this.anyOfNames = anyOfNames;
        this.requiredNames = requiredNames;
    }

    /**
     * Converts the SAX Attributes into a regular Map
     * @param attributes the SAX Attributes to convert into a Map
     * @return the equivalent Map
     */
    protected Map<String, String> toAttributeMap(Attributes attributes) {
        int count = attributes.getLength();
        Map<String, String> result = new HashMap<String, String>(count);
        // Walks from the last attribute to the first, e.g. count 3 puts indices 2, 1, 0. A
        // repeated qName therefore keeps the value of its first occurrence.
        while (count-- > 0) {
            result.put(attributes.getQName(count), attributes.getValue(count));
        }

        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("form".equalsIgnoreCase(localName)) {
            String action = attributes.getValue("action");
            // A skipped form leaves inForm unchanged, so its inputs are not collected.
            if (action != null && action.toLowerCase(Locale.ENGLISH).startsWith("javascript")) {
                return; // Form is to be ignored
            }

            // The first form is taken; a later form matching formIdentifier replaces it
            if (form == null ||
                    formIdentifier != null &&
                    (formIdentifier.equalsIgnoreCase(attributes.getValue("id")) ||
                    formIdentifier.equalsIgnoreCase(attributes.getValue("name")))) {
                // Replacing discards the earlier form together with its inputs.
                form = createForm(toAttributeMap(attributes));
                inForm = true;
            }
        } else if (inForm && "input".equalsIgnoreCase(localName)) {
            form.addInput(toAttributeMap(attributes));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (inForm && "form".equalsIgnoreCase(localName)) {
            inForm = false;
            // Both checks must pass, and a null or empty name array always fails. Dropping leaves
            // form null, so the next form on the page is taken again as the first.
            if (form.hasAnyInput(anyOfNames) && form.hasAnyInput(requiredNames)) {
                // The form is done
            } else {
                // The form does not contain the inputs expected, so ignore it
                form = null;
            }
        }
    }

    /**
     * Make a new instance of FormData, can be overridden by subclasses to create a different type.
     * @param attributes
     * @return the form data object
     */
    protected FormData createForm(Map<String, String> attributes) {
        return new FormData(attributes);
    }

}
