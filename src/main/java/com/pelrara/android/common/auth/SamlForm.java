package com.pelrara.android.common.auth;

import java.io.InputStream;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Form data of a SAML post form, with accessors for its RelayState, SAMLResponse and TARGET
 * inputs and its action.
 *
 */
public class SamlForm extends FormData {

    public SamlForm() {
        super();
    }

    public SamlForm(Map<String, String> attributes) {
        super(attributes);
    }

    /**
     * Utility method which using TagSoup tries to parse an HTML form into
     * {@link SamlForm} object.
     *
     * @param is
     *            InputStream representing the HTML response.
     * @param formName
     *            formName which is being looked for. If it is null then the first
     *            form found will be used.
     * @return {@link SamlForm} object that represents an HTML form, or null.
     */
    @SuppressWarnings("deprecation")
    public static SamlForm parse(InputStream is, String formName) {
        try {
            // TagSoup is loaded by reflection
            Class<?> clsHtmlSchema = Class.forName("org.ccil.cowan.tagsoup.HTMLSchema");
            Class<?> clsParser = Class.forName("org.ccil.cowan.tagsoup.Parser");
            Object schema = clsHtmlSchema.newInstance();
            XMLReader htmlParser = (XMLReader) clsParser.newInstance();
            htmlParser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
            SamlFormParser parser = new SamlFormParser(formName);
            htmlParser.setContentHandler(parser);
            htmlParser.parse(new InputSource(is));

            // If the parser produced something other than a SamlForm, this cast throws and the
            // catch returns null.
            return (SamlForm) parser.form;
        } catch (Exception err) {
            // Unlike FormData.parse, failures are not logged. Any exception, including missing
            // TagSoup classes, gives null.
            return null;
        }
    }

    /**
     * A helper method to parse the form response using default values.
     * @param is that represents the SAML response.
     * @return the authentication form, or null if the response cannot be parsed
     *         as an authentication form.
     */
    public static SamlForm parseDefault(InputStream is) {
        // A null formName means the first form found is used, as the parse documentation states.
        return parse(is, null);
    }

    /**
     * Returns the value of the RelayState input or null if there isn't one
     * @return The current RelayState value in the hidden field
     */
    public String getRelayState() {
        // The input name is matched ignoring case, and getInputValue does not consult the second
        // argument.
        return getInputValue("RelayState", "value");
    }

    /**
     * Returns the value of the SAMLResponse input or null if there isn't one
     * @return The current SAMLResponse value in the hidden field
     */
    public String getSamlResponse() {
        return getInputValue("SAMLResponse", "value");
    }


    /**
     * Returns the value of the TARGET input or null if there isn't one
     * @return The current TARGET value in the hidden field
     */
    public String getTarget() {
        return getInputValue("TARGET", "value");
    }

    /**
     * Returns the action attribute of the form or null if there isn't one
     * @return The action URL
     */
    public String getAction() {
        // This lookup is case-sensitive, unlike getAttribute, so an attribute parsed as "ACTION"
        // gives null here.
        return this.attributes.get("action");
    }
}
