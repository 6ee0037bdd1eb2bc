/*
 * Runs one queued edit against the server and keeps its progress in the edit-transactions
 * provider, so it can be retried or resumed. EditTransactionBuilder packs the subclass name and
 * data into an Intent for EditService. fromIntent or fromCursor re-creates the subclass by
 * reflection and loads its fields, and toContentValues plus setTransactionId save it. execute
 * drives a run: it records state 2, calls perform and the subclass's performRequest, then on a
 * final outcome calls onFinish, removes attachments, calls persist and broadcasts the result.
 * While an id is set, each setter writes its change to the stored row at once.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.editing.model.AttachmentList;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.providers.EditTransactionsProvider;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public abstract class EditTransaction {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public static final String NOTIFICATION_ACTION = PackageNames.basePackage + ".edit.notification";

	/**
	 * Root of the broadcast URIs: getBroadcastUri appends the class name, and broadcastResult
	 * appends the entry segment.
	 */
	public static final Uri BASE_URI = Uri.parse("ibm-connections-mobile://" + NOTIFICATION_ACTION);
	
	/**
	 * Column and extra key holding the subclass name that fromCursor and fromIntent instantiate,
	 * and that toContentValues and the builder write.
	 */
	private static final String TRANSACTION_CLASS = "transactionClassName";
	
	/**
	 * Restores a stored transaction from one provider row; the cursor must already be on that row.
	 * Transaction extras are not stored, so transactionExtras stays null on this path.
	 */
	public boolean loadFromCursor(Context context, Cursor cursor) {
		
		this.context = context;
		
		// The model text is parsed only when the subclass supplies a model and the column holds
		// text; otherwise model keeps whatever createModel returned, which may be null.
		model = createModel();
		if (model != null) {
			String modelText = cursor.getString(cursor.getColumnIndex("model"));
			if (!TextUtils.isEmpty(modelText))
				model.parse(modelText);
		}
	
		this.extraData = cursor.getString(cursor.getColumnIndex("extra_data"));
		this.state = cursor.getInt(cursor.getColumnIndex("state"));
		this.result = cursor.getInt(cursor.getColumnIndex("result"));
		this.attempts = cursor.getInt(cursor.getColumnIndex("attempts"));
		transactionId = cursor.getLong(cursor.getColumnIndex("_id"));
		
		String entryUri = cursor.getString(cursor.getColumnIndex("entry_uri"));
		if (entryUri != null)
			this.entryUri = Uri.parse(entryUri);
			
		String extraUri = cursor.getString(cursor.getColumnIndex("extra_uri"));
		if (extraUri != null)
			this.extraUri = Uri.parse(extraUri);
		
		// A null column leaves attachments null, which uploadAttachments and deleteAllAttachments
		// treat as having none.
		String attachmentsModel = cursor.getString(cursor.getColumnIndex("attachments"));
		if (attachmentsModel != null) {
			attachments = new AttachmentList();
			attachments.parse(attachmentsModel);
		}
		
		return true;
	}
	
	/**
	 * Loads a new transaction from the intent built by EditTransactionBuilder. It starts in state
	 * 1, the state execute needs before it runs the request, and it has no id until
	 * setTransactionId is called.
	 */
	public boolean loadFromIntent(Context context, Intent it) {
		
		this.context = context;
		state = 1;

		model = it.getParcelableExtra("model");
		extraData = it.getStringExtra("extra_data");
		String entryUri = it.getStringExtra("entry_uri");
		if (entryUri != null)
			this.entryUri = Uri.parse(entryUri);
		String extraUri = it.getStringExtra("extra_uri");
		if (extraUri != null)
			this.extraUri = Uri.parse(extraUri);
		attachments = it.getParcelableExtra("attachments");
		transactionExtras = it.getBundleExtra("transactionExtras");
		
		return true;
	}
	
	/**
	 * -1 means not yet saved: getTransactionUri returns null, and the setters and setState skip
	 * their writes to the provider.
	 */
	protected long transactionId = -1;
	protected Uri entryUri;
	protected Uri extraUri;
	protected int state;
	protected int result;
	protected String extraData;
	protected Bundle transactionExtras;
	protected AttachmentList attachments;
	protected Context context;
	protected StorableModelObject model;	
	protected ModelObject modelObject;
	protected boolean silent;
	/**
	 * Counts runs started; setState(2) raises it, and execute compares it with maxAttempts.
	 */
	private int attempts;
	/**
	 * Last IOException from perform, kept for getException even when the run is retried.
	 */
	protected IOException exception;
	
	protected abstract StorableModelObject createModel();
	
	protected abstract Uri getTargetUri();

	protected abstract String getUrl();
	
	public abstract void persist();
	
	public abstract CharSequence getNotificationTitle();
	
	public void prepare() {
	};
			
	public int getResult() {
		return result;
	}

	public boolean isSuccess() {
		return result == 0;
	}
	
	public boolean isCancelled() {
		return result == -2;
	}

	protected Uri getTransactionUri() {
		if (transactionId == -1)
			return null;
		else
			return ContentUris.withAppendedId(EditTransactionsProvider.editTransactionsUri, transactionId);
	}
	
	protected Uri getParentUri() {
		String path = getEntryUri().toString();
		int slashPos = path.lastIndexOf('/');
		return Uri.parse(path.substring(0, slashPos));
	}
	
	protected Uri getEntryUri() {
		return entryUri;
	}
	
	/**
	 * The URI for this transaction, if different from {@link #getEntryUri}
	 */
	protected Uri getExtraUri() {
		return extraUri;
	}
	
	/**
	 * Returns the last path segment of {@link #getExtraUri()}, or null if it is not set.
	 */
	protected String getExtraUriSegment() {
		return getExtraUri() == null ? null : getExtraUri().getLastPathSegment();
	}
	
	protected String getExtraData() {
		return extraData;
	}
	
	/**
	 * This setter and the three that follow write their one column to the stored row first, when
	 * there is one, so a transaction rebuilt by fromCursor after a restart sees the newest value.
	 */
	protected void setModel(StorableModelObject model) {
		if (transactionId != -1) {
			ContentValues cv = new ContentValues(1);
			cv.put("model", model == null ? null : model.toString());
			context.getContentResolver().update(getTransactionUri(), cv, null, null);
		}
		this.model = model;
	}

	protected void setExtraData(String extraData) {
		if (transactionId != -1) {
			ContentValues cv = new ContentValues(1);
			cv.put("extra_data", extraData);
			context.getContentResolver().update(getTransactionUri(), cv, null, null);
		}
		this.extraData = extraData;
	}

	protected void setAttachments(AttachmentList attachments) {
		if (transactionId != -1) {
			ContentValues cv = new ContentValues(1);
			cv.put("attachments", attachments == null ? null : attachments.toString());
			context.getContentResolver().update(getTransactionUri(), cv, null, null);
		}
		this.attachments = attachments;
	}

	/**
	 * Sets the entry URI, also storing it when the transaction has been saved.
	 */
	public void setEntryUri(Uri uri) {
		if (transactionId != -1) {
			ContentValues cv = new ContentValues(1);
			cv.put("entry_uri", uri.toString());
			context.getContentResolver().update(getTransactionUri(), cv, null, null);
		}
		entryUri = uri;
	}
	
	/**
	 * Returns the last path segment or null if {@link #getEntryUri} is null
	 */
	protected String getEntryUriSegment() {
		return getEntryUri() == null ? null : getEntryUri().getLastPathSegment();
	}
	
	/**
	 * Replace the last path element of {@link #getEntryUri()} with {segment}.
	 */
	public void setEntryUriSegment(String segment) {
		String path = getEntryUri().toString();
		int slashPos = path.lastIndexOf('/');
		setEntryUri(Uri.parse(path.substring(0, slashPos + 1) + segment));
	}
	
	/**
	 * Builds the tap target for the failure notification: a URL intent for getTargetUri when one
	 * can be built, otherwise an empty intent.
	 */
	public PendingIntent createPendingIntent() {
		
		Intent intent;
		if (getTargetUri() == null)
			intent = new Intent();
		else
			intent = IntentUtils.createUrlIntent(context, getTargetUri().toString(), null);
		
		if (intent == null)
			intent = new Intent();
	
		return PendingIntent.getActivity(context, 0, intent, 0);	
	}
	
	public Exception getException() {
		return exception;
	}
	
	public int getAttempts() {
		return attempts;
	}
	
	public boolean shouldNotifyOnFailure() {
		return false;
	}

	/**
	 * transactionExtras is set only by loadFromIntent and is not written by toContentValues.
	 */
	protected Object getTransactionExtra(String key) {
		return transactionExtras.get(key);
	}

	/**
	 * Records a state change in three places: the field, the stored transaction row, and the
	 * TRANSACTIONSTATE column of the entry row, so views of the entry can show progress.
	 */
	protected void setState(int state) {

	    this.state = state;
	    
	    ContentValues cv = new ContentValues(3);
	    // Entering state 2 counts a new attempt even when the transaction is not stored.
	    if (state == 2)
	    	attempts++;
	    
	    if (transactionId != -1) {
		    cv.put("state", state);
	    	if (state == 2) {
			    cv.put("attempts", attempts);
			    cv.put("lastAttemptTime", System.currentTimeMillis());
	    	}
			context.getContentResolver().update(getTransactionUri(), cv, null, null);
	    }
	    
	    if (getEntryUri() != null) {
	    	Cursor c = null;
	    	try {
	    		c = context.getContentResolver().query(getEntryUri(), null, null, null, null);
	    		if (c.moveToFirst()) {
			    	long status = c.getLong(c.getColumnIndex("TRANSACTIONSTATE"));
			    	// The new value is derived from the entry's current TRANSACTIONSTATE, the new
			    	// state and getRetryLimit().
			    	status = TransactionStateBits.withState(status, state, getRetryLimit());
			    	// The same ContentValues object is reused, so the transaction-row columns are
			    	// cleared from it before the entry update.
			    	cv.clear();
			    	cv.put("TRANSACTIONSTATE", status);
					context.getContentResolver().update(getEntryUri(), cv, null, null);			    		
	    		}
	    	}
	    	finally {
	    		if (c != null)
	    			c.close();
	    	}
	    }

	}
	
	public int getRetryLimit() {
		return 0;
	}
	
	/**
	 * Re-creates the subclass named in the row by reflection, which needs a public no-argument
	 * constructor. Any failure, such as an unknown class, a wrong type or a missing column, yields
	 * null.
	 */
	public static EditTransaction fromCursor(Context context, Cursor cursor) {
	
		EditTransaction result = null;
	
		try {
	
			String className = cursor.getString(cursor.getColumnIndex(TRANSACTION_CLASS));
	
			Class<?> clazz = Class.forName(className);
			result = (EditTransaction) clazz.newInstance();
			if (!result.loadFromCursor(context, cursor))
				result = null;
			
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Works like fromCursor, but on the intent from EditTransactionBuilder; a missing class name
	 * makes Class.forName fail and the result null.
	 */
	public static EditTransaction fromIntent(Context context, Intent it) {

		EditTransaction result = null;

		try {

			Class<?> clazz = Class.forName(it.getStringExtra(TRANSACTION_CLASS));
			result = (EditTransaction) clazz.newInstance();
			if (!result.loadFromIntent(context, it))
				result = null;
			
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Builds the columns for inserting the transaction into the provider; the class name lets
	 * fromCursor rebuild it. Transaction extras and the id are not included.
	 */
	public ContentValues toContentValues() {
		ContentValues result = new ContentValues();
		
		result.put(TRANSACTION_CLASS, getClass().getName());
		if (this.entryUri != null)
			result.put("entry_uri", entryUri.toString());
		if (this.extraUri != null)
			result.put("extra_uri", extraUri.toString());
		if (this.model != null)
			result.put("model", this.model.toString());
		result.put("extra_data", this.extraData);
		result.put("state", this.state);
		result.put("result", this.result);
		result.put("attempts", this.attempts);
		result.put("attachments", attachments == null ? null : attachments.toString());
		
		return result;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public String getClassName() {
		return getClass().getName();
	}
	
	/**
	 * Collects the data for a new transaction into an intent aimed at EditService; loadFromIntent
	 * reads the same extra keys.
	 */
	public static class EditTransactionBuilder {
	
		private Context context;
		private Intent it;
		private AttachmentList attachments;
		

		private EditTransactionBuilder(Context context, Class<? extends EditTransaction> clazz) {
			this.context = context;
			it = new Intent(context, EditService.class);
			it.putExtra(EditTransaction.TRANSACTION_CLASS, clazz.getName());
		}
		
		public EditTransactionBuilder withExtras(Bundle extras) {
			it.putExtra("transactionExtras", extras);
			return this;
		}

		public EditTransactionBuilder withEntryUri(Uri uri) {
			return withEntryUriString(uri.toString());
		}
		public EditTransactionBuilder withEntryUriString(String uri) {
			it.putExtra("entry_uri", uri);
			
			return this;
		}
		
		public EditTransactionBuilder withExtraUri(Uri uri) {
			return uri == null ? this : withExtraUriString(uri.toString());
		}
		
		public EditTransactionBuilder withExtraUriString(String uri) {
			it.putExtra("extra_uri", uri);			
			return this;
		}

		public EditTransactionBuilder withExtraData(String data) {
			it.putExtra("extra_data", data);			
			return this;
		}

		public EditTransactionBuilder withModel(ModelObject model) {
			it.putExtra("model", model);
			
			return this;
		}

		/**
		 * Attachments are gathered in a list and put into the intent only in toIntent, so the
		 * builder calls may come in any order. The delete flag tells deleteAttachment to remove
		 * the local file when the transaction ends.
		 */
		public EditTransactionBuilder withAttachment(Uri uri, boolean delete) {
			
			if (attachments == null)
				attachments = new AttachmentList();
			
			Attachment attachment = new Attachment();
			attachment.setUri(uri.toString());
			attachment.setDelete(delete);
			
			attachments.addAttachments(attachment);
			
			return this;
		}

		public EditTransactionBuilder withAttachments(List<String> uris, boolean delete) {
			if (uris != null) {
				for (String uri : uris)
					withAttachment(Uri.parse(uri), delete);
			}
			
			return this;
		}

		/**
		 * Each call puts the current attachment list into the same intent; start() calls it once.
		 */
		public Intent toIntent() {

			if (attachments != null)
				it.putExtra("attachments", attachments);
			return it;
			
		}
		
		public void start() {
			context.startService(toIntent());
		}		
	}
	
	public static EditTransactionBuilder builder(Context context, Class<? extends EditTransaction> clazz) {
		return new EditTransactionBuilder(context, clazz);
	}
	
	protected void onSuccess() {};
	
	/**
	 * Sends an ordered broadcast to BASE_URI/<class name>/<entry segment>, carrying the stored
	 * transaction URI and the result code. The initial result code is 1. The final receiver below
	 * runs after all other receivers and reports the failure itself only if that code is still 1.
	 */
	public void broadcastResult() {
		
		Uri uri = getBroadcastUri();
		
		if (!TextUtils.isEmpty(getEntryUriSegment()))
			uri = Uri.withAppendedPath(uri, getEntryUriSegment());
		
		Intent si = new Intent();
		si.setData(uri);
		// Holds getTransactionUri(), so this extra is null for an unsaved transaction; execute
		// broadcasts only saved ones.
		si.putExtra("transactionId", getTransactionUri());
		si.putExtra("transactionResponse", getResult());
		si.putExtra("transactionState", 0);

		BroadcastReceiver receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// no receiver handled the result, so the failure is reported here
				if (!isCancelled() && !isSuccess() && getResultCode() == 1) {
					if (!silent)
						notifyFailure();
				}
			}
			
		};
		
		context.sendOrderedBroadcast(si, null, receiver, null, 1, null, null);
					
	}
	
	protected Uri getBroadcastUri() {
		return Uri.withAppendedPath(BASE_URI, getClassName());
	}

	
	protected void notifyFailure() {
		showError(getNotificationTitle(), getErrorMessage());
	}
	
	protected void showError(CharSequence title, CharSequence msg) {
		
		// The notification text comes from the edit_error string formatted with the app name.
		String errorText = TextFormatUtils.formatWithAppName(context, R.string.edit_error);
		
		PushNotifier.showNotification(title == null ? null : title.toString(), createPendingIntent(), errorText);

	}
	
	public CharSequence getErrorMessage() {
		return null;
	}
	
	/**
	 * Decides whether a failed run may be tried again. Any IOException that is not an
	 * AtomHttpException counts as retryable; an AtomHttpException counts only for status 408, 502,
	 * 503 or 504.
	 */
	protected boolean isRetryableError(IOException e) {
		
		boolean result = true;
		
		if (e instanceof AtomHttpException) {
			switch (((AtomHttpException) e).getStatusCode()) {

			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			case HttpURLConnection.HTTP_BAD_GATEWAY:
			case HttpURLConnection.HTTP_UNAVAILABLE:
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				result = true;
				break;
				
			default:
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Runs with at most three attempts and returns execute's retry flag.
	 */
	public final boolean run() {
		return execute(3);
	}
	
	/**
	 * Blocks the caller while the transaction is still in state 1. Because this method and execute
	 * hold the same lock, it can wait only before execute starts. It wakes at the notifyAll on
	 * execute's finishing path; a retryable return from execute does not wake it.
	 */
	public final synchronized void waitWhileRunning() {
		if (state == 1) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				// interrupted; stop waiting
			}
		}
	}
	
	/**
	 * Runs the EditTransaction. Returns true if the edit failed with a retryable error and was not cancelled,
	 * false otherwise.
	 */
	public final synchronized boolean execute(int maxAttempts) {
		// Trace with run(), maxAttempts 3: a new transaction in state 1 moves to state 2 with
		// attempts 1, and a 503 error returns true, leaving state 2. The next call resets it to
		// state 1 because 1 < 3, and so on. Once attempts reaches 3, the error is no longer
		// retried and the run finishes as a failure.
		boolean result = true;
		
		// a transaction left running by an earlier attempt is reset for another try
		if (state == 2) {
			// result is marked failed first, so a transaction that cannot restart, because the
			// limit is reached or canStart is false, stays in state 2, skips the request and
			// finishes below as a failure.
			this.result = -1;
			if (getAttempts() < maxAttempts && canStart()) {
				setState(1);
			}
		}
		if (state == 1) { 
		
			// setState(2) raises attempts before the request, so the check in the catch already
			// counts this attempt.
			setState(2);
				
			try {				
				perform();
			}
			catch (IOException e) {
				exception = e;
				exception.printStackTrace();
				
				// A retry returns before the finishing steps, leaving state 2, the attachments and
				// the stored row for the next call. A cancelled result (-2) reports false, so the
				// caller does not schedule another try.
				if (getAttempts() < maxAttempts && isRetryableError(e)) {
					if (this.result == -2)
						result = false;
					return result;
				}
			}

			catch (Exception e) {
				// Other exceptions are logged and not retried; result stays at the -1 set by
				// perform.
				AppLogger.logSevereResourceWithCause(e, R.string.uncaught_edit_exception, new Object[] { null });
			}
		}
		
		// The finishing path is reached on success, on a non-retryable failure or at the attempt
		// limit. It runs the hook, records state 0, removes the attachments, lets persist write
		// the outcome locally and wakes any waiters.
		onFinish();
		
		setState(0);
		
		deleteAllAttachments();
		
		persist();

		if (transactionId != -1)
			broadcastResult();
		
		notifyAll();
		
		// false means no retry is needed.
		return false;
	}
	
	protected boolean canStart() {
		return true;
	}
	
	protected void perform() throws IOException {
		// result is -1 while the request runs and becomes 0 only if performRequest returns without
		// throwing.
		result = -1;
		performRequest();
		result = 0;
	}
	
	protected abstract void performRequest() throws IOException;
	
	
	
	/**
	 * Called after the request has run, before the transaction is finished.
	 */
	protected void onFinish() {
	}
	
	/**
	 * Sets the result model of the transaction.
	 */
	protected void setModelObject(ModelObject modelObject) {
		this.modelObject = modelObject;
	}

	/**
	 * Returns the result model of the transaction. May not be set until the transaction completes, which
	 * can be found with {@link #isSuccess()}
	 */
	public ModelObject getModelObject() {
		return this.modelObject;
	}
	
	/**
	 * Processes a single {@link Attachment}; subclasses upload it here.
	 */
	protected void processAttachment(Attachment attachment) throws IOException {
		
	}

	/**
	 * Upload all attachments. Uploaded attachments are marked as completed by calling
	 * {@link Attachment#setComplete(boolean)} and set with {@link #setAttachments(AttachmentList)}, so
	 * that in case of failure we don't have to repeat uploading.
	 */
	protected void uploadAttachments() throws IOException {
		
		if (attachments != null) {
			for (Attachment attachment : attachments.getAttachments()) {
				if (!attachment.getCompleteAsBoolean()) {
					processAttachment(attachment);
					attachment.setComplete(true);
					// If processAttachment throws, this attachment stays incomplete and the
					// exception passes up to execute.
					setAttachments(attachments);
				}
			}
		}
	}
	
	/**
	 * Cleans up one attachment at the end of a transaction. It deletes the local file when the
	 * attachment is marked for deletion, and deletes the server copy only when the transaction
	 * failed after that attachment was uploaded. It then removes the attachment from the list and
	 * stores the shorter list. Errors from either delete are logged and do not stop the removal.
	 */
	protected void deleteAttachment(Attachment attachment) {
		
		if (attachment.getDeleteAsBoolean()) {
			try {
				MobileFileUtils.deleteUri(context, Uri.parse(attachment.getUri()));
			}
			catch (Exception e) {
				AppLogger.logFinerThrowable(e);
				AppLogger.logWarning("EditTransaction unable to delete local attachment: " + attachment.getUri());
			}
		}
		
		String uri = attachment.getServerUri();
		// The server URI is made absolute against the current server configuration before the
		// check below.
		uri = ServerConfig.getCurrentInstance().toAbsoluteUrl(uri);
		if (!isSuccess() && attachment.getCompleteAsBoolean() && !TextUtils.isEmpty(uri)) {
			try {
				AtomClient.getInstance().delete(uri);
			}
			catch (IOException e) {
				AppLogger.logFinerThrowable(e);
				AppLogger.logWarning("EditTransaction unable to delete server attachment: " + uri);
			}
		}
		
		attachments.getAttachments().remove(attachment);
		setAttachments(attachments);
	}

	protected void deleteAllAttachments() {
		if (attachments != null) {
			List<Attachment> l = attachments.getAttachments();
			// The loop takes the head each time; it ends because deleteAttachment removes that
			// head from the list returned by getAttachments().
			while (!l.isEmpty()) {
				deleteAttachment(l.get(0));
			}
		}
	}
	
	/**
	 * Suppressed when the transaction is silent, like the failure notification in broadcastResult.
	 */
	protected void showToast(int msgId, int length) {
		if (!silent)
			Toast.makeText(context, msgId, length).show();
	}
	
	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	/**
	 * Checks whether a transaction for the given entry URI is stored.
	 */
	public static boolean isPending(Context context, Uri uri) {
		// Any stored row whose entry_uri matches counts, whatever its state; a null cursor gives
		// false.
		boolean result = false;
		
		Cursor c = null;
		try {
			c = context.getContentResolver().query(EditTransactionsProvider.editTransactionsUri, new String[] { "state" }, 
					"entry_uri = ?", new String[] { uri.toString() }, null);

			result = c != null && c.getCount() > 0;
		}
		finally {
			if ( c != null)
				c.close();
		}

		return result;
	}
}
