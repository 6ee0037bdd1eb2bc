package com.pelrara.android.common.livetext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.style.URLSpan;
import android.view.View;

import com.pelrara.android.common.DialogHelper;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.ui.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * This span supports one or more Intents in order to navigate to some specific
 * handling for the text.  It is structured as a URLSpan.
 */
public class IntentSpan extends URLSpan
{
	private List<Object[]> entries = new ArrayList<Object[]>(1);
	
	/**
	 * Create an empty IntentSpan.
	 */
	public IntentSpan()
	{
		super((String) null);
	}
	
	/**
	 * Create a single-intent span
	 * @param action
	 * @param url
	 */
	public IntentSpan(String action, String url)
	{
		super(url);
		
		addAction(action, url);
	}

	public IntentSpan(String url)
	{
		this(Intent.ACTION_VIEW, url);
	}

	@Override
	public String getURL()
	{
		return entries.size() > 0 ? ((Intent) entries.get(0)[0]).getDataString() : null;
	}
	
	/**
	 * Create an approximation of this span from an existing one.
	 * 
	 * @param sp
	 */
	public IntentSpan(URLSpan sp)
	{
		this(sp.getURL());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(entries.size());
		for (Object[] entry : entries)
		{
			dest.writeParcelable((Intent)entry[0], flags);
			dest.writeInt((entry[1] == null) ? 0 : 1);
			if (entry[1] != null)
			dest.writeStrongBinder((IBinder)entry[1]);
		}
	}

	/**
	 * Add the given intent to this span.  This can be used to add alternative
	 * ways of handling this data to the span.
	 * 
	 * @param intent
	 * @param binder If non-null, it is asked on click whether the intent should be used.
	 * @return
	 * 		true if the intent was added; false if an equal intent was already present.
	 */
	public boolean addEntry(Intent intent, IBinder binder)
	{
		// filter so as not to send exact same intent twice
		for (Object[] entry : entries)
		{
			if (((Intent)entry[0]).filterEquals(intent))
				return false;
		}

		entries.add(new Object[] { intent, binder});
		return true;
	}

	public boolean addIntent(Intent intent)
	{
		return addEntry(intent, null);
	}

	public boolean addAction(String action, String data)
	{
		return data==null?false:addIntent(new Intent(action, Uri.parse(data)));
	}

	@Override
	public void onClick(View widget)
	{		
		// collect all of the available intents

		List<Intent> applicable = new ArrayList<Intent>();
		
		for (Object[] entry : entries)
		{
			Intent intent = (Intent) entry[0];
			boolean useIt = false;
			
			if (entry[1] != null)
			{
				// this is a callback-style entry.  ask the callback
				// whether we should use it
				Parcel parcel = Parcel.obtain();
				parcel.writeParcelable(intent, 0);
				
				try
				{
					useIt = ((IBinder) entry[1]).transact(1, parcel, null, 0);
				}
				catch (RemoteException e)
				{
					// eat exception
					e.printStackTrace();
				}
				finally
				{
					parcel.recycle();
				}
			}
			else
			{
				// not a callback-style entry -- use it blindly
				useIt = true;
			}		
			
			if (useIt)
			{
				applicable.add(intent);
			}
		}
		
		if (applicable.size() > 0)
		{		
			Intent invoker;
			
			if (applicable.size() == 1)
			{
				invoker = applicable.get(0);
			}
			else
			{
				// use the chooser 
				
				invoker = new Intent(Intent.ACTION_CHOOSER);
				invoker.putExtra(Intent.EXTRA_INTENT, applicable.get(0));
				
				Parcelable[] parcelables = new Parcelable[applicable.size() - 1];
				
				for (int i = 1; i < applicable.size(); i++)
				{
					parcelables[i-1] = applicable.get(i);
				}
				
				invoker.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelables);										
			}
						
			try 
			{
				LotusUtils.startActivitySafely(widget.getContext(), invoker);
			} 
			catch (ActivityNotFoundException e) 
			{
				// handle no handler at all
				Context ctx = widget.getContext();
				String title = ctx.getString(ResourceIds.StringRes.unsupported_link_title);
				String err = ctx.getString(ResourceIds.StringRes.no_viewer_msg);
									
				DialogHelper.showErrorAlert(ctx, title, err, null);
			}
		}			
	}
}
