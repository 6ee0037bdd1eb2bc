/*
 * Sends a completed survey as an Atom entry. getPath builds the XML body from the form id and the
 * JSON answers held in SurveyQuestions, getUrl builds the address from getEntryUriSegment and the
 * form id, and performRequest posts that body with a community header and keeps any Location
 * header. After a successful request, persist clears the saved answers on the transaction row,
 * then uses the entry URI to record metadata for the result, delete the local result entry and
 * invalidate the survey.
 */
package com.ibm.lotus.connections.mobile.pages.surveys.submit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveySubmitTask extends ModelEditTransaction {

    @Override
    protected String getPath() {

        // Returns the request body, not a path; performRequest posts this string.
        SurveyQuestions surveyQuestions = (SurveyQuestions) model;
        String surveyId = surveyQuestions.getFormId();

        StringBuilder builder = new StringBuilder();
        builder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        builder.append("<title><![CDATA[").append(surveyId).append("]]></title>");
        builder.append("<updated>1970-01-01T00:00:00Z</updated>");
        builder.append("<content type=\"application/xml\">");
        // A fresh random id on each call, so no two bodies built here are the same.
        String applicationUid = UUID.randomUUID().toString();
        // The content element is named after the form id and carries fixed flowState and
        // pressedButton values.
        builder.append("<").append(surveyId).append(" application_uid=\"").append(applicationUid).append(
                "\" flowState=\"ST_Start\" pressedButton=\"S_Submit\">");
        String answers = surveyQuestions.getAnswers();
        if (!TextUtils.isEmpty(answers)) {
            try {
                JSONArray jsonArray = new JSONArray(answers);
                // Each item needs a "name"; a JSONException ends the loop, keeps the answers
                // already appended, and the closing tags are still added below.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String questionName = (String) jo.get("name");
                    Object ansObj = jo.opt("answer");
                    // Items without an "answer" key add no element.
                    if (ansObj != null) {
                        // keep a literal "]]>" in the answer from closing the CDATA section early
                        String answer = ansObj.toString().replace("]]>", "]]]]><![CDATA[>");
                        builder.append("<").append(questionName).append("><![CDATA[").append(answer).append("]]></")
                                .append(questionName).append(">");
                    }
                }
            } catch (JSONException e) {
                AppLogger.logFineThrowable(e);
            }
        }
        builder.append("</").append(surveyId).append("></content></entry>");
        return builder.toString();
    }

    @Override
    protected String getUrl() {
        String survey16Id = getEntryUriSegment();
        String surveyId = ((SurveyQuestions) model).getFormId();

        String RELATIVE_URL = "/secure/org/data/<arg1>/<arg2>";
        // The template's two placeholders take the entry segment and the form id, in that order.
        String path =
                RELATIVE_URL.replace("<arg1>", survey16Id)
                        .replace("<arg2>", surveyId);

        return ServerConfig.getCurrentInstance().buildServiceUrl(path, "surveys");

    }

    @Override
    public void performRequest() throws IOException {
        Map<String, String> extraHeaders = new HashMap<String, String>(2);
        // The community uid is the transaction's extra data.
        extraHeaders.put("x-lfn-embedded-communityUid", getCommunityUid());
        extraHeaders.put("Content-Type", "application/atom+xml");
        HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), extraHeaders);
        if (response != null) {
            Header potentialLocationHeader = response.getFirstHeader("Location");
            if (potentialLocationHeader != null) {
                // Any Location header from the server is kept in locationUri.
                locationUri = Uri.parse(potentialLocationHeader.getValue());
            }
            // The response body is consumed whether or not a Location header was present.
            MobileFileUtils.consumeEntity(response.getEntity());
        }
    }

    @Override
    protected Uri getTargetUri() {
        return null;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.survey_err_saving);
    }

    @Override
    protected StorableModelObject createModel() {
        return new SurveyQuestions();
    }

    @Override
    protected boolean usesModelFetch() {
        return false;
    }

    private String getCommunityUid() {
        return getExtraData();
    }

    @Override
    public void persist() {
        // On failure nothing local is changed, so the saved answers stay on the transaction row.
        if (isSuccess()) {
            onSuccess();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(getTransactionUri(), null, null, null, null);
            try {
                // ANSWERS is cleared only when the transaction row exists.
                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues values = new ContentValues(1);
                    values.putNull("ANSWERS");
                    cr.update(getTransactionUri(), values, null, null);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            List<String> pathSegments = getEntryUri().getPathSegments();
            // Needs at least two path segments: a path ending in /s1/r9 gives survey s1 and result
            // r9.
            if (pathSegments.size() > 1) {

                String surveyId = pathSegments.get(pathSegments.size() - 2);
                String surveyResultId = getEntryUri().getLastPathSegment();
                MetaDataStore.createMetaData(SurveysProvider.buildResultUri(surveyId, surveyResultId).toString());
                // delete results entry.
                context.getContentResolver().delete(SurveysProvider.buildResultUri(surveyId, surveyResultId), null, null);
                // invalidate the survey which the user submitted.
                DataService.invalidateUri(context, SurveysProvider.buildSurveys16Uri(surveyId));
            }
        }
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(context, R.string.survey_submitted, Toast.LENGTH_LONG).show();
    }

}
