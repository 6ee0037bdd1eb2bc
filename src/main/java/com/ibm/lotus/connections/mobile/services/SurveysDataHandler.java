/*
 * Maps survey content URIs, identified by their SurveysProvider match codes, to cache keys,
 * request parameters, empty model objects and loaded results, and builds the intents that open the
 * survey screens. Codes 16, 32 and 48 list a community's surveys by state, 4112, 4128 and 4144
 * produce a single Survey, 4160 the survey questions and 4224 the result records.
 * loadModelFromString asks createModel for the target object and hands the response data to
 * AtomClient with the community id in a header, so the two methods must agree on every code.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.surveys.LoadSurvey;
import com.ibm.lotus.connections.mobile.pages.surveys.QuestionsActivity;
import com.ibm.lotus.connections.mobile.pages.surveys.SurveysListActivity;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.ibm.lotus.connections.mobile.surveys.SurveyResults;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.ModelObjectHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveysDataHandler extends BaseDataService {

    @Override
    public String getCacheKey(Uri uri) {
        // Codes without a case here, including the single-survey codes, return null.
        String returnstring = null;
        int uriint = SurveysProvider.uriMatcher.match(uri);

        switch (uriint) {
            case 16 :
            case 32 :
            case 48 : // GET /secure/org/connectionsApp
                // The three list codes share one key, so the active, stopped and all lists are
                // cached under the same string.
                returnstring = "/secure/org/connectionsApp";
                break;
            case 4160 : // GET /secure/org/connectionsApp/<arg1>/surveyinfo
                returnstring = "/secure/org/connectionsApp/<arg1>/surveyinfo";
                // Substitutes the uri's last path segment for the placeholder.
                returnstring = returnstring.replace("<arg1>", uri.getLastPathSegment());
                break;
            case 4224 : // GET /secure/org/data/<arg1>/F_Form1?includeRecordMetadata=false&format=text/xml&drafts=false&maxToRetrieve=<arg2>

                returnstring =
                        "secure/org/data/<arg1>/F_Form1?includeRecordMetadata=false&format=text/xml&drafts=false&maxToRetrieve=<arg2>";
                returnstring = returnstring.replace("<arg1>", uri.getLastPathSegment());
                // The retrieve limit is fixed at MAX_NUMBER_OF_QUESTIONS_TO_RETRIEVE, which is
                // 2000.
                returnstring = returnstring.replace("<arg2>", String.valueOf(MAX_NUMBER_OF_QUESTIONS_TO_RETRIEVE));
                break;
        }

        return returnstring;
    }

    @Override
    public Bundle getBundle(Uri uri, Bundle defaultBundle) {
        // Starts from the base class bundle and adds survey-specific parameters; codes not listed
        // below return that bundle unchanged.
        Bundle bundle = super.getBundle(uri, defaultBundle);
        String membership = "member";
        int uriInt = SurveysProvider.uriMatcher.match(uri);

        switch (uriInt) {
            case 16 : // GET
                // /secure/org/connectionsApp
            case 32 :
            case 48 :
                // The last path segment is taken as the community id, both for groupId and for the
                // membership lookup.
                bundle.putString("groupId", uri.getLastPathSegment());
                bundle.putString("pageSize", "100");
                // Code 16 maps to active, 32 to stop and 48 to all.
                bundle.putString("state", stateName(uriInt));
                membership = resolveMembership(uri.getLastPathSegment());
                bundle.putString("membership", membership);
                break;
            case 4160 : // GET
                // /secure/org/connectionsApp/<arg1>/surveyinfo
                List<String> pathSegments = uri.getPathSegments();
                // For surveyinfo uris the community id is the segment before the last, so the uri
                // needs at least two path segments.
                String communityId = pathSegments.get(pathSegments.size() - 2);

                membership = resolveMembership(communityId);
                bundle.putString("membership", membership);
                break;
            default :
                break;
        }

        return bundle;
    }

    /**
     * Returns owner only for a non-empty uid that CommunityUtils reports the current user owns; an
     * empty or null uid yields member without any lookup.
     */
    private String resolveMembership(String communityUid) {
        String returnString = "member";
        if (!TextUtils.isEmpty(communityUid)) {
            if (CommunityUtils.isOwner(ConnectionsApplication.getAppContext(), communityUid)) returnString = "owner";
        }
        return returnString;
    }

    private static final int MAX_NUMBER_OF_QUESTIONS_TO_RETRIEVE = 2000;

    /**
     * Any code other than 16 or 32, including 48, yields all.
     */
    private String stateName(int uriInt) {
        String stateString;

        switch (uriInt) {
            case 16 :
                stateString = "active";
                break;
            case 32 :
                stateString = "stop";
                break;
            default :
                stateString = "all";
        }
        return stateString;
    }

    @Override
    public ModelObject createModel(Uri uri) {
        // Codes without a case return null.
        ModelObject result = null;
        int uriInt = SurveysProvider.uriMatcher.match(uri);
        switch (uriInt) {
            case 4112 :
            case 4128 :
            case 4144 :
                result = new Survey();
                break;
            case 16 :
            case 32 :
            case 48 :
                // List codes get a Feed parameterized with Survey.class.
                result = new Feed<Survey>(Survey.class);
                break;
            case 4160 :
                result = new Feed<SurveyQuestions>(SurveyQuestions.class);
                break;
            case 4224 :
                result = new SurveyResults();
            default :
                break;
        }
        return result;
    }

    @Override
    public ModelObject loadModelFromString(Uri uri, String data) throws IOException {
        ModelObject result = null;
        int uriInt = SurveysProvider.uriMatcher.match(uri);
        String communityId;

        switch (uriInt) {
            case 16 :
            case 32 :
            case 48 :
                Map<String, String> headers = new HashMap<String, String>();
                // For list uris the community id is the last path segment, sent to the server in
                // the x-lfn-embedded-communityUid header.
                headers.put("x-lfn-embedded-communityUid", uri.getLastPathSegment());
                // createModel supplies the empty target object; a ModelObjectHolder result is
                // unwrapped to its inner model.
                result = AtomClient.getInstance().get(data, createModel(uri), true, null, headers);
                if (result instanceof ModelObjectHolder) {
                    result = ((ModelObjectHolder) result).getModelObject();
                }
                break;
            case 4112 :
            case 4128 :
            case 4144 :
                List<String> pathSegments = uri.getPathSegments();
                // Single-survey uris carry the community id in the segment before the last.
                communityId = pathSegments.get(pathSegments.size() - 2);
                headers = new HashMap<String, String>();
                headers.put("x-lfn-embedded-communityUid", communityId);
                result = AtomClient.getInstance().get(data, createModel(uri), true, null, headers);
                if (result instanceof ModelObjectHolder) {
                    result = ((ModelObjectHolder) result).getModelObject();
                }
                break;
            case 4160 : // GET
                // /secure/org/connectionsApp/<arg1>/surveyinfo

                Map<String, String> headersMap = new HashMap<String, String>(4);

            // Get the origin Uid from the URI

            List<String> pathSegments1 = uri.getPathSegments();

            communityId = pathSegments1.get(pathSegments1.size() - 2);

                // The questions request asks for Atom and labels its content as Atom, in addition
                // to the community header.
                headersMap.put("Accept", "application/atom+xml"); //$NON-NLS-1$

            headersMap.put("Content-Type", "application/atom+xml"); // Add the header to map

            headersMap.put("x-lfn-embedded-communityUid", communityId); // Add the header to map

            result = AtomClient.getInstance().get(data, createModel(uri), true, null, headersMap);
                // Questions come back as a feed; only its first element is returned, and a null or
                // empty element list gives null.
                if (result instanceof Feed<?>) {
                    List<?> myCollection = ((Feed<?>) result).getElements();
                    if (myCollection == null || myCollection.size() == 0) {
                        result = null;
                    } else {
                        result = (ModelObject) ((Feed<?>) result).getElements().get(0);
                    }
                }
                break;
            case 4224 : // GET
                // /secure/org/data/<arg1>/F_Form1?includeRecordMetadata=false&format=text/xml&drafts=false&maxToRetrieve=<arg2>

                Map<String, String> headersMap1 = new HashMap<String, String>(3);

            // Get the origin Uid from the URI

            List<String> pathSegments2 = uri.getPathSegments();

            communityId = pathSegments2.get(pathSegments2.size() - 2);

                // The results request asks for plain XML instead of Atom and sends an empty
                // X-Conn-Bypass-Accept-Header alongside it.
                headersMap1.put("Accept", "application/xml"); // application/xml

            headersMap1.put("X-Conn-Bypass-Accept-Header", ""); // Add the header to map // Blank

            headersMap1.put("x-lfn-embedded-communityUid", communityId); // Add the header to map

            result = AtomClient.getInstance().get(data, createModel(uri), true, null, headersMap1);
                if (result instanceof ModelObjectHolder) {
                    result = ((ModelObjectHolder) result).getModelObject();
                }
                break;
            default :
                // Codes not handled here fall back to the base class loading.
                result = super.loadModelFromString(uri, data);
        }
        return result;
    }

    @Override
    public String getServiceName(Uri uri) {
        // Every uri reports the same service name, which UriRouter.resolveUrl then returns for any
        // uri routed to this handler.
        return "surveys";
    }

    public static Intent createSurveysIntent(Context origin, String communityUid) {
        // The list screen receives the community uid under the same CommunityId extra key that
        // buildQuestionsIntent uses.
        Intent i = new Intent(origin, SurveysListActivity.class);
        i.putExtra("com.ibm.lotus.connections.mobile.CommunityId", communityUid);
        return i;
    }

    public static Intent createLoadSurveyIntent(Context origin, String communityId, String surveyId) {
        Intent intent = new Intent(origin, LoadSurvey.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("surveyId", surveyId);
        return intent;
    }

    public static Intent createQuestionsIntent(Context origin, String communityId, String entryId) {
        // Questions and results open the same activity; only the boolean result extra differs,
        // false here and true in createResultsIntent.
        return buildQuestionsIntent(origin, communityId, entryId, false);
    }

    public static Intent createResultsIntent(Context origin, String communityId, String entryId) {
        return buildQuestionsIntent(origin, communityId, entryId, true);
    }

    private static Intent buildQuestionsIntent(Context origin, String communityId, String entryId, boolean isViewResults) {
        Intent intent = new Intent(origin, QuestionsActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", communityId);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        intent.putExtra("com.ibm.lotus.connections.mobile.result", isViewResults);
        return intent;
    }
}
