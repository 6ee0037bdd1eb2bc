/*
 * Runs an EditTransaction on a background thread as an AsyncTaskLoader and caches the resulting
 * model between starts. The convenience constructors build an intent with EditTransaction's
 * builder and hand it to the intent constructor, so every loader gets its transaction from
 * EditTransaction.fromIntent. loadInBackground drives the transaction to completion. deliverResult
 * stores the model and passes it on only while the loader is started. Reset and cancel hand models
 * to onResultReleased, an empty hook that subclasses can override.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class EditingLoader extends AsyncTaskLoader
{

	EditTransaction operation;

	public EditingLoader(Context context, Intent intent)
	{
		super(context);

		operation = EditTransaction.fromIntent(context, intent);
	}

	public EditingLoader(Context context, Class<? extends EditTransaction> clazz, Uri resourceUri, StorableModelObject model, Uri baseUri, String operationString, Bundle extras)
	{
		this(context, clazz, resourceUri, model, baseUri, operationString, extras, null, false);
	}

	/**
	 * Attachment URIs and the recursive flag go to the builder; the shorter constructor passes
	 * null and false.
	 */
	public EditingLoader(Context context, Class<? extends EditTransaction> clazz, Uri resourceUri, StorableModelObject model, Uri baseUri, String operationString, Bundle extras, List<String> transferUris, boolean transferRecursive)
	{
		this(context, EditTransaction.builder(context, clazz).withEntryUri(resourceUri).withExtraData(operationString).withModel(model).withExtraUri(baseUri).withAttachments(transferUris, transferRecursive).withExtras(extras).toIntent());
	}

	@Override
	public Object loadInBackground()
	{
		return awaitResult();
	}

	/**
	 * Blocks the calling thread, calling execute(1) until it returns false, then returns the
	 * transaction's model. It is public, so callers can also run it directly.
	 */
	public ModelObject awaitResult()
	{
		// Keep running the transaction until it reports that no work is left
		while (operation.execute(1));
		return operation.getModelObject();
	}

	ModelObject result;

	@Override
	public void deliverResult(Object data)
	{
		setResult((ModelObject)data);
	}

	@Override
	public void onCanceled(Object data)
	{
		handleCanceled((ModelObject) data);
	}

	public void setResult(ModelObject result)
	{
		if (isReset() && result != null)
		{
			// The loader has been reset; ignore the result
			onResultReleased(result);
		}

		ModelObject oldResult = this.result;
		this.result = result;

		// When the loader is not started, the result is only stored, and onStartLoading redelivers
		// it later.
		if (isStarted())
		{
			super.deliverResult(result);
		}

		if (oldResult != null)
		{
			onResultReleased(oldResult);
		}
	}

	@Override
	protected void onStartLoading()
	{
		if (result != null)
		{
			setResult(result);
		}

		// A new load runs when content has changed or nothing is cached; otherwise the cached
		// model is reused.
		if (takeContentChanged() || result == null)
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	public void handleCanceled(ModelObject data)
	{
		super.onCanceled(data);

		onResultReleased(data);
	}

	@Override
	protected void onReset()
	{
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (result != null)
		{
			onResultReleased(result);
			result = null;
		}
	}

	protected void onResultReleased(ModelObject result)
	{

	}

	public EditTransaction getOperation() {
		return operation;
	}

}
