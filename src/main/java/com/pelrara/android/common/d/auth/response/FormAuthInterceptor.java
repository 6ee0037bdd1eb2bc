/*
 * Response interceptor that detects an HTML login form in a GET response and, when the configured
 * form-auth settings allow it, submits the stored credentials and replaces the response with the
 * result. process first filters on status, configured field names, request method, marker headers,
 * path, host and content type. It then parses the buffered body into a FormData, chooses the post
 * URL, and executes a nested POST through the same HttpManager and context. Context attributes
 * carry the outcome: stopProcessingAttrib makes interceptors that check it return early during the
 * nested call, and authSuccessful and authErrorMessage report the result. Auth type bits and the
 * lockout mode are saved in preferences, and connection listeners are told the result on a
 * background task.
 */
package com.pelrara.android.common.d.auth.response;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.Resources2;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.FormData;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.d.auth.request.MdmHeaderInterceptor;
import com.pelrara.android.common.logging.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Response interceptor - handles form-based authentication.
 */
public class FormAuthInterceptor extends ResponseInterceptorBase
	{
		
		public FormAuthInterceptor(HttpManager client) {
			super(client);
		}

		/**
		 * Returns early, leaving the response untouched, at each failed precondition; credentials
		 * are posted only when every check passes and a form with both the username and password
		 * inputs is found.
		 */
		public void process(HttpResponse response, HttpContext context)
	            throws HttpException, IOException {
			
            if (context.getAttribute("stopProcessingAttrib") != null) {
                // another interceptor has indicated that there is no point in continuing
                return;
            }
            AppLogger.logEntry();
			// Only 200 and 401 responses are examined for a login page; redirects and errors pass
			// through unchanged.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK &&
					response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
				AppLogger.logExitValue("Incorrect status code");
				return;
			}
			HttpManager client = getClient();
			AppPreferences appPrefs = AppPreferences.getInstance(client.getContext());
			// All three form settings are needed later: the field names to find and fill the
			// inputs, and the URL list to match the request path.
			if (appPrefs.getAuthFormUsernameFields() == null || appPrefs.getAuthFormPasswordFields() == null
					|| appPrefs.getAuthFormUrls() == null) {
				AppLogger.logExitValue("No form auth details");
				return;
			}
			SharedPreferences prefs = client.getPrefs();
			// The client's user id is the value posted in the username field; an empty id means
			// nothing can be submitted.
			String password = client.getUserId();
			if (TextUtils.isEmpty(password)) {
				AppLogger.logExitValue("Empty password");
				return;
			}
			
			String requestUrl = LotusUtils.getRequestUrl(context, true);

			Uri uri = Uri.parse(requestUrl);
			// only GET requests are checked for a login form
			if (((HttpRequest)context.getAttribute("http.request")).getRequestLine().getMethod().compareTo("GET") != 0) {
				AppLogger.logExitValue("Method wasn't a GET");
				return;
			}

			// okForAuth becomes true if any configured marker header is present, the stored auth
			// type is 0, the isAuthFormTam flag is set, or the request path ends with a configured
			// form URL; a host mismatch or a non-HTML content type then vetoes it.
			boolean okForAuth = false;
			if (appPrefs.getAuthFormHeaders() != null) {
				for (String header : appPrefs.getAuthFormHeaders()) {
					if (response.getFirstHeader(header) != null) {
						okForAuth = true;
						break;
					}
				}
			}

			if (appPrefs.getAuthType() == 0) {
				okForAuth = true;
			}
			
			if (appPrefs.isAuthFormTam()) {
				okForAuth = true;
			}
			if (!okForAuth) {
				for (String formAuthUrl : appPrefs.getAuthFormUrls()) {
					AppLogger.logFine("Form Login Url is : " + formAuthUrl);
					AppLogger.logFine("Request Uri Path is : " + uri.getPath());
					// Suffix match: a configured entry /login.jsp accepts the path /app/login.jsp
					// but not /login.jsp/x.
					if (uri.getPath().endsWith(formAuthUrl)) {
						okForAuth = true;
						break;
					}
				}
			}
			// When a hostname is configured, a request to any other host is not
			// auto-authenticated, whatever matched above.
			if (appPrefs.getHostname() != null
					&& uri.getHost().compareToIgnoreCase(appPrefs.getHostname()) != 0) {
				okForAuth = false;
			}
			
			HttpEntity entity = response.getEntity();
			Header contentTypeHeader = (entity == null) ? null : entity.getContentType();
			String contentType = (contentTypeHeader == null) ? null : contentTypeHeader.getValue();
			// A missing content type does not veto; only a declared type without text/html does.
			if (contentType != null && !contentType.contains("text/html")) {
				okForAuth = false;
			}
			
			if (okForAuth) {
				AppLogger.logFine("Checking for a login form at url %s", requestUrl);
				
				try {
					// Buffering lets FormData.parse read the body while the caller can still read
					// it afterwards, because the buffered entity is put back on the response.
					if (!(entity instanceof org.apache.http.entity.BufferedHttpEntity)) {
						// Buffer the entity so that its content can be read again later
						entity = new BufferedHttpEntity(entity);
						response.setEntity(entity);
					}
					FormData formData = FormData.parse(entity.getContent(), appPrefs.getAuthFormName(),
							appPrefs.getAuthFormUsernameFields(), appPrefs.getAuthFormPasswordFields());
					if (formData != null) {
						AppLogger.logFine("Parsed auth form details follow");
						formData.logForm();
					}
				
					// Both configured inputs must exist in the parsed form, otherwise the page is
					// not treated as a login form and the response is left as it is.
					if (formData == null || !formData.hasInput(appPrefs.getAuthFormUsernameFields())
							|| !formData.hasInput(appPrefs.getAuthFormPasswordFields())) {
						AppLogger.logExitValue("User name or password field is null, giving up");
						return;
					}
				
					appPrefs.setAuthUrl(LotusUtils.getRequestUrl(context, true));

					String action = formData.getAttribute("action");
					String postUrl = null;
					// With no password stored, mode 1 (form authentication locked out) is written
					// to preferences and nothing is posted, so the caller receives the login page
					// response.
					if (TextUtils.isEmpty(client.getPassword())) {
						AppLogger.logFine("Turning on form auth lockout flag since no credentials are set");
						// 1: form authentication locked out
						AuthenticationModePrefs.setAuthenticationMode(getClient().getPrefs(), 1);
						return;
					} else {
						// Post URL precedence: the configured alternative URL (passed through the
						// session handler when one exists), then the form action resolved against
						// the request URL, then the request URL itself.
						if (appPrefs.getAlternativeAuthUrl() != null) {
							if (client.getSessionHandler() == null) {
								postUrl = appPrefs.getAlternativeAuthUrl();
							} else {
								postUrl = client.getSessionHandler().process(appPrefs.getAlternativeAuthUrl(), context, response);
							}
						}
						if (action != null && postUrl == null) {
							// Example: a request path of /a/b with the action login resolves to
							// /a/login on the same host; an action naming another host, or one
							// that resolves without a host, returns before anything is posted.
							URI entityBaseUrl = new URI(uri.toString());
							
							final URI formActionUri = new URI(action);
							final URI logonUrl = entityBaseUrl.resolve(formActionUri);
							if (logonUrl.getHost() == null
									|| !logonUrl.getHost().equalsIgnoreCase(entityBaseUrl.getHost())) {
								AppLogger.logExitValue("Form action host does not match the request host");
								return;
							}
							postUrl = logonUrl.toString();
						} else if (action == null && postUrl == null) {
							// neither a form action nor an alternative URL: post back to the request URL
							postUrl = requestUrl;
						}
					}
				
					// Normalizing removes dot segments, so /a/./b/../login becomes /a/login.
					final String normalizedPostUrl = new URI(postUrl).normalize().toString();
					AppLogger.logFine("Final form-based auth post URL: %s", normalizedPostUrl);
					HttpPost httpPost = new HttpPost(normalizedPostUrl);
					// With an alternative URL no body is sent; otherwise the body holds the user
					// id and password under the form's own field names, plus every hidden input,
					// so values embedded in the page are sent back.
					if (appPrefs.getAlternativeAuthUrl() == null) {
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						BasicNameValuePair unPair = new BasicNameValuePair(formData.getAttribute(appPrefs.getAuthFormUsernameFields()), password);
						parameters.add(unPair);
						BasicNameValuePair pwPair = new BasicNameValuePair(formData.getAttribute(appPrefs.getAuthFormPasswordFields()), client.getPassword());
						parameters.add(pwPair);
						
						for (Map<String, String> input : formData.inputs) {
							String inputType = formData.getValueIgnoreCase(input, "type");
							if ("hidden".equalsIgnoreCase(inputType)) {
								String name = formData.getValueIgnoreCase(input, "name");
								String value = formData.getValueIgnoreCase(input, "value");
								AppLogger.logFine("Form-based auth field[%s]: %s", name, value);
								BasicNameValuePair nvp = new BasicNameValuePair(name, value);
								parameters.add(nvp);
							}
						}

						httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
					}

					MdmHeaderInterceptor.addCustomHeaders(httpPost);
					// authSuccessful starts false, so every path below that does not reach the
					// success branch leaves a failure recorded. stopProcessingAttrib makes the
					// interceptors that check it, this one included, skip the nested POST's
					// response, so no second login attempt is made on it.
					context.setAttribute("authSuccessful", false);
					
					context.setAttribute("stopProcessingAttrib", "stopProcessingAttrib");
					context.setAttribute("authAttempted",false);
					
					if (entity != null) {
						entity.consumeContent();
					}
					
					context.setAttribute("authAttempted",true);
					HttpResponse httpResponse = client.execute(httpPost, context);
					
					// Removed after the call returns so that later interceptors run normally.
					context.removeAttribute("stopProcessingAttrib");
					AppLogger.logFine("Status from post: %s", httpResponse.getStatusLine().toString());
					switch (httpResponse.getStatusLine().getStatusCode()) {
					// A 401 from the post is a plain failure: the body is discarded and
					// authSuccessful stays false.
					case HttpStatus.SC_UNAUTHORIZED:
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						break;
					case HttpStatus.SC_FORBIDDEN:
					case HttpStatus.SC_PRECONDITION_FAILED:
						// 403 and 412 take the failure message from the first body line; an empty
						// line falls back to the status, for example 403 Forbidden.
						InputStream is = httpResponse.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						String errorMessage;
						try {
							errorMessage = reader.readLine();
						} finally {
							reader.close();
						}
						if (TextUtils.isEmpty(errorMessage)) {
							errorMessage = httpResponse.getStatusLine().getStatusCode() + " "
									+ httpResponse.getStatusLine().getReasonPhrase();
						}
						
						// The text through the colon and the character after it is cut: Error: bad
						// password becomes bad password.
						int pos = errorMessage.indexOf(":");
						if (pos != -1) {
							// Math.min guards a colon at the end: for ERR: the colon is at 3, 3 +
							// 2 = 5 is clamped to the length 4, and the message becomes empty.
							errorMessage = errorMessage.substring(Math.min(pos + 2, errorMessage.length()));
						}
						
						AppLogger.logFine("Status code %d received. Error Message is %s", 
								httpResponse.getStatusLine().getStatusCode(), errorMessage);

						context.setAttribute("authErrorMessage", errorMessage);						
						break;
					// Any other status, redirects included, is taken as success; its headers,
					// buffered body and status line replace the original response, so the caller
					// receives the post result instead of the login page.
					default:
						// Any other status means that auth was "successful"
						AppLogger.logFine("form-based authentication appears to be successful");
						context.setAttribute("authSuccessful", true);
						HttpEntity extractedEntity = httpResponse.getEntity();
						if (extractedEntity != null && !(extractedEntity instanceof org.apache.http.entity.BufferedHttpEntity)) {
							// Buffer the entity so that its content can be read again later
							extractedEntity =  new BufferedHttpEntity(extractedEntity);
						}							
						response.setHeaders(httpResponse.getAllHeaders());
						response.setEntity(extractedEntity);
						response.setStatusLine(httpResponse.getStatusLine());
						
						// The stored auth type is ORed with a bit chosen by the form action: 8
						// when the form had no action, 4 when the action contains pkmslogin.form
						// (which also sets the isAuthFormTam flag), and 1 otherwise. Bits
						// accumulate, so a stored 1 plus a new 8 gives 9, and the check below then
						// takes the 8/4 branch first.
						int authType = appPrefs.getAuthType();

						final String postAction = formData.getAttribute("action");
						if (postAction == null) {
							AppLogger.logFine("authType |= AUTH_TYPE_SITEMINDER");
							authType |= 8;
						} else if (postAction.contains("pkmslogin.form")) {
							AppLogger.logFine("authType |= AUTH_TYPE_TAM");
							authType |= 4;
							appPrefs.setAuthFormTam(true);
						} else {
							AppLogger.logFine("authType |= AUTH_TYPE_CONNECTIONS_FORM");
							authType |= 1;
						}
						appPrefs.setAuthType(authType);						
						if (((authType & 8) == 8)
								|| ((authType & 4) == 4)) {
							// Need to verify that we don't fit back into the original log-in page
							if (extractedEntity != null) {
								// The new body is parsed with the same settings; finding both
								// login inputs again means the login page came back, so success is
								// revoked. Because the entity is buffered, the caller can still
								// read it from the response.
								FormData innerFormData = FormData.parse(extractedEntity.getContent(), appPrefs.getAuthFormName(),
										appPrefs.getAuthFormUsernameFields(), appPrefs.getAuthFormPasswordFields());
								if (innerFormData != null && innerFormData.hasInput(appPrefs.getAuthFormUsernameFields())
										&& innerFormData.hasInput(appPrefs.getAuthFormPasswordFields())) {
									AppLogger.logFine("Still appear to have an auth form, auth must have been unsuccessful");
									context.setAttribute("authSuccessful", false);								
								}
							}
						} else if ((authType & 1) == 1) {
							// Need to verify that we don't fit an error page
							String finalUrl = LotusUtils.getRequestUrl(context, false);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
								Header locationHeader = httpResponse.getFirstHeader("Location");
								if (locationHeader != null) {
									finalUrl = locationHeader.getValue();
								}
							}
							
							String[] errorUrls = appPrefs.getAuthFormErrorUrls();
							if (errorUrls != null) {
								// Case-insensitive substring test: an entry Error matches any
								// final URL containing error; the first match writes lockout mode
								// 1, revokes success and ends the loop.
								for (String fuzzyErrorUrl : errorUrls) {
									if (finalUrl.toLowerCase(Locale.ENGLISH).contains(
											fuzzyErrorUrl.toLowerCase(Locale.ENGLISH))) {
										AppLogger.logFine("Final URL is %s", finalUrl);
										AppLogger.logFine("\t it points to an error page, auth must have been unsuccessful");
										AuthenticationModePrefs.setAuthenticationMode(prefs, 1);
										context.setAttribute("authSuccessful", false);								
										break;
									}
								}
							}
						}
						break;
					}
					// The Boolean was set before the post, so it is present here. Listeners run in
					// a TaskExecutor task with the result captured in a final local, and each
					// listener's exception is ignored so that the remaining listeners are still
					// called.
					if (client.getConnectionListeners().size() > 0) {
						final boolean authSuccessful2 = (Boolean) context.getAttribute("authSuccessful");
						TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								FormAuthInterceptor formAuthInterptor = FormAuthInterceptor.this;
								Iterator<HttpManager.ConnectionListener> iter = formAuthInterptor.getClient().getConnectionListeners().iterator();
								while (iter.hasNext()) {
									HttpManager.ConnectionListener cl = iter.next();
									try {
										cl.onConnectionChanged(authSuccessful2);
									} catch (Exception e) {										
									}
								}
							}
						});						
					}
				} catch (ClientProtocolException cpe) {
					// Protocol or I/O failures during parsing or the post record a generic error
					// message resource; URI syntax errors are only printed.
					cpe.printStackTrace();					
					context.setAttribute("authErrorMessage", getClient().getContext().getString(
							Resources2.LogMessage.IDS_ERROR_UNEXPECTED_CONTENT_TYPE));
				} catch (IOException ioe) {
					ioe.printStackTrace();					
					context.setAttribute("authErrorMessage", getClient().getContext().getString(
							Resources2.LogMessage.IDS_ERROR_UNEXPECTED_CONTENT_TYPE));
				} catch (URISyntaxException use) {
					use.printStackTrace();
				}
			
				AppLogger.logExit();
			} else {
				AppLogger.logExitValue("Not checking for an authentication form");
			}
		}
	}
