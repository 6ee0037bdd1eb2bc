/*
 * A response model that XmlRawCapture fills from a markup page. The status comes from the content
 * of the "status" meta tag in the head, and the body text is parsed as one JSON object.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.json.JSONException;
import org.json.JSONObject;

@XmlNamespaces(namespaces = @XmlNamespace(uri = ""))
public class JsonResponse extends ModelObject {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Stays 0 when no status meta tag was bound.
	 */
	private int status;
	private JSONObject response;
	
	public JsonResponse() {
		super();
	}
	@XmlBind(paths = "head/meta[@name='status']/@content")
	public void setStatus(String status) {
		// The content must be integer text; anything else throws NumberFormatException.
		this.status = Integer.parseInt(status);
	}
	/**
	 * @param data JSON text of the response body
	 */
	@XmlBind(paths = "body")
	public void setProperties(String data) {
		try {
			this.response = new JSONObject(data);
		} catch (JSONException e) {
			// Invalid JSON is rethrown unchecked; the upload handlers catch it as Exception and
			// turn it into an IOException.
			throw new RuntimeException(e);
		}
	}
	public int getStatus() {
		return status;
	}
	public JSONObject getResponse() {
		// Null when no body element was bound.
		return response;
	}
}
