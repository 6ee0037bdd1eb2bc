/*
 * Drives paged loading and syncing of a feed, keeping paging state as strings in the feed's
 * MetaData. load rewrites the refresh status when needed, calls prepareQuery to fill the request's
 * queryParams bundle, then fetches or parses the model through BaseDataService. sync then merges
 * the loaded elements through handleResult and updates the stored key bounds, last sync date,
 * remote total, local delta and has-more flag. Keys come from a ModelConverter, which is
 * DatePagingKeys unless another is given.
 */
package com.ibm.lotus.connections.mobile.services;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PagingSyncHelper {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final String logTag = PagingSyncHelper.class.getSimpleName();
	/**
	 * When true, start positions and page numbers sent to the server count from 0; otherwise they
	 * count from 1.
	 */
	private boolean zeroBasedPaging;
	private boolean descendingOrder;
	/**
	 * When empty, load-more requests use pageParam instead; when both are empty, only a page size
	 * is sent.
	 */
	private String startParam;
	private String pageParam;
	private String pageSizeParam;
	private ModelConverter<?> keyAdapter;
	private String[] extraParams;
	private String[] initParams;
	
	/**
	 * params alternates names and values. The first four fill initParams, and with eight or more,
	 * the rest fill extraParams. With four to seven, extraParams is the same array as initParams
	 * and descendingOrder throws; null or empty params with descendingOrder throws too.
	 */
	public PagingSyncHelper(boolean zeroBasedPaging, String startParam, String pageParam, String pageSizeParam,
			ModelConverter<?> keyAdapter, boolean descendingOrder, String... params) {
		this.zeroBasedPaging = zeroBasedPaging;
		this.descendingOrder = descendingOrder;
		this.startParam = startParam;
		this.pageParam = pageParam == null? "page": pageParam;
		this.pageSizeParam = pageSizeParam == null? "ps": pageSizeParam;
		this.keyAdapter = keyAdapter == null? DatePagingKeys.INSTANCE: keyAdapter;
		if ((params == null || params.length == 0) && descendingOrder)
			throw new IllegalArgumentException();
		if (params != null) {
			if (params.length >= 8) {
				this.extraParams = new String[params.length - 4];
				System.arraycopy(params, 4, this.extraParams, 0, this.extraParams.length);
			}
			if (params.length >= 4) {
				this.initParams = new String[] {params[0], params[1], params[2], params[3]};
				if (this.extraParams == null) {
					this.extraParams = this.initParams;
					if (this.descendingOrder)
						throw new IllegalArgumentException();
				}
			}
		}
	}

	/**
	 * Even indexes are names and the next index is the value; a pair with a null name is skipped.
	 */
	protected void putParams(Bundle queryParams, String[] params) {
		if (params != null) {
			for (int i = 0; i < params.length; i += 2) {
				if (params[i] != null)
					queryParams.putString(params[i], params[i + 1]);
			}
		}
	}
	
	/**
	 * Takes the first nonzero value from the URI's serverPageSize query value, then the
	 * metaRequest int, then the server config. Example: serverPageSize=abc parses to nothing, so
	 * the bundle value is used.
	 */
	protected int getServerPageSize(Uri feedRequest, Bundle metaRequest) {
		int pageSize = 0;
		if (feedRequest != null) {
			String strPageSize = feedRequest.getQueryParameter("serverPageSize");
			if (!TextUtils.isEmpty(strPageSize)) {
				try {
					pageSize = Integer.parseInt(strPageSize);
				} catch (NumberFormatException ex) {
					;
				}
			}
		}
		if (pageSize == 0 && metaRequest != null) {
			pageSize = metaRequest.getInt("serverPageSize", 0);
		}
		if (pageSize == 0) {
			pageSize = ServerConfig.getCurrentInstance().getEntryPageSize();
		}
		return pageSize;
	}
	
	protected void addServerPageSize(Uri feedRequest, Bundle metaRequest, Bundle queryParams) {
		putPageSize(queryParams, getServerPageSize(feedRequest, metaRequest));
	}
	
	protected void putPageSize(Bundle queryParams, int pageSize) {
		queryParams.putString(pageSizeParam, Integer.toString(pageSize));
	}
	
	protected Date getUpdatedDate(ModelObject entry) {
		return (entry instanceof Entry) ? ((Entry)entry).getUpdatedAsDate(): null;
	}
	
	/**
	 * When metaData has no update time, an initial refresh (0) becomes a full one (3). If
	 * metaRequest carries both "data" and "data_type", those bytes are parsed; otherwise
	 * fetchModel is called.
	 */
	public ModelObject load(DataService dataService, int refreshStatus, MetaData metaData, Bundle metaRequest,
							Uri feedRequest, BaseDataService baseService)
							throws IOException {
		// nothing loaded yet: fall back to type 3
		if (refreshStatus == 0 && metaData.getUpdatedAsLong() == 0)
			refreshStatus = 3;				
		prepareQuery(dataService, refreshStatus, metaData, metaRequest, feedRequest, baseService);
		return (!metaRequest.containsKey("data")
				|| !metaRequest.containsKey("data_type")) ?
			baseService.fetchModel(feedRequest, metaRequest, refreshStatus) :
				baseService.parseModel(feedRequest, metaRequest.getInt("data_type"),
					metaRequest.getByteArray("data"));
	}
	
	/**
	 * Requires a "queryParams" bundle in metaRequest. Every status except 2 writes a page size
	 * into it, and sync reads that value back.
	 */
	protected void prepareQuery(DataService dataService, int refreshStatus, MetaData metaData, Bundle metaRequest,
			Uri feedRequest, BaseDataService baseService) throws IOException {
		Bundle queryParams = metaRequest.getBundle("queryParams");
		switch (refreshStatus) {
			case 0:
				putParams(queryParams, initParams);
				addServerPageSize(feedRequest, metaRequest, queryParams);
				break;
			case 1:
				putParams(queryParams, extraParams);
				if (TextUtils.isEmpty(startParam) && TextUtils.isEmpty(pageParam))
					addServerPageSize(feedRequest, metaRequest, queryParams);
				else {
					int localCount = countLocalRows(dataService, feedRequest);
					// if server returns total number, local count is adjusted to match it
					int oldRemoteCount = getRemoteCount(metaData);
					int oldLocalCount = getLocalCount(metaData);
					// A stored remote total of 0 skips the probe, so the offset is just the local
					// row count.
					if (oldRemoteCount != 0) {
						// Asks for one entry only to read the feed total; the real page size
						// overwrites this further down.
						putPageSize(queryParams, 1);
						ModelObject loadedObject = baseService.loadModel(feedRequest, metaRequest);
						if (loadedObject == null)
							throw new IOException();
						int newRemoteCount = 0;
						if (loadedObject instanceof Feed) {
							newRemoteCount = ((Feed)loadedObject).getTotalAsInt();
						}
						Log.i(logTag, "(init) Remote counts: " + oldRemoteCount + " -> " +newRemoteCount + ", Local count: " + localCount +
							", Delta: " + oldLocalCount);
						// A shrinking total lowers the offset by the shrink. Example: total 100 to
						// 95 with delta 2 gives delta 7, so 50 local rows become offset 43.
						if (newRemoteCount < oldRemoteCount) {
							oldLocalCount += (oldRemoteCount - newRemoteCount);
							setLocalCount(metaData, oldLocalCount);
						}
						localCount -= oldLocalCount;
						setRemoteCount(metaData, newRemoteCount);
					}
					int pageSize = getServerPageSize(feedRequest, metaRequest);
					// Example: 40 local rows with one-based paging send start 41.
					if (!TextUtils.isEmpty(startParam))
						queryParams.putString(startParam, Long.toString(localCount + (zeroBasedPaging? 0: 1)));
					else if (!TextUtils.isEmpty(pageParam)) {
						// when the local count is far from a page boundary,
						// look for a nearby page size that fits it better
						int excess = localCount % pageSize;
						// Example: pageSize 20 gives a tolerance of 5, and 30 local rows leave an
						// excess of 10, which starts the search.
						int excess2 = pageSize / 4;
						if (excess > excess2) {
							int bestPageSize = pageSize;
							for (int ps = pageSize - excess2; ps <= pageSize + excess2; ++ps) {
								int e = localCount % ps;
								// ps - e is the number of rows on the page containing the local
								// count that are not yet held, and the largest value wins. In the
								// example, sizes 15, 23, 24 and 25 each beat the previous best, so
								// 25 is used.
								if (ps - e > bestPageSize - excess) {
									bestPageSize = ps;
									excess = e;
								}
							}
							pageSize = bestPageSize;
						}
						// In the example, 30 / 25 + 1 gives page 2, which covers rows 26 to 50.
						int nextPage = localCount / pageSize + (zeroBasedPaging? 0: 1);
						queryParams.putString(pageParam, Long.toString(nextPage));
					}
					putPageSize(queryParams, pageSize);
				}
				break;
			case 2:
				break;
			case 3:
				putParams(queryParams, extraParams);
				addServerPageSize(feedRequest, metaRequest, queryParams);
				break;
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Status 2 passes the single object on as a one-element list and leaves paging state
	 * unchanged. Other statuses need the page size that prepareQuery stored.
	 */
	public void sync(DataService dataService, int refreshStatus, MetaData metaData, Bundle metaRequest,
			Uri feedRequest, BaseDataService baseService, ModelObject modelObject)
					throws IOException {
		if (refreshStatus == 2) {
			List<ModelObject> list = null;
			if (modelObject != null) {
				list = new ArrayList<ModelObject>(1);
				list.add(modelObject);
			}
			baseService.handleResult(dataService, refreshStatus, feedRequest, metaRequest, modelObject, list);
			return;
		}
		// nothing loaded yet: fall back to type 3
		if (refreshStatus == 0 && metaData.getUpdatedAsLong() == 0)
			refreshStatus = 3;
		List<ModelObject> list = (List<ModelObject>) baseService.getElements(feedRequest, modelObject);
		Bundle meta = metaRequest.getBundle("queryParams");
		int pageSize = Integer.parseInt(meta.getString(pageSizeParam));
		int listSize = (list == null)? 0: list.size();
		Object start = null, end = null;
		Date newerSync = null;
		Date newestSync = null;
		boolean removedStaleRows = false;
		boolean hasMore = hasMorePages(feedRequest, refreshStatus, listSize, pageSize, modelObject);
		if (refreshStatus != 3) {
			// start from the stored paging bounds
			start = getLowerKey(metaData);
			end = getUpperKey(metaData);
		}
		// Walks backwards so that removing an entry does not shift entries not yet visited. start
		// ends as the largest key and end as the smallest; newerSync and newestSync end as the
		// oldest and newest dates.
		for (--listSize; listSize >= 0; --listSize) {
			ModelObject entry = list.get(listSize);
			Date d = getUpdatedDate(entry);
			if (d != null) {
				if (newerSync == null || d.before(newerSync))
					newerSync = d;
				if (newestSync == null ||d.after(newestSync))
					newestSync = d;
			}
			Object key = keyAdapter.convertModel(entry, descendingOrder);
			if (key != null) {
				boolean newStart = start == null || keyAdapter.compare(key, start) > 0;
				boolean newEnd = end == null || keyAdapter.compare(key, end) < 0;
				// while more pages remain, rows beyond the stored bounds are dropped
				if ((refreshStatus == 0) && metaData.getHasMoreAsBoolean() &&
					(descendingOrder? newStart: newEnd)) {
					// Makes checkStale keep the previous last sync date.
					removedStaleRows = true;
					list.remove(listSize);
					continue;
				}
				if (newStart)
					start = key;
				if (newEnd)
					end = key;
			}
		}
		if (refreshStatus == 0)
			checkStale(dataService, refreshStatus, metaData, modelObject, newerSync, newestSync, start, end, removedStaleRows,
				hasMore);
		setLowerKey(metaData, start);
		setUpperKey(metaData, end);
		if (refreshStatus == 1 || refreshStatus == 3) {
			metaData.setHasMore(hasMore);
			MetaDataStore.saveMetaData(metaData);
		}
		// manage paging counters/display
		if (!TextUtils.isEmpty(startParam) || !TextUtils.isEmpty(pageParam)) {
			// manage paging counters
			int oldCount = countLocalRows(dataService, feedRequest);
			baseService.handleResult(dataService, refreshStatus, feedRequest, metaRequest, modelObject, list);
			int newCount = countLocalRows(dataService, feedRequest);
			int inserts = newCount - oldCount;
			int updates = (list == null? 0: list.size()) - inserts;
			int oldRemoteCount = getRemoteCount(metaData);
			int newRemoteCount = (modelObject instanceof Feed)? ((Feed)modelObject).getTotalAsInt(): 0;
			int oldLocalCount = getLocalCount(metaData);
			updatePagingState(refreshStatus, metaData,
					inserts, updates,
					oldLocalCount, oldRemoteCount, newRemoteCount,
					oldCount, newCount, pageSize);
		} else
			baseService.handleResult(dataService, refreshStatus, feedRequest, metaRequest, modelObject, list);
		// A full refresh records the later of the newest entry date and the feed timestamp, and
		// the timestamp wins a tie.
		if (refreshStatus == 3) {
			if (modelObject instanceof Feed) {
				Date feedSync =((Feed)modelObject).getTimestamp();
				if (newestSync == null || !newestSync.after(feedSync))
					newestSync = feedSync;
			}
			setLastSyncDate(metaData, newestSync);
		}
	}
	
	/**
	 * Example: 20 of 20 entries in a feed with no next link gives false.
	 */
	protected boolean hasMorePages(Uri feedRequest, int refreshStatus, int listSize, int pageSize, ModelObject modelObject) {
		return (listSize == pageSize) && (!(modelObject instanceof Feed) || ((Feed)modelObject).getNext() != null);
	}
	
	/**
	 * The stored local delta is subtracted from the local row count to get the server offset for
	 * the next page.
	 */
	protected void updatePagingState(int refreshStatus, MetaData metaData,
			int inserts, int updates, // detected local changes; deletions are not counted
			int oldLocalCount, int oldRemoteCount, int newRemoteCount, // remote counts as reported by the server ("total" value)
			int oldCount, int newCount, int pageSize) { // count of records on the device before and after the sync
		Log.i(logTag, "(update) Remote counts: " + oldRemoteCount + " -> " + newRemoteCount +
			", Local counts: " + oldCount + " -> " + newCount +
			", Inserts: " + inserts + ", Updates: " + updates +
			", Delta: " + oldLocalCount +
			", Type: " + refreshStatus + ", Page size: " + pageSize + ", Page param: " + pageParam);
		// Example: total 100 to 105 with 5 inserts leaves the delta unchanged, while 3 inserts
		// with an unchanged total raise it by 3.
		if (refreshStatus == 0) {
			if (oldRemoteCount != 0 || newRemoteCount != 0)
				oldLocalCount += inserts - (newRemoteCount - oldRemoteCount); // if remote count changed by x, do not count it as change
		} else
			if (refreshStatus == 1) {
			// Example: pageSize 20, 45 rows, delta 3 and 2 updates give (45 - 3) % 20 = 2, so the
			// delta stays 3.
			if (TextUtils.isEmpty(startParam)) // paging by page index
				oldLocalCount -= (updates - (oldCount - oldLocalCount) % pageSize);
			else // paging by absolute record position
				oldLocalCount -= updates;
		} else
			if (refreshStatus == 3)
			oldLocalCount = 0;
		setRemoteCount(metaData, newRemoteCount);
		setLocalCount(metaData, oldLocalCount);
	}
	
	/**
	 * A thrown exception marks a possible gap between this page and the rows synced before.
	 * Otherwise the last sync date moves to the newest loaded update, unless stale rows were
	 * dropped; a null date changes nothing.
	 */
	protected void checkStale(DataService dataService, int refreshStatus, MetaData metaData, ModelObject modelObject,
			Date updatedFrom, Date updatedTo, Object start, Object end, boolean removedStaleRows, boolean hasMore)
					throws ServiceIOException {
		Date syncDate = getLastSyncDate(metaData);
		if (syncDate != null && updatedFrom != null && updatedFrom.after(syncDate))
			// the oldest loaded update is newer than the last sync date
			throw new ServiceIOException();
		if (!removedStaleRows)
			setLastSyncDate(metaData, updatedTo);
	}
	
	/**
	 * pagingData1 holds start and pagingData2 holds end, both in keyAdapter's string form.
	 */
	protected void setLowerKey(MetaData metaData, Object key) {
		metaData.setPagingData1(keyAdapter.getKey(key));
	}
	
	protected Object getLowerKey(MetaData metaData) {
		return keyAdapter.convertString(metaData.getPagingData1());
	}
	
	protected void setUpperKey(MetaData metaData, Object key) {
		metaData.setPagingData2(keyAdapter.getKey(key));
	}
	
	protected Object getUpperKey(MetaData metaData) {
		return keyAdapter.convertString(metaData.getPagingData2());
	}
	
	/**
	 * A null date keeps the value stored before.
	 */
	protected void setLastSyncDate(MetaData metaData, Date syncDate) {
		if (syncDate != null)
			metaData.setPagingData3(Long.toString(syncDate.getTime()));
	}
	
	protected Date getLastSyncDate(MetaData metaData) {
		String date = metaData.getPagingData3();
		return (date == null)? null: new Date(Long.parseLong(date));
	}
	
	protected void setRemoteCount(MetaData metaData, int remoteCount) {
		metaData.setPagingData4(Long.toString(remoteCount));
	}
	
	protected int getRemoteCount(MetaData metaData) {
		String count = metaData.getPagingData4();
		return (count == null)? 0: Integer.parseInt(count);
	}
	
	protected void setLocalCount(MetaData metaData, int localCount) {
		metaData.setPagingData5(Integer.toString(localCount));
	}
	
	protected int getLocalCount(MetaData metaData) {
		String count = metaData.getPagingData5();
		return (count == null)? 0: Integer.parseInt(count);
	}
	
	/**
	 * Counts every row the content resolver returns for the feed URI and closes the cursor before
	 * returning.
	 */
	protected int countLocalRows(DataService dataService, Uri feedRequest) {
		Cursor cr = dataService.getContentResolver().query(feedRequest, null, null, null, null);
		int count = cr.getCount();
		cr.close();
		return count;
	}
	
}
