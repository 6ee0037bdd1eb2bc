/*
 * Extends the paging sync helper so that a sync request (type 0) asks the server only for rows
 * newer than the stored last sync date, sent through a configurable query parameter. prepareQuery
 * fills that parameter into the queryParams bundle that the base class prepares. checkStale
 * records the newest date as the next starting point. formatTimestamp renders times with a shared
 * format under a lock, or as plain milliseconds when no format is given.
 */
package com.ibm.lotus.connections.mobile.services;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.model.MetaData;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Performs sync paging using since queries.
 */
public class SinceDateQuery extends PagingSyncHelper {
	
	/**
	 * Shared GMT ISO-8601 format with milliseconds; SimpleDateFormat keeps mutable state, so code
	 * that shares an instance must lock it, as formatTimestamp does.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	static {
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/** The query parameter used for ranged data */
	private String sinceParam;
	
	/** The format for Date objects in the printed URL */
	private SimpleDateFormat dateFormat;

	public SinceDateQuery(SimpleDateFormat sdf, boolean descending, String dbcol, String dbtable,
	        String statusType) {
	    // Defaults to the "since" parameter, with no model converter, no duplicates allowed and no
	    // status arguments.
	    this("since", sdf, descending, dbcol, dbtable, statusType, null, false, (String[]) null);
	}

    public SinceDateQuery(String sinceParam, SimpleDateFormat sdf, boolean descending, String dbcol,
            String dbtable, String statusType, ModelConverter<?> comp, boolean allowDupes, String... statusArgs) {
        super(descending, dbcol, dbtable, statusType, comp, allowDupes, statusArgs);
        
        this.sinceParam = sinceParam;
        this.dateFormat = sdf;
    }

    @Override
	protected void prepareQuery(DataService ds, int type, MetaData meta,
            Bundle paramsBundle, Uri uri, BaseDataService sh) throws IOException {
		super.prepareQuery(ds, type, meta, paramsBundle, uri, sh);
		
		// On a sync, ask only for data newer than the last sync date when one is known
		if (type == 0) {
    		Date lastSyncDate = getLastSyncDate(meta);
    		// A null date means no sync has been recorded yet, so the request goes out without a
    		// since parameter and covers the full range.
    		if (lastSyncDate != null) {
                // Relies on the super call having left a queryParams bundle in paramsBundle; the
                // since value is added to that bundle.
                Bundle queryParams = paramsBundle.getBundle("queryParams");
    			
    			// Advance the date by 1 ms to avoid duplicate rows.
                queryParams.putString(sinceParam, formatTimestamp(lastSyncDate.getTime() + 1));
    		}
    	}
	}
	
    @Override
    protected void updatePagingState(int type, MetaData meta, int startIndex, int pageSize,
            int totalSize, int firstExpected, int lastExpected, int pageSizeReceived, int firstReceived,
            int lastReceived) {
        // For a sync, the last expected index is replaced by firstExpected + startIndex, e.g. 0 +
        // 50 = 50; other types pass lastExpected through unchanged.
        super.updatePagingState(type, meta, startIndex, pageSize, totalSize, firstExpected,
                (type == 0) ? (firstExpected + startIndex) : lastExpected,
                pageSizeReceived, firstReceived, lastReceived);
    }

    @Override
	protected void checkStale(DataService ds, int type, MetaData metadata,
			ModelObject localLast, Date dt1, Date dt2, Object dv1, Object dv2, boolean allowLongerLocal, boolean allowShorterLocal) throws ServiceIOException {
		// A shorter local copy fails the page with ServiceIOException; otherwise dt2 is saved as
		// the last sync date that prepareQuery reads on the next sync.
		if (allowShorterLocal) throw new ServiceIOException();
		else setLastSyncDate(metadata, dt2);
	}

    protected String formatTimestamp(long l) {
        // Without a format the timestamp is sent as decimal milliseconds, e.g. 1001 becomes
        // "1001".
        if (dateFormat == null) return Long.toString(l);
        synchronized (dateFormat) {
            return dateFormat.format(new Date(l));
        }
    }

}
