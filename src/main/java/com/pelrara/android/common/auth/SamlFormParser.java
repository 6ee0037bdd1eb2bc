/*
 * A FormParser subclass that builds each HTML form it meets as a SamlForm. When a form closes, it
 * keeps the form only if the form is postable as a SAML response. A form that has no SAMLResponse
 * input or no non-empty action attribute is discarded, and may be logged first.
 */
package com.pelrara.android.common.auth;

import android.text.TextUtils;

import java.util.Map;

import org.xml.sax.SAXException;

import com.pelrara.android.common.logging.AppLogger;

public class SamlFormParser extends FormParser
{

	public SamlFormParser(String htmlContent)
	{
		super(htmlContent, null, null);
	}


	@Override
	protected FormData createForm(Map<String, String> attrs)
	{
		return new SamlForm(attrs);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Only a closing form tag seen while inside a form ends it, and the tag name is matched
		// case-insensitively.
		if(inForm && "form".equalsIgnoreCase(localName))
		{
			inForm = false;
			// Both conditions are required: a form with SAMLResponse but an empty action is still
			// dropped.
			if(!(form.hasInput("SAMLResponse") && !TextUtils.isEmpty(form.getAttribute("action"))))
			{
				final java.util.logging.Level traceLevel = AppLogger.finerLevel;
				if(AppLogger.isLoggable(traceLevel))
				{
					AppLogger.logFiner("Form does not container target, action or samlresponse");
					form.logForm();
				}
				
				// Because form does not contain the listed inputs
				// the form must not be one we can POST against
				form =null;
			}
		}
	}

}
