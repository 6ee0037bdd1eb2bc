/*
 * Provides default behaviour for services that load remote feeds into model objects and store them
 * through content providers; subclasses supply the service name, cache key and empty model for
 * each URI through the three abstract methods. Loading runs from fetchModel or loadModel through
 * loadModelPage to loadModelFromString, which fills the model from createModel through AtomClient
 * and unwraps any holder. handleResult then passes the model and its elements on to
 * DataService.updateEntries. A separate JSON path builds a URL with query parameters, fetches it
 * through HttpManager, strips known prefixes and parses the body with org.json. By default, error
 * handling deletes cached data on not-found responses and logs every exception except
 * cancellations.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.AtomStatusException;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ElementContainer;
import com.pelrara.android.common.model.JsonModelSerializer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.ModelObjectHolder;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the default interface for a central service that can load various service feeds
 */
public abstract class BaseDataService {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor. All Rights Reserved.";
    
    /**
     * The default cache key ignores the extras, so requests that differ only in their extras share
     * the key that getCacheKey derives from the URI.
     */
    protected String getDefaultCacheKey(Uri uri, Bundle extras) {
        return getCacheKey(uri);
    }

    /**
     * The default writer copies the object's fields into the supplied values and does not use the
     * feed URI or the provider client; those parameters are there for overriding writers.
     */
    protected void writeObject(Uri feedUri, StorableModelObject storable, ContentValues values, ContentProviderClient client) throws RemoteException {
        storable.write(values);
    }

