/*
 * Sends HTTP requests for Atom and JSON model objects and fills a caller-supplied model object
 * from the response body. GET requests go through executeRequest, which adds the current
 * ServerConfig's authorization header and runs HttpManager.execute with an optional HttpContext.
 * POST, PUT and DELETE requests go through send, which adds the same header and passes the body
 * and headers to HttpManager.executeFollowingRedirects. Both paths can then run checkStatus, and
 * parseResponse reads the body into the fill object as JSON or XML, depending on its Content-Type.
 * The many overloads only supply defaults (status check on, Atom content type, no context or
 * headers) before reaching these paths.
 */
package com.ibm.lotus.connections.mobile.model;

import android.util.Log;

import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.JsonModelSerializer;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpContext;

public class AtomClient {
	
	private static final String TAG = AtomClient.class.getSimpleName();
	/**
	 * Shared client created on first use. The class has no other instance state, so every caller
	 * uses this one object until reset clears it.
	 */
	private static AtomClient instance;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; after reset, the
	 * next call builds a fresh instance.
	 */
	public static AtomClient getInstance() {
		if (instance == null) {
			instance = new AtomClient();
		}
		return instance;
	}

	public <T extends ModelObject> T get(String url, T fill) throws IOException {		
		return get(url, fill, null);
	}

	public <T extends ModelObject> T get(String url, T fill, HttpContext context) throws IOException {		
		return get(url, fill, true, context);
	}

	public <T extends ModelObject> T get(String url, T fill, boolean checkStatus) throws IOException {		
		return get(url, fill, checkStatus, null);
	}

	public <T extends ModelObject> T get(String url, T fill, boolean checkStatus, HttpContext context) throws IOException {		
		return get(url, fill, checkStatus, context, null);
	}

	/**
	 * The extra headers are added directly onto the GET; a null or empty map adds none. The status
	 * check runs only when checkStatus is true.
	 */
	public <T extends ModelObject> T get(String url, T fill, boolean checkStatus, HttpContext context, Map<String, String> headers) throws IOException {		
		
		HttpGet get = new HttpGet(url);
		if( (headers != null) && !headers.isEmpty() ) {
			addHeaders( get, headers );
		}
		
		return execute(get, fill, context, checkStatus);
	}
	
	public <T extends ModelObject> T execute(HttpGet get, T fill) throws IOException {
		return execute(get, fill, null);
	}

	public <T extends ModelObject> T execute(HttpGet get, T fill, HttpContext context) throws IOException {
		return execute(get, fill, context, true);
	}

