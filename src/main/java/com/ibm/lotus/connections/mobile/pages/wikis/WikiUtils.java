/*
 * Permission checks and a page content fetch for wikis. Both permission checks require the Textbox
 * editor to be supported on the device, and then look for a named token in the permissions string.
 * fetchPageContent sends a GET with the language parameter appended and returns the whole body
 * decoded as UTF-8.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class WikiUtils {

	public static boolean canAddChild(String permissions) {
		return TextboxEditor.isSupported() && EntryUtils.containsToken(permissions, "AddChild");
	}

	public static boolean canEditContent(String permissions) {
		return TextboxEditor.isSupported() && EntryUtils.containsToken(permissions, "EditContent");
	}

    public static String fetchPageContent(String pageUrl) throws Exception {
        HttpGet get = new HttpGet(MobileFileUtils.appendLangParam(pageUrl));

        HttpResponse response = HttpManager.getInstance().execute(get);
        // Any status other than 200, including other 2xx codes, counts as failure; the response is
        // consumed before throwing so the connection is released.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            AppLogger.logFiner("Could not retrieve wiki page: HttpStatus:"
                    + response.getStatusLine().getStatusCode(), new Object[0]);
            MobileFileUtils.consumeResponse(response);
            throw new Exception("Error retrieving wiki page");
        }
        HttpEntity entity = response.getEntity();

        // The whole body is read into memory before the entity is released.
        String entityContent = EntityUtils.toString(entity, "UTF-8");

        // Consume the entity to free up HTTP connection
        MobileFileUtils.consumeEntity(entity);

        return entityContent;
    }
}