    /**
     * Chooses between insert and update by first querying the URI: any row present leads to an
     * update with no selection, otherwise the values are inserted. The cursor is used only for its
     * count and is closed in finally, even when a provider call throws RemoteException.
     */
    protected void upsert(Uri uri, ContentValues values, ContentProviderClient client) throws RemoteException {

        Cursor cursor = null;
        try {
            cursor = client.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                client.update(uri, values, null, null);
            } else {
                client.insert(uri, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This hook runs after a model is loaded; the default passes method, URI, model and elements
     * unchanged to DataService.updateEntries, and overrides may rewrite the URI or add writes
     * around that call.
     */
    protected void handleResult(DataService dataService, int method, Uri uri, Bundle bundle, ModelObject modelObject, List<?> elements)
            throws IOException {
        dataService.updateEntries(method, uri, modelObject, elements);
    }

    /**
     * Returns the caller's extras unchanged, or a new empty Bundle when they are null, so callers
     * never receive null.
     */
    public Bundle getBundle(Uri uri, Bundle extras) {
        return (extras == null ? new Bundle() : extras);
    }

    public ArrayList<String[]> getStringArrays(Uri feedUri) {
        return null;
    }

    /**
     * The default paging configuration passes null for every option and false for both flags;
     * subclasses override it for their own URIs.
     */
    public PagingSyncHelper createConfig(Uri uri, Bundle bundle) {
        return new PagingSyncHelper(false, null, null, null, null, false, (String[]) null);
    }

    /**
     * Returns service objects used to load lists of paged objects.
     * 
     * Returns null by default.
     */
    public PagedService[] getFilters(Uri uri) {
        return null;
    }

    /**
     * Elements exist only when the model is an ElementContainer; any other model, including null,
     * yields null.
     */
    public List<?> getElements(Uri feedUri, ModelObject modelObject) {
        return (modelObject instanceof ElementContainer ? ((ElementContainer) modelObject).getElements() : null);
    }

    /**
     * Builds the request URL from the URI and bundle through UriRouter and loads that one page;
     * the method code is passed on for overrides of loadModelPage, and the default ignores it.
     */
    public ModelObject fetchModel(Uri uri, Bundle bundle, int method) throws IOException {
        return loadModelPage(uri, UriRouter.buildUrl(uri, bundle), method);
    }

    public ModelObject loadModel(Uri uri, Bundle bundle) throws IOException {
        return loadModelFromString(uri, UriRouter.buildUrl(uri, bundle));
    }

    public ModelObject loadModelPage(Uri uri, String pageUrl, int method) throws IOException {
        return loadModelFromString(uri, pageUrl);
    }

    /**
     * Fills a fresh model from createModel with the response from the URL; when the result is a
     * ModelObjectHolder, the wrapped model is returned instead.
     */
    public ModelObject loadModelFromString(Uri uri, String url) throws IOException {
        ModelObject modelObject = AtomClient.getInstance().get(url, createModel(uri));
        return (modelObject instanceof ModelObjectHolder ? ((ModelObjectHolder) modelObject).getModelObject() : modelObject);
    }

    /**
     * Decodes the bytes with the platform default charset and parses them into a new model for the
     * URI. Any parse exception is logged rather than thrown, so the caller gets the model in
     * whatever state parsing left it.
     */
    public ModelObject parseModel(Uri uri, int format, byte[] data) {
        ModelObject modelObject = createModel(uri);
        StringReader reader = new StringReader(new String(data));
        try {
            // Format 2 is read as JSON, any other format as XML
            if (format == 2) {
                JsonModelSerializer.readInto(modelObject, reader);
            } else {
                XmlRawCapture.parse(modelObject, reader);
            }
        } catch (Exception e) {
            AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
        }
        return modelObject;
    }

    /**
     * Does nothing by default; subclasses may reset cached state here.
     */
    public void clearCaches() {
    }

    public abstract String getServiceName(Uri uri);

    public abstract String getCacheKey(Uri uri);

    public abstract ModelObject createModel(Uri uri);

    /**
     * Fetches the JSON object at the given URL with the parameters appended as query parameters and returns
     * its named array. Returns an empty array if nothing was loaded and null if the array could not be read.
     * 
     * @param urlStr
     */
    public JSONArray getJsonArray(String urlStr, Map<String, String> params, String jsonArrayName) throws IOException {
        // Each map entry becomes one query parameter on the URL, in the map's iteration order; a
        // null or empty map leaves the URL unchanged.
        Uri uri = Uri.parse(urlStr);
        Uri.Builder builder = uri.buildUpon();
        JSONArray jsonArray = null;
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            Iterator<String> keyIt = keys.iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                String value = params.get(key);
                builder.appendQueryParameter(key, value);
            }
        }
        // A null object yields an empty array. A missing or non-array name throws inside
        // getJSONArray, and the method then returns null.
        JSONObject jObject = this.getJsonObject(builder.toString());
        try {
            if (jObject != null) {
                jsonArray = jObject.getJSONArray(jsonArrayName);
            } else {
                jsonArray = new JSONArray();
            }
        } catch (Exception e) {
            AppLogger.logWarning("Exception in getJSONItems() - " + e.getClass().getCanonicalName());
            return null;
        }
        return jsonArray;
    }

    /**
     * Loads and parses the JSON object at the given URL. A leading "(" wrapper or "{}&&" prefix is stripped
     * before parsing. Returns null if the response could not be parsed.
     * 
     * @param strUrl
     */
    public JSONObject getJsonObject(final String strUrl) throws IOException {

        final HttpGet httpGet;
        InputStream inStream = null;
        JSONObject jObj = null;
        String jsonData;
        int statusCode;
        try {
            // The language parameter is appended before sending, and checkResponse rejects any
            // status outside 200–299 before the body is read.
            httpGet = new HttpGet(MobileFileUtils.appendLangParam(strUrl));
            HttpResponse response = HttpManager.getInstance().execute(httpGet);
            statusCode = response.getStatusLine().getStatusCode();
            checkResponse(httpGet, response, statusCode);

            HttpEntity entity = response.getEntity();
            inStream = entity.getContent();

            // The whole body is read and then trimmed, so the prefix checks below see its first
            // non-whitespace character.
            jsonData = readStream(inStream).trim();

            if (statusCode >= 200 && statusCode < 300) {

                // A body starting with ( loses its first character and its last two, so ({"a":1});
                // becomes {"a":1}.
                if (jsonData.startsWith("(")) {
                    jsonData = jsonData.substring(1, jsonData.length() - 2);

                } else if (jsonData.startsWith("{}&&")) {
                    // Drops the four-character {}&& prefix, so {}&&{"a":1} becomes {"a":1}.
                    jsonData = jsonData.substring(4);
                }
                jObj = new JSONObject(jsonData);

                return jObj;
            } else {
                AppLogger.logFiner("JSON error - url: " + strUrl + "  jsonData: " + jsonData);

            }

        } catch (IOException e) {
            // I/O failures are passed on to the caller, while other exceptions, such as a JSON
            // syntax error, are logged and end in a null return.
            throw e;
        } catch (Exception e) {
            AppLogger.logWarning("Exception in getJSONObject() - " + e.getClass().getCanonicalName());
        } finally {
            // Runs on every path, including the early return of the parsed object.
            MobileFileUtils.closeQuietly(inStream);
        }
        return null;
    }

    /**
     * For a status outside 200–299 the entity is consumed before throwing, so the response body is
     * not left unread, and the exception carries the status code.
     */
    private void checkResponse(HttpRequestBase request, HttpResponse response, int statusCode) throws IOException {
        if (statusCode < 200 || statusCode >= 300) {
            AppLogger.logWarning("JSON request error - type: " + request.getMethod() + " uri: " + request.getURI());
            HttpEntity entity = response.getEntity();
            MobileFileUtils.consumeEntity(entity);
            throw new AtomStatusException(statusCode, "JSON Request Error: " + statusCode);
        }
    }

    /**
     * Generic method to read the input stream
     * 
     * @param is
     */
    public String readStream(InputStream is) throws IOException {

        // Reads one byte at a time into memory and decodes only at the end, so a UTF-8 character
        // is never split between reads. The caller still owns the stream and must close it.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = is.read();
        while (i != -1) {
            bo.write(i);
            i = is.read();
        }
        return bo.toString("utf-8");

    }

    /**
     * Resolves the intent from the URL of the entry's subject; because the default getIntentForUri
     * returns null, entries get no intent unless a subclass overrides it.
     */
    public Intent getIntentForEntry(Context context, ActivityStreamEntryWrapper wrapper) {
        return getIntentForUri(context, Uri.parse(wrapper.subject.getUrl()));
    }

    public Intent getIntentForUri(Context context, Uri uri) {
        return null;
    }

    public String resolveUri(Context context, Intent intent, Uri uri) {
        return IntentUtils.buildServiceUrl(uri, intent.getData());
    }

    public Intent createIntent(Context context, Uri uri) {
        return null;
    }

    /**
     * Stamps ACCESSED with the current time in milliseconds at the URI, through a provider client
     * that is released in finally. A RemoteException is printed and otherwise ignored.
     */
    protected void markAccessed(DataService dataService, Uri uri) {
        ContentProviderClient client;
        ContentValues values = new ContentValues(1);
        values.put("ACCESSED", System.currentTimeMillis());
        client = dataService.getContentResolver().acquireContentProviderClient(uri);
        try {
            client.update(uri, values, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            client.release();
        }
    }

    /**
     * Cache lifetime defaults to the current server configuration's sync threshold for every URI.
     */
    public long getCacheTime(Uri uri) {
        return ServerConfig.getCurrentInstance().getSyncThreshold();
    }

    /**
     * Only cancellations are ignored by default, so handleError logs every other exception.
     */
    public boolean shouldIgnoreError(Uri uri, Exception e) {
        return (e instanceof CancellationException);
    }

    public String getTag(Uri uri, Bundle bundle) {
        return UriRouter.buildUrlFromHandler(uri, bundle, this);
    }

    /**
     * Reads the status by treating the exception as an AtomHttpException. When isNotFound holds,
     * clearUri deletes the cached data and the ignore check uses the URI it returns; otherwise the
     * original URI is used, and the tag goes unused.
     */
    public void handleError(int method, String tag, Uri uri, Exception e) {
        AtomHttpException atomException = (AtomHttpException) e;
        int status = atomException.getStatusCode();
        Uri newuri;
        if (isNotFound(uri, status, method)) {
            newuri = clearUri(uri);
        } else {
            newuri = uri;
        }
        if (!shouldIgnoreError(newuri, e)) {
            AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
        }
    }

    /**
     * Example: status 404 counts as not found for any method, while 403 counts only when the
     * method is 2, so a 403 for method 1 keeps its cached data.
     */
    protected boolean isNotFound(Uri uri, int status, int method) {
        // For method 2 a 403 is treated as not found as well
        return ((status == 404) || (method == 2 && status == 403));
    }

    /**
     * Deletes everything the provider holds under the forced form of the URI, using the
     * application context's resolver, and returns that forced URI.
     */
    protected Uri clearUri(Uri uri) {
        Uri newuri = DataProvider.forceUri(uri);
        ConnectionsApplication.getAppContext().getContentResolver().delete(newuri, null, null);
        return newuri;
    }

}
