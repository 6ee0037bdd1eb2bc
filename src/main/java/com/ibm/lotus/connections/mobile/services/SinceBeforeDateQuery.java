/*
 * Date paging that, on top of SinceDateQuery's since parameter, adds a second date parameter for
 * requests of type 1. That value is the paging metadata's lower date key minus one millisecond,
 * formatted with the query's date format. The default constructor names the parameters "before"
 * and "since" with no max parameter. updatePagingState is overridden with an empty body, so counts
 * reported after a request change no paging state here.
 */
package com.ibm.lotus.connections.mobile.services;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.model.MetaData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SinceBeforeDateQuery extends SinceDateQuery {

    private String dateParamName;

    public SinceBeforeDateQuery() {
        this("before", "since", null);
    }

    public SinceBeforeDateQuery(String dateParamName, String sinceParamName, String maxParamName) {
        this(dateParamName, sinceParamName, maxParamName, SinceDateQuery.isoDateFormat);
    }

    public SinceBeforeDateQuery(String dateParamName, String sinceParamName, String maxParamName, SimpleDateFormat format) {
        this(dateParamName, sinceParamName, maxParamName, format, DatePagingKeys.INSTANCE);
    }

	public SinceBeforeDateQuery(String dateParamName, String sinceParamName, String maxParamName, SimpleDateFormat format, ModelConverter<?> converter) {
    	super(sinceParamName, format, false, "", "", maxParamName, converter, false, (String[]) null);

    	this.dateParamName = dateParamName;
    }

	@Override
    protected void prepareQuery(
    		DataService service, 
    		int type, 
    		MetaData meta,
    		Bundle args, 
    		Uri uri, 
    		BaseDataService handler) 
   	throws IOException {
    	
    	super.prepareQuery(service, type, meta, args, uri, handler);

		// Other request types keep the parameters exactly as the parent built them.
		if (type == 1) {
			Date since = (Date) getLowerKey(meta);

			if (since != null) {
				long sinceTS = since.getTime();
				// E.g. a lower key of 1000 ms since the epoch sends 999 ms, one millisecond older
				// than the oldest known item.
				sinceTS--; // step back one millisecond
				// Relies on the parent having stored a "queryParams" bundle in args;
				// Bundle.getBundle returns null when the key is absent.
				Bundle extras = args.getBundle("queryParams");
				extras.putString(dateParamName, formatTimestamp(sinceTS));
			}
		}
	}

	@Override
	protected void updatePagingState(
			int type, 
			MetaData meta, 
			int remainingInTimeframe,
			int timeframePageSize, 
			int totalInRange, 
			int remainingOnPage, 
			int totalPageCount, 
			int recordsInTimeframe, 
			int recordsInPage,
			int elementsInterpreted
	) {
	}
}
