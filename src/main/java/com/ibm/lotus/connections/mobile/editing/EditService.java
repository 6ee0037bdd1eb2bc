package com.ibm.lotus.connections.mobile.editing;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.providers.EditTransactionsProvider;
import com.ibm.lotus.connections.mobile.services.ConnectionsAppService;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.NamedThreadFactory;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Started service that stores edit transactions in EditTransactionsProvider, runs them from a
 * looper thread and re-queues the ones to retry.
 */
public class EditService extends ConnectionsAppService {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, 5724-S68, Copyright ExampleSoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft.";

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is only driven through startService intents.
		return null;
	}

	private ThreadPoolExecutor executor; // thread pool for executing tasks.
	private volatile Handler handler; // handler on the worker thread's looper.
	private volatile int lastStartId; // the last start handled; a stop keeps a later one on its way.

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		AppLogger.logFine("Creating Message Queue on thread %s", LotusUtils.getThreadInfo());
		// One of the 4 threads is held by the looper for the life of the service, which leaves
		// three for transactions that notify on failure.
		this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4, new NamedThreadFactory("EditService"));
		startWorkerThread();
	}

	private void loadPendingTransactions() {
		AppLogger.logFine("running on thread %s", LotusUtils.getThreadInfo());
		// Every row not in state 0 is reloaded at start, oldest attempt first; new transactions
		// are stored with state 1.
		StringBuffer where = new StringBuffer("state").append(" != ?");
		String[] whereArgs = {
			Integer.toString(0)
		};

		Cursor qc = null;

		try {
			qc = getContentResolver().query(EditTransactionsProvider.editTransactionsUri,
											null,
											where.toString(),
											whereArgs,
											"lastAttemptTime ASC");
			if (qc != null && qc.moveToFirst()) {
				do {
					EditTransaction t = EditTransaction.fromCursor(this, qc);
					if (t != null)
						enqueueTransaction(t);
				} while (qc.moveToNext());
			}
		} finally {
			if (qc != null) qc.close();
		}
	}

	private void startWorkerThread() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Must come before createHandler, because the Handler binds to this thread's
				// looper. Pending rows load after the handler exists, so enqueueing finds it.
				Looper.prepare();

				createHandler();
				loadPendingTransactions();

				// Blocks this pool thread until onDestroy quits the looper.
				Looper.loop();
			}
		});
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// wait for network availability
				try {
					// Blocks the looper thread, and so every queued message, until onStartCommand
					// calls notify. The check runs under the lock that notify takes, so a notify
					// between the check and the wait is not missed. On interrupt the message is
					// dropped, but its row stays stored.
					synchronized(handler) {
						while (!LotusUtils.isNetworkConnected(getApplicationContext())) {
							handler.wait();
						}
					}
				} catch (InterruptedException e) {
					return;
				}
				final Uri uri = Uri.parse(msg.getData().getString("transactionId"));
				final EditTransaction t = loadTransaction(uri);

				// Transactions that notify on failure run in parallel on the pool; all others run
				// one at a time on the looper thread.
				if (t != null && t.shouldNotifyOnFailure()) {
					executor.execute( new Runnable() {
						@Override
						public void run() {
							runTransaction(t, uri);
						}
					});
				} else {
					// t may be null here; runTransaction then deletes the row.
					runTransaction(t, uri);
				}
			}
		};
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		try {
			ensureRunning();
			// Once services are shut down, the intent is not processed and the service is not
			// restarted.
			if (!servicesRunning()) {
				AppLogger.logFine("Services have been shutdown. Return immediately from onStartCommand in EditService.");
				return START_NOT_STICKY;
			}
			if (handler != null) {
				// wake the handler if it is waiting for the network
				synchronized(handler) {
					handler.notify();
				}
			}
			if (intent != null) {
				if (intent.getStringExtra("transactionClassName") != null) {
					EditTransaction t = createTransactionFromIntent(intent);
					if (t != null) {
						t.setState(1);
						enqueueTransaction(t);
					}
				}
			}
		} finally {
			// Runs on every path, including the early return.
			stopIfIdle();
		}
		return START_STICKY;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.getLooper().quit();
			handler = null;
		}
		executor.shutdownNow();
		executor = null;
		super.onDestroy();
	}

	/** Holds the service while a start command or a queued transaction is being handled. */
	private void ensureRunning() {
		acquire();
	}

	private boolean servicesRunning() {
		return isEnabled();
	}

	/**
	 * Drops one hold; with none left the service stops, unless a later start is on its way (stored
	 * transactions reload on the next start).
	 */
	private void stopIfIdle() {
		release();
		if (isIdle()) {
			stopSelf(lastStartId);
		}
	}

	private EditTransaction createTransactionFromIntent(Intent intent) {
		EditTransaction t = EditTransaction.fromIntent(this, intent);
		if (t != null) {
			// The row is stored first so that the provider's uri supplies the transaction id. A
			// failed insert drops the transaction.
			Uri uri = getContentResolver().insert(EditTransactionsProvider.editTransactionsUri, t.toContentValues());
			if (uri == null) {
				return null;
			}

			t.setTransactionId(ContentUris.parseId(uri));
			// Runs only after the id is set.
			t.prepare();
		}
		return t;
	}

	private EditTransaction loadTransaction(Uri uri) {
		Cursor qc = null;
		try {
			qc = getContentResolver().query(uri, null, null, null, null);
			if (!qc.moveToFirst())
				return null;

			return EditTransaction.fromCursor(this, qc);
		} finally {
			if (qc != null) qc.close();
		}
	}

	private long getRetryDelayMillis(EditTransaction t) {
		// Linear backoff: 3 attempts give 3000 ms; 0 attempts retry at once.
		return t.getAttempts() * 1000;
	}

	private void enqueueTransaction(EditTransaction t) {
		ensureRunning();
		Message message = createMessage(t);
		handler.sendMessage(message);
	}

	private void enqueueDelayed(EditTransaction t) {
		Message message = createMessage(t);
		long delay = getRetryDelayMillis(t);

		handler.sendMessageDelayed(message, delay);
	}

	private Message createMessage(EditTransaction t) {
		// the handler is created on the worker thread; wait until it exists
		while (handler == null) {
			Thread.yield();
		}
		Message msg = handler.obtainMessage();

		final Bundle m = new Bundle();
		// Only the uri is carried, and the handler reloads the row, so the latest stored state is
		// run.
		m.putString("transactionId", t.getTransactionUri().toString());
		msg.setData(m);

		return msg;
	}

	public static String newTransactionUri(Uri baseUri) {
		// The random UUID gives each call a distinct uri under baseUri.
		return Uri.withAppendedPath(baseUri, UUID.randomUUID().toString()).toString();
	}

	public static Intent createIntentForUri(Context ctx, Class <? extends EditTransaction> txType, Uri entryUri, ModelObject model) {
		return buildIntent(ctx, txType, entryUri.toString(), model, null);
	}

	public static Intent createIntent(Context ctx, Class <? extends EditTransaction> txType, String entryUri, ModelObject model) {
		return buildIntent(ctx, txType, entryUri, model, null);
	}

	public static Intent buildIntent(Context ctx, Class <? extends EditTransaction> txType, String entryUri, ModelObject model, String extraData) {
		Intent i = new Intent(ctx, EditService.class);
		i.putExtra("transactionClassName", txType.getName());
		i.putExtra("entry_uri", entryUri);
		i.putExtra("extra_data", extraData);
		if (model != null)
			i.putExtra("model", model);
		return i;
	}

	public static void startTransaction(Context ctx, Class <? extends EditTransaction> txType, String entryUri) {
		startTransactionService(ctx, txType, entryUri, null);
	}

	public static void startTransactionForUri(Context ctx, Class <? extends EditTransaction> txType, Uri entryUri) {
		startTransaction(ctx, txType, entryUri.toString());
	}

	public static void startEdit(Context ctx, Class <? extends EditTransaction> txType, Uri entryUri) {
		startTransactionForUri(ctx, txType, entryUri);
	}

	public static void startTransactionService(Context ctx, Class <? extends EditTransaction> txType, String entryUri, ModelObject model) {
		ctx.startService(createIntent(ctx, txType, entryUri, model));
	}

	private void runTransaction(EditTransaction t, Uri uri) {
		try {
			// When run returns true, the row is kept and retried after a delay. A false return or
			// a missing transaction deletes the row.
			if (t == null || !t.run()) {
				// no transaction or nothing to retry: remove the entry
				getContentResolver().delete(uri, null, null);
			} else {
				// re-queue this transaction
				enqueueDelayed(t);
				// Skips stopIfIdle while a retry is still queued.
				return;
			}
		} catch (Throwable e) {
			Object[] logParams = { null };
			AppLogger.logSevereResourceWithCause(e, R.string.uncaught_edit_exception, logParams);
		}

		stopIfIdle();
	}

	/**
	 * Plain text, and both author and published date are replaced.
	 */
	public static void fillEntryText(Entry entry, String title, String content) {
		fillEntry(entry,
				  title,
				  content,
				  "text",
				  true, /* override author */
				  true /* override published */);
	}

	/**
	 * An empty title or content leaves the entry's existing value. The updated date is always set
	 * to now, and when overridePublished is true the published date gets the same instant.
	 */
	public static void fillEntry(Entry entry, /* Base model object to fill-in. */
								String title, /* the new title */
								String content, /* the new body */
								String textType, /* text type, e.g. 'text' or 'html' */
								boolean overrideAuthorAndApplication,
								boolean overridePublished) { /* if true, the publish date will be set to the current date. */
		if (overrideAuthorAndApplication) {
			entry.setAuthor(AccountManager2.getActivePerson());
		}

		if (!TextUtils.isEmpty(title)) {
			Text t = new Text();
			t.setType(textType);
			t.setText(title);

			entry.setTitle(t);
		}

		if (!TextUtils.isEmpty(content)) {
			EncryptedText et = new EncryptedText();
			et.setType(textType);
			et.setText(content);

			entry.setContent(et);
		}

		Date d = new Date(System.currentTimeMillis());
		entry.setUpdatedAsDate(d);
		if (overridePublished) {
			entry.setPublishedAsDate(d);
		}
	}

}
