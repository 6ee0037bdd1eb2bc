package com.pelrara.android.common.auth;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.pelrara.android.common.logging.AppLogger;

/**
 * Utility class to parse login forms HTML of types like form, form fields and other
 * values. It also allows search in the form for values so that they can be used in the
 * login process.
 */
public class FormData {
    /**
     * Keys keep the attribute names as parsed, so lookups go through getValueIgnoreCase rather
     * than get.
     */
    public Map<String, String> attributes;
    public List<Map<String, String>> inputs;

    public FormData() {
        attributes = new HashMap<String, String>();
        inputs = new ArrayList<Map<String, String>>();
    }

    /**
     * Uses the given map itself rather than a copy.
     */
    protected FormData(Map<String, String> attributes) {
        this.attributes = attributes;
        this.inputs = new ArrayList<Map<String, String>>();
    }

    /**
     * Appends the attributes of an input field to the list of inputs of this form.
     */
    protected void addInput(Map<String, String> input) {
        inputs.add(input);
    }

    /**
     * Utility method which using TagSoup tries to parse an HTML form into
     * {@link FormData} object.
     *
     * @param is
     *            InputStream representing the HTML response.
     * @param formName
     *            formName which is being looked for. If it is null then the first
     *            form found will be used.
     * @param anyOfNames
     *            only keep the form if any of the following input fields are found.
     * @param requiredNames
     *            only keep the form if also any of the following input fields are found.
     * @return {@link FormData} object that represents an HTML form, or null.
     */
    @SuppressWarnings("deprecation")
    public static FormData parse(InputStream is, String formName,
                                 String[] anyOfNames, String[] requiredNames) {
        FormData result = null;

        try {
            // TagSoup is loaded by reflection
            Class<?> clsHtmlSchema = Class.forName("org.ccil.cowan.tagsoup.HTMLSchema");
            Class<?> clsParser = Class.forName("org.ccil.cowan.tagsoup.Parser");
            Object schema = clsHtmlSchema.newInstance();
            XMLReader htmlParser = (XMLReader) clsParser.newInstance();
            // Makes TagSoup parse the input with its HTML schema.
            htmlParser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
            FormParser parser = new FormParser(formName, anyOfNames, requiredNames);
            htmlParser.setContentHandler(parser);
            htmlParser.parse(new InputSource(is));

            // Null when no form on the page qualified.
            result = parser.form;
        } catch (Exception err) {
            AppLogger.logFinerThrowableMessage(err, "FormAuthData failed to parse response.");
            result = null;
        }

        return result;
    }

    /**
     * Figures out if a {@link FormData} object contains an input field whose name matches up the one
     * requested here.
     * @param name
     * @return true if the input field was found, false otherwise.
     */
    public boolean hasInput(String name) {
        boolean result = false;

        for (Map<String, String> input : this.inputs) {
            // Inputs without a name attribute never match.
            String inputName = getValueIgnoreCase(input, "name");
            if (inputName != null && inputName.equalsIgnoreCase(name)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Figures out if the {@link FormData} object contains any of the input
     * fields matching with the ones requested in parameter.
     * @param names
     * @return true if any of the fields matches or false otherwise
     */
    public boolean hasAnyInput(String[] names) {
        boolean result = false;

        // Null or empty names always give false.
        if (names != null && names.length != 0) {
            for (String name : names) {
                if (hasInput(name)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets the form attribute requested
     * @param attrName attribute name
     * @return the attribute as defined in the form, null if not present
     */
    /**
     * True if the form has an input named by any of the given names (the candidate field names
     * from the preferences); false for none.
     */
    public boolean hasInput(String[] names) {
        return getAttribute(names) != null;
    }

    /**
     * Of the given candidate field names, returns the first one the form has an input for, or
     * null if none matches.
     */
    public String getAttribute(String[] names) {
        if (names != null) {
            for (String name : names) {
                if (hasInput(name)) {
                    return name;
                }
            }
        }
        return null;
    }

    public String getAttribute(String attrName) {
        return getValueIgnoreCase(this.attributes, attrName);
    }

    /**
     * For traceability/debugging purposes, this method allows to log the form
     * through AppLogger.
     */
    public void logForm() {
        Set<Map.Entry<String, String>> attribs = this.attributes.entrySet();
        AppLogger.logFine("Form attributes follows:");
        logEntries(attribs);

        int index = 0;
        for (Map<String, String> input : this.inputs) {
            AppLogger.logFine("Input field %d follows:", index ++);
            logEntries(input.entrySet());
        }
    }

    /**
     * Find an input field using any of the names specified in names list. This
     * method is case insensitive.
     *
     * @param names
     *            list of names to be used in the search.
     * @return the name specified in the names parameter, null if no names
     *         parameter were found.
     */
    public String findInputName(String[] names) {
        String result = null;

        if (names != null && names.length != 0) {
            // The first input in form order wins, not the first entry of names; inputs "Password",
            // "user" with names {"USER", "password"} return "password".
            for (Map<String, String> input : this.inputs) {
                String inputName = getValueIgnoreCase(input, "name");
                if (inputName != null) {
                    for (String name : names) {
                        if (inputName.equalsIgnoreCase(name)) {
                            // Returns the spelling from names, not the one used in the form.
                            result = name;
                            break;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Utility method that does a search over a map which ignores keys case. Note: null keys are not supported.
     *
     * @param map
     *            map to be search into.
     * @param key
     *            the key to be found in the map. It ignores the key case.
     * @return return the value associated with the key if a match is found or null otherwise.
     */
    public String getValueIgnoreCase(Map<String, String> map, String key) {
        String value = null;

        // key must not be null, since equalsIgnoreCase is called on it. When two keys differ only
        // by case, whichever the map iterates first wins.
        if (map.size() != 0) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (key.equalsIgnoreCase(entry.getKey())) {
                    value = entry.getValue();
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Gets the input value if it exists, returns null in any other case.
     *
     * @param inputName
     *            name to search for the input. (It ignores the inputName case)
     * @param attribute
     *            not consulted; the value attribute of the input is always returned.
     * @return the value attribute of the input if the target input is found, null otherwise.
     */
    public String getInputValue(String inputName, String attribute) {
        String value = null;

        // The first input whose name matches wins; later duplicates are ignored.
        Iterator<Map<String, String>> it = this.inputs.iterator();
        while (it.hasNext()) {
            Map<String, String> input = it.next();
            String name = getValueIgnoreCase(input, "name");
            if (name != null && name.equalsIgnoreCase(inputName)) {
                value = getValueIgnoreCase(input, "value");
                break;
            }
        }

        return value;
    }

    protected void logEntries(Set<Map.Entry<String, String>> entries) {
        for (Map.Entry<String, String> item : entries) {
            AppLogger.logFine("\t%s = %s", item.getKey(), item.getValue());
        }
    }
}