	/**
	 * The response status is checked before any parsing, so an error status throws before the fill
	 * object is touched.
	 */
	private <T extends ModelObject> T execute(HttpGet get, T fill, HttpContext context, boolean checkStatus) throws IOException {
		HttpResponse resp = executeRequest(get, context, checkStatus);

		if (fill instanceof Feed<?>) {
			try {
				// The Last-Modified header is preferred; the response's Date header is used only
				// when Last-Modified is absent. If both are missing, the feed's timestamp is left
				// unchanged.
				Header timestamp = resp.getFirstHeader("Last-Modified");
				if(timestamp == null) {
					timestamp = resp.getFirstHeader("Date");
				}
				if(timestamp != null) {
					Date date = DateUtils.parseDate(timestamp.getValue());
					Feed<?> feed = (Feed<?>) fill;
					feed.setTimestamp(date);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// parseResponse hands back the same fill object (or null), so its type is the caller's.
		return (T) parseResponse(fill, resp);		
	}
	
	public void delete(String url) throws IOException {
		delete( url, (Map<String,String>)null );
	}
	
	public void delete(String url, boolean sendOverride) throws IOException {
		delete(url, sendOverride, null);
	}
	
	/**
	 * When sendOverride is true, the request is sent as a bodyless POST carrying an override
	 * header instead of a real DELETE.
	 */
	public void delete(String url, boolean sendOverride, Map<String, String> headers) throws IOException {
		if( sendOverride ) {
			if ( headers == null ) {
				headers = new HashMap<String,String>();
			}
			// This writes into the caller's map when one is passed in, so the header stays in that
			// map after the call.
			headers.put( "X-Method-Override", "DELETE" );
			
			// The body is null, so post adds no Content-Type header. The status is still checked,
			// and an error status throws AtomHttpException.
			HttpResponse resp = post(url, null, headers);
			if( resp != null ) {
				// Only the status matters for a delete, so the body is consumed without being
				// parsed into a model.
				MobileFileUtils.consumeEntity(resp.getEntity());
			}
		} else {
			delete( url, headers );
		}
	}

	public void delete(String url, Map<String, String> headers) throws IOException {
		HttpResponse resp = send(new HttpDelete(url), null, headers);
		if( resp != null ) {
			MobileFileUtils.consumeEntity(resp.getEntity());
		}
	}

	public ModelObject post(String url, String xml, ModelObject fill, boolean checkStatus) throws IOException {
		return post(url, xml, fill, "application/atom+xml", checkStatus);
	}
	
	public ModelObject post(String url, String xml, ModelObject fill, String contentType) throws IOException {
		return parseResponse(fill, post(url, xml, contentType));
	}

	public ModelObject post(String url, String xml, ModelObject fill, String contentType, boolean checkStatus) throws IOException {
		return parseResponse(fill, post(url, xml, contentType, checkStatus));
	}

	public Feed<?> post(String url, String xml, Feed<?> fill) throws IOException {
		return post(url, xml, fill, "application/atom+xml");
	}

	public Feed<?> post(String url, String xml, Feed<?> fill, String contentType) throws IOException {
		return (Feed<?>)parseResponse(fill, post(url, xml, contentType));
	}

	public HttpResponse post(String url, String xml) throws IOException {
		return post(url, xml, "application/atom+xml");
	}

	public HttpResponse postForResponse(String url, String xml) throws IOException {
		return post(url, xml);
	}

	public HttpResponse post(String url, String xml, String contentType) throws IOException {
		return post(url, xml, contentType, true);
	}

	/**
	 * Content-Type is sent only when there is a body. For example, post(url, null,
	 * "application/json", true) sends no headers at all.
	 */
	public HttpResponse post(String url, String xml, String contentType, boolean checkStatus) throws IOException {
		Map<String, String> headers = null;
		if (xml != null) {
			headers = new HashMap<String, String>(1);
			headers.put("Content-Type", contentType);
		}
		return post(url, xml, headers, checkStatus);
	}

	public StorableModelObject post(String url, String xml, StorableModelObject fill, Map<String, String> headers) throws IOException {
		return (StorableModelObject)parseResponse(fill, post(url, xml, headers));
	}

	public HttpResponse post(String url, String xml, Map<String, String> headers) throws IOException {
		return post(url, xml, headers, true);
	}

	public HttpResponse post(String url, String xml, Map<String, String> headers, boolean checkStatus) throws IOException {
		return send(new HttpPost(url), xml, headers, checkStatus);
	}

	public StorableModelObject post(String url, String xml, StorableModelObject fill) throws IOException {
		return (StorableModelObject)parseResponse(fill, put(url, xml));
	}

	/**
	 * A Content-Type header is added only when there is a body and the caller has not already set
	 * one. The default is application/atom+xml.
	 */
	public StorableModelObject put(String url, String xml, StorableModelObject fill, Map<String, String> headers) throws IOException {
		if (headers == null && xml != null)
			headers = new HashMap<String, String>(1);
		if (xml != null && !headers.containsKey("Content-Type"))
			headers.put("Content-Type", "application/atom+xml");
		return (StorableModelObject)parseResponse(fill, put(url, xml, headers));
	}

	public HttpResponse put(String url, String xml) throws IOException {
		return put(url, xml, "application/atom+xml");
	}

	public HttpResponse put(String url, String xml, String contentType) throws IOException {
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Content-Type", contentType);
		return put(url, xml, headers);
	}

	public HttpResponse put(String url, String xml, Map<String, String> headers) throws IOException {
		return send(new HttpPut(url), xml, headers);
	}

	private HttpResponse send(HttpRequestBase request, String xml, Map<String, String> headers) throws IOException {
		return send(request, xml, headers, true);
	}

	/**
	 * Unlike executeRequest, this path passes no HttpContext, and the headers travel as a map to
	 * HttpManager instead of being set on the request.
	 */
	private HttpResponse send(HttpRequestBase request, String xml, Map<String, String> headers, boolean checkStatus) throws IOException {
		ServerConfig config = ServerConfig.getCurrentInstance();
		if( config != null ) {
			config.addAuthorizationHeader( request );
		}
		HttpResponse resp = HttpManager.getInstance().executeFollowingRedirects(request, xml, headers);

		if (checkStatus)
			checkStatus(request, resp);
		
		return resp;
	}

	private void addHeaders( HttpRequestBase method, Map<String,String> headers ) {
		if (headers != null) {
		    for (Map.Entry<String, String> entry : headers.entrySet()) {
		    	method.addHeader(entry.getKey(), entry.getValue());
		    }
		}
	}
	
	private HttpResponse executeRequest(HttpRequestBase method, HttpContext context) throws IOException {
		return executeRequest(method, context, true);
	}

	private HttpResponse executeRequest(HttpRequestBase method, HttpContext context, boolean checkStatus) throws IOException {
		Log.i(TAG, "Executing api call, method: " + method.getMethod() + " uri: " + method.getURI());
		
		ServerConfig config = ServerConfig.getCurrentInstance();
		if( config != null ) {
			config.addAuthorizationHeader( method );
		}
		HttpResponse resp = HttpManager.getInstance().execute(method, context);
		
		if (checkStatus)
			checkStatus(method, resp);
		
		return resp;
	}

	/**
	 * A 304 response is accepted, as is any status from 200 to 299. Anything else is logged, its
	 * body is consumed, and AtomHttpException is thrown with that status. For example, 404 throws
	 * with the message "HTTP Error: 404", while 204 passes.
	 */
	private void checkStatus(HttpRequestBase method, HttpResponse resp) throws IOException {
		int statusCode = resp.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			// Ok!
		} else if (statusCode < 200 || statusCode >= 300) {
			AppLogger.logWarning("ATOM error - type: " + method.getMethod() + " uri: " + method.getURI());
			MobileFileUtils.consumeEntity(resp.getEntity());
			throw new AtomHttpException(statusCode, "HTTP Error: " + statusCode);
		}
	}

	/**
	 * Returns null when there is no fill object or no entity, and returns the same fill object
	 * after parsing otherwise. The entity is consumed on every path.
	 */
	private ModelObject parseResponse(ModelObject fill, HttpResponse resp) throws IOException {
		ModelObject ret;
		HttpEntity entity = resp.getEntity();
		if (fill == null || entity == null) {
			MobileFileUtils.consumeEntity(entity);
			ret = null;
		} else {
			try {
				Header contentType = entity.getContentType();
				InputStream is = entity.getContent();
				// Any Content-Type containing "/json", such as "application/json; charset=UTF-8",
				// takes the first branch. A "text/javascript" type uses the JSON reader with its
				// extra flag set. A missing or other type falls through to XML parsing.
				if( contentType != null && contentType.getValue().contains("/json") ) {
					JsonModelSerializer.readInto(fill, is);
				} else if( contentType != null && contentType.getValue().contains("text/javascript") ) {
					JsonModelSerializer.readInto(fill, is, true);
				} else {
					// The final option is true only when the fill is a SurveyQuestions object, or
					// a Feed whose entry class is SurveyQuestions.
					XmlRawCapture.parseWithOptions(
							fill, 
							fill.getClass(), 
							is, 
							(fill instanceof SurveyQuestions) ||
							(fill instanceof Feed<?> && ((Feed<?>)fill).getEntryClass() == SurveyQuestions.class)
					);
				}
			} catch (Exception exc) {
				// Parser and stream failures are rethrown as IOException, so callers handle a
				// single exception type.
				throw new IOException(exc);
			} finally {
				// Runs on both success and failure, so the entity is consumed even when parsing
				// throws.
				MobileFileUtils.consumeEntity(entity);
			}
			ret = fill;
		}
		return ret;
	}
	
	/**
	 * The status is checked, so a non-2xx response throws. On success, the body is consumed and
	 * the response is returned so callers can read its status line and headers.
	 */
	public HttpResponse head(String url) throws IOException {
		HttpResponse resp = executeRequest(new HttpHead(url), null);
		if (resp != null) {
			MobileFileUtils.consumeEntity(resp.getEntity());
		}
		return resp;
	}
	
	/**
	 * Drops the shared client, so the next getInstance call creates a new one.
	 */
	public static void reset() {
		instance = null;
	}
	
}
