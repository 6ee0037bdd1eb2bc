/*
 * Maps survey, question and result URIs to per-account tables. Match codes carry the table family
 * in bits 0xf0 (0x10/0x20/0x30 surveys, 0x40 questions, 0x80 results), and bit 0x1000 marks item
 * URIs. Survey list URIs are per community: 16 selects rows with null CLOSEDATE, 32 selects rows
 * where it is set, and the plain form selects all of them. markRow fills in the columns those
 * selections depend on before rows are written. notifyChange adds a notification on the
 * open-surveys URI when a single survey changes.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Date;

/**
 * Provides access to persistent surveys and survey data. Surveys are presented as open (16), closed (32) and all (48).
 */
public class SurveysProvider extends DataProvider {

    public static final String authority = ProviderAuthorities.surveysAuthority;
    private static final Uri baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);
    public static final Uri surveys16Uri = Uri.parse(baseUri + "/surveys/16");
    public static final Uri surveys32Uri = Uri.parse(baseUri + "/surveys/32");
    public static final Uri surveysUri = Uri.parse(baseUri + "/surveys");
    public static final Uri surveyQuestionUri = Uri.parse(baseUri + "/survey_question");
    public static final Uri surveyResultUri = Uri.parse(baseUri + "/survey_result");

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "surveys/16/*", 0x10);
        uriMatcher.addURI(authority, "surveys/16/*/*", 0x1010);
        uriMatcher.addURI(authority, "surveys/32/*", 0x20);
        uriMatcher.addURI(authority, "surveys/32/*/*", 0x1020);
        uriMatcher.addURI(authority, "surveys/*", 0x30);
        uriMatcher.addURI(authority, "surveys/*/*", 0x1030);
        uriMatcher.addURI(authority, "survey_question/*/*", 0x1040);
        uriMatcher.addURI(authority, "survey_result/*/*", 0x1080);
    }

    @Override
    protected String getTable(Uri uri) {
        String tableName;
        // Masking with 0xf0 strips the item bit, so 0x1040 & 0xf0 = 0x40 selects survey_question.
        // NO_MATCH is -1, and -1 & 0xf0 = 0xf0 matches no case, so an unknown URI throws.
        switch (uriMatcher.match(uri) & 0xf0) {
            case 0x10:
            case 0x20:
            case 0x30:
            case 0x1010:
            case 0x1020:
            case 0x1030:
                tableName = "surveys";
                break;
            case 0x40:
            case 0x1040:
                tableName = "survey_question";
                break;
            case 0x80:
            case 0x1080:
                tableName = "survey_result";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        return getAccountTable(tableName, uri);
    }

    @Override
    protected String getIdSelection(Uri uri) {
        String selection;
        switch (uriMatcher.match(uri)) {
        case 0x10:  // surveys16
        case 0x20:  // surveys32
        case 0x30:  // surveys/
            selection = buildSelection(uriMatcher.match(uri));
            break;
        case 0x1080:  // survey result uri includes surveyId as part of path, but ID column for row selection...
            selection = "ID" + "=?";
            break;
        default:
            selection = super.getIdSelection(uri);
        }
        return selection;
    }
    
    
    /**
     * 0x10 gives "COMMUNITYID=? AND CLOSEDATE IS NULL", 0x20 gives "COMMUNITYID=? AND CLOSEDATE IS
     * NOT NULL", and 0x30 gives "COMMUNITYID=?".
     */
    private String buildSelection(int code) {
        StringBuilder sb = new StringBuilder(40);
        // append communityId selection criteria
        sb.append("COMMUNITYID").append("=?");
        if (code != 0x30) {
            // append CLOSEDATE selection criteria
            sb.append(" AND ").append("CLOSEDATE").append(" IS ");
            if (code == 0x20) {
                sb.append("NOT ");
            }
            sb.append("NULL");
        }
        return sb.toString();
    }

    @Override
    protected String[] getIdArgs(Uri uri) {
        String[] idArgs;
        switch (uriMatcher.match(uri)) {
        case 0x10:  // surveys16
        case 0x20:  // surveys32
        case 0x30:  // surveys
        case 0x1080:  // survey_result
            // For the list URIs the last segment is the community id. For
            // survey_result/<surveyId>/<resultId> it is the result id, which binds the ID=?
            // selection.
            idArgs = new String[] { uri.getLastPathSegment() };
            break;
        default:
            idArgs = super.getIdArgs(uri);
        }
        return idArgs;
    }

    @Override
    protected void markRow(Uri uri, ContentValues values) {
        super.markRow(uri, values);
        switch (uriMatcher.match(uri)) {
        case 0x10:
        case 0x20:
        case 0x30:
            // Writing explicit nulls makes the CLOSEDATE IS NULL test treat a survey without a
            // close date as open.
            values.put("COMMUNITYID", uri.getLastPathSegment());
            // guarantee endDate and closedDate columns exist to work properly with getIdSelection method
            if (!values.containsKey("ENDDATE")) {
                values.put("ENDDATE", (String)null);
            }
            if (!values.containsKey("CLOSEDATE")) {
                values.put("CLOSEDATE", (String)null);
            }
            break;
        case 0x1040: // survey_question
            // guarantee null column for stale value removal
            if (!values.containsKey("ENDDATE")) {
                values.put("ENDDATE", (String)null);
            }
            if (!values.containsKey("CLOSEDATE")) {
                values.put("CLOSEDATE", (String)null);
            }
            //add the 'surveychanged' flag, based on whether the incoming updated date is after what we're storing for the results
            Date oldDate = null;
            // Reads the stored UPDATED value of this same question row. It is stored as epoch
            // milliseconds in text form.
            Cursor old = query(uri, new String[]{"UPDATED"}, null, null, null);
           try {
               if (old.moveToFirst()) {
                    String oldVal = old.getString(0);
                    try {
                        long time = Long.parseLong(oldVal);
                        oldDate = new Date(time);
                    } catch (NumberFormatException e) {
                        //bad time format from stored result, ignore
                    }
                }
            } finally {
            	if (old != null) {
            		old.close();
            	}
            }
            if (oldDate != null) {
            	String newTime = values.getAsString("UPDATED");
            	if (!TextUtils.isEmpty(newTime)) {
            		try {
	            		Date newDate = new Date(Long.parseLong(newTime));
	            		// SURVEYCHANGED is set only when both timestamps parse and the new one is
	            		// later. For example, a stored 1000 and an incoming 2000 set it; an equal
	            		// or earlier value, or text that does not parse, leaves it unset.
	            		if (newDate.getTime() > oldDate.getTime()) {
	            			values.put("SURVEYCHANGED", true);
	            		}
	            	} catch (NumberFormatException e) {
	            		//bad time format from new results, ignore
	            	}
            	}
            }
            break;
        case 0x1080:  // survey_result
            // The result id taken from the path becomes the row's ID column, so later reads
            // through the same URI find it.
            values.put("ID", uri.getLastPathSegment());
            break;
        }
    }

    @Override
    protected void notifyChange(Uri uri, ContentValues values) {
        super.notifyChange(uri, values);
        switch (uriMatcher.match(uri)) {
        case 0x1030:  // surveys/<id>
            // also notify the open surveys uri
            super.notifyChange(surveys16Uri, null);
            break;
        }
    }

    @Override
    protected boolean isItemUri(Uri uri) {
        // Every item code has the 0x1000 bit set, for example 0x1030 or 0x1080.
        return (uriMatcher.match(uri) & 0x1000) != 0;
    }

    public static Uri buildItemPath(String surveyId, String category) {
        return Uri.withAppendedPath(surveysUri, surveyId + "/" + category);
    }

    /** One survey of a community site, under the name the survey pages use. */
    public static Uri buildSurveyPath(String siteId, String surveyId) {
        return buildItemPath(siteId, surveyId);
    }
    
    public static Uri buildSurveysUri(String communityId) {
        return Uri.withAppendedPath(surveysUri, communityId);
    }

    public static Uri buildSurveys32Uri(String communityId) {
        return Uri.withAppendedPath(surveys32Uri, communityId);
    }

    public static Uri buildSurveys16Uri(String communityId) {
        return Uri.withAppendedPath(surveys16Uri, communityId);
    }

    public static Uri buildQuestionUri(String surveyId, String questionId) {
        // The question id comes before the survey id in this path.
        return Uri.withAppendedPath(surveyQuestionUri, questionId + "/" + surveyId);
    }
    
    public static Uri buildResultUri(String surveyId, String resultId) {
        // The result id is the last segment here, which getIdArgs and markRow read as the row ID.
        return Uri.withAppendedPath(surveyResultUri, surveyId + "/" + resultId);
    }

}
