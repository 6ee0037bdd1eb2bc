/*
 * Checks in the background whether a new file may be created, then reports on the UI thread
 * through onCreated or onFailed, which callers override. createFile reads the title, MIME type and
 * target URI from the first Intent's extras. Community and personal library URIs pass at once; a
 * bad title is rejected; otherwise a HEAD request is sent for the entry, and the check fails if
 * that request returns normally. The fields succeeded and errorMessage carry the outcome from the
 * background step to deliverResult.
 */
package com.ibm.lotus.connections.mobile.async;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;

public class CreateFileTask extends AsyncTask<Intent, Void, Boolean> {

  private Context context;
  /**
   * True only on the library path; deliverResult hands it to onCreated, so a title check that
   * passes gives false.
   */
  private boolean succeeded = false;
  /**
   * Set just before each false return, so onFailed always gets one of the two error strings.
   */
  private String errorMessage;

  @Override
  protected Boolean doInBackground(Intent... params) {
    return createFile(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    deliverResult(result);
  }

  public CreateFileTask(Context context) {
    this.context = context;
  }

  final String urlPrefix = "/basic/api/myuserlibrary/document/";
  final String urlSuffix = "/entry?identifier=label";

  /**
   * @return true if the URI points to community or personal files, or if no file with this title exists yet
   */
  protected Boolean createFile(Intent... params) {

    String key = "com.ibm.lotus.connections.mobile.titleExtra";
    String title = params[0].getStringExtra(key);
    String mime = params[0].getStringExtra("com.ibm.lotus.connections.mobile.typeExtra");
    Uri uri = Uri.parse(params[0].getStringExtra("com.ibm.lotus.connections.mobile.uriExtra"));

    if (FileActions.isLibraryType(uri, context, "communityFiles")
        || FileActions.isLibraryType(uri, context, "personalFiles")) {
      succeeded = true;
      return true;
    }

    succeeded = false;

    Boolean isValidFileName = FileActions.isValidFileName(title);
    if (!isValidFileName) {
      errorMessage = context.getString(R.string.err_create_file_bad_character);
      return false;
    }

    String identifier = FileActions.ensureExtension(title, uri.toString(), mime);
    // Uri.encode escapes spaces and slashes, so "a b/c.txt" becomes the single segment
    // "a%20b%2Fc.txt".
    String encodedIdentifier = Uri.encode(identifier);
    String url = ServerConfig.getCurrentInstance().buildServiceUrl(urlPrefix + encodedIdentifier + urlSuffix,
        "files");
    try {
      AtomClient.getInstance().head(url);
      
    } catch (IOException e) {
      // Any IOException from the HEAD call counts as "no such file".
      return true; // add new file
    }

    // file exists
    errorMessage = context.getString(R.string.err_file_already_exists);
    return false;
  }

  protected void deliverResult(Boolean result) {
    if (result) {
      onCreated(succeeded);
    } else {
      onFailed(errorMessage);
    }
  }

  public void onCreated(boolean isReferenceFile) {
    //overridden by caller
  }

  public void onFailed(String errorMessage) {
    //overridden by caller
  }
}
