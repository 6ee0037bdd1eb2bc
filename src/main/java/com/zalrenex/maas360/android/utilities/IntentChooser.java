/*
 * Builds and shows a dialog that lets the user pick which app or activity should handle one of
 * several intents, with each row showing a label and an icon taken from the package manager.
 * showChooser turns each intent into ChooserItem rows: LabeledIntent entries are used as they are,
 * and other intents are resolved into one row per matching activity. The rows are split into an
 * internal group and an external group, which are joined with a divider row between them, and then
 * handed to ChooserAdapter for drawing. The caller's ChooserListener hears when the dialog is
 * shown, when it is dismissed and which row was picked. getDisplayName is a separate helper that
 * looks up a content Uri's human-readable name.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A custom intent chooser which is using a label and icon (from the package)
 * for each app.
 */
public class IntentChooser {

	/**
	 * Log tag passed to AppLogger by showChooser and getDisplayName.
	 */
	private static final String TAG = IntentChooser.class.getSimpleName();
	public static final String EXTRA_WIDGETS_ALLOWED = "WIDGETS_ALLOWED";
	public static final String IS_WIPE_EVENT = "IS_WIPE_EVENT";
	public static final String IS_MAAS_DEACTIVATED = "IS_MAAS_DEACTIVATED";
	public static final String ACTION_REFRESH_WIDGETS = "com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS";
	private static final String SHARED_PREFERENCES_DEFAULT_APPS = "SHARED_PREFERENCES_DEFAULT_APPS";
	
	public static final Set<String> GALLERY_APPS = new HashSet<String>() {
		// The set is an anonymous HashSet subclass filled by an instance initializer, which is why
		// it declares a serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			add("com.android.gallery"); // Default Gallery
			add("com.android.gallery3d"); // Default Gallery
			add("com.google.android.gallery3d");
			add("com.google.android.apps.photos");
			add("com.google.android.apps.plus");
			add("com.amazon.photos");
			add("com.motorola.MotGallery2");
			add("com.motorola.gallery");
			add("com.htc.album");
			add("com.sec.android.gallery3d");
			add("com.cooliris.media");
			add("com.lenovo.scgqc"); // Lenovo
			add("com.miui.gallery"); // Xiaomi
			add("com.asus.gallery"); // Asus
			add("com.cyngn.gallerynext"); // Cyanogen
		}
	};

	/**
	 * onShown and onDismissed are wired to the dialog's show and dismiss listeners. onItemSelected
	 * runs from the row click handler before the dialog is dismissed, so it always comes before
	 * onDismissed for a picked row.
	 */
	public static interface ChooserListener {
		public void onShown();
		public void onDismissed();
		public void onItemSelected(ChooserItem item);
	}

	/**
	 * A row is either an app entry with a label and an intent, or a divider built by the
	 * no-argument constructor, whose name and intent are null.
	 */
	public static class ChooserItem {
		public final String name;
		public final boolean isDivider;
		public final String mPackageName;
		public final Intent intent;

		public ChooserItem(String name, Intent intent) {
			this.name = name;
			this.intent = intent;
			this.isDivider = false;
			this.mPackageName = null;
		}

		public ChooserItem() {
			this.name = null;
			this.intent = null;
			this.isDivider = true;
			this.mPackageName = null;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final int APP_IMAGE_VIEW_ID = 0x10005;
	private static final int APP_NAME_VIEW_ID = 0x10006;
	private static final String CONTENT_TAG = "CONTENT";
	private static final String DIVIDER_TAG = "DIVIDER";

	/**
	 * Static and shared by every adapter. getView compares each position to it, and -1 matches no
	 * row.
	 */
	private static int sSelectedPosition = -1;
	
	/**
	 * Resolves and orders the rows, then builds, shows and returns the dialog, so the caller gets
	 * back a dialog that is already visible. Because listener is called in onClick without a null
	 * check, a null listener only works for the show and dismiss callbacks.
	 */
	public static AlertDialog showChooser(final Activity act, 
			final List<Intent> intents, String title, 
			final ChooserListener listener,
			final String productId){
		
		final PackageManager pm = act.getPackageManager();

		final List<ChooserItem> items = new ArrayList<ChooserItem>();
		
		// Separate the internal and external applications
		List<ChooserItem> interalItems = 
				new ArrayList<IntentChooser.ChooserItem>();
		
		List<ChooserItem> externalItems = 
				new ArrayList<IntentChooser.ChooserItem>();

		for (Intent intent : intents) {
			// A LabeledIntent carries its own label and icon, so it is not resolved and always
			// goes in the internal group.
			if (intent instanceof LabeledIntent) {
				LabeledIntent li = (LabeledIntent) intent;
				
				interalItems.add(new ChooserItem(li.loadLabel(pm).toString(), intent));
				
			}else{
				List<ResolveInfo> riList = pm.queryIntentActivities(intent, 0);
				for(ResolveInfo ri : riList){
					// Keeps activities from this app's own package and exported activities, since
					// another package's activity that is not exported cannot be started from here.
					if(act.getPackageName().equals(ri.activityInfo.packageName) || ri.activityInfo.exported){
						
						String appName = ri.loadLabel(pm).toString();
						// If the activity label is empty, the application label is used instead.
						// If that lookup throws, the row gets an empty name rather than being left
						// out.
						if(TextUtils.isEmpty(appName)){
							// We still could not load the label.Just get the label from ApplicationInfo
							try {
								appName = pm.getApplicationLabel(pm
										.getApplicationInfo(ri.activityInfo.packageName, 0)).toString();
							} catch (Exception e) {
								AppLogger.logException(TAG, e, "Not able to fetch display name");
								appName = "";
							}
						}
						
						// The copied intent gets an explicit class name, so each row starts
						// exactly one activity even when several activities matched the same
						// intent.
						if(MaaS360AppUtils.isInternalMaaS360App(
								ri.activityInfo.packageName, productId)){
							
							// The item gets a copy of the intent aimed at this activity's
							// component, so each item launches its own activity.
							interalItems.add(new ChooserItem(appName, new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name)));
							
						}else{
							externalItems.add(new ChooserItem(appName, new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name)));
						}
					}
				}
			}
		}

		items.addAll(interalItems);
		
		// The divider is added only when both groups have rows. For example, 2 internal and 3
		// external rows give 6 items with the divider at index 2, and 0 internal rows give no
		// divider.
		if((!interalItems.isEmpty()) && (!externalItems.isEmpty())){
			items.add(new ChooserItem());
		}
		
		items.addAll(externalItems);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		final ChooserAdapter adapter = new ChooserAdapter(items, act);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The divider sits in the same list as the adapter's rows, so which maps straight
				// to an index in items. Dividers cannot be clicked because isEnabled returns false
				// for them.
				final ChooserItem item = items.get(which);
				listener.onItemSelected(item);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		final AlertDialog alertDialog = builder.create();
		
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismissed();
				}
			}
		});
		
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				if (listener != null) {
					listener.onShown();
				}
			}
		});
		alertDialog.show();
		return alertDialog;

	}

	/**
	 * Draws two kinds of row from the shared items list and reuses a recycled view only when its
	 * tag matches the kind needed.
	 */
	private static class ChooserAdapter extends BaseAdapter {

		private final List<ChooserItem> mItems;
		private final Activity mContext;
		private Drawable mSelectableBackground;

		public ChooserAdapter(List<ChooserItem> items, Activity context) {
			this.mItems = items;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ChooserItem item = mItems.get(position);

			View result;
			// Only content rows get the selection background. Divider rows keep their gray fill.
			if (item.isDivider) {
				result = getDividerView(convertView);
			} else {
				result = getItemView(convertView, item);

				if (position == sSelectedPosition) {
					result.setBackgroundDrawable(mSelectableBackground);
				} else {
					result.setBackgroundDrawable(null);
				}
			}
			return result;
		}

		private View getItemView(View convertView, ChooserItem item) {
			final PackageManager pm = mContext.getPackageManager();
			LinearLayout view;
			TextView nameTextView;
			ImageView imageView;

			// getViewTypeCount reports a single type, so the list may pass a recycled divider
			// here. The tag check makes sure only a content row is reused, and any other view
			// causes a new row to be built.
			if (convertView != null
					&& CONTENT_TAG.equals(convertView.getTag())) {
				view = (LinearLayout) convertView;
				imageView = (ImageView) view
						.findViewById(APP_IMAGE_VIEW_ID);
				nameTextView = (TextView) view.findViewById(APP_NAME_VIEW_ID);

			} else {
				view = new LinearLayout(mContext);
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 
						AbsListView.LayoutParams.MATCH_PARENT));

				DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
				// 10dp turned into pixels. For example, at a density of 2.0 this gives 20px.
				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
				// This uses the screen's physical horizontal dpi rather than the logical density.
				// For example, an xdpi of 320 gives round(24 * 2) = 48px.
				int leftPadding = Math.round(24f * (metrics.xdpi / 160f)); //We want some extra padding on the left so that the icon does not look too close to the border
				int imgSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
				lp.bottomMargin = padding;
				lp.topMargin = padding;
				lp.rightMargin = padding;
				lp.topMargin = padding;
				lp.leftMargin = leftPadding;
				imageView.setLayoutParams(lp);

				imageView.setId(APP_IMAGE_VIEW_ID);
				view.addView(imageView);

				nameTextView = new TextView(mContext);
				nameTextView.setTextSize(18f);
				nameTextView.setGravity(Gravity.CENTER_VERTICAL);
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT); 
				lp.bottomMargin = padding;
				// The text's top margin is twice the padding so the label lines up lower, next to
				// the 40dp icon.
				lp.topMargin = padding * 2;
				lp.rightMargin = padding;
				nameTextView.setLayoutParams(lp);
				nameTextView.setId(APP_NAME_VIEW_ID);
				view.addView(nameTextView);

				view.setTag(CONTENT_TAG);
			}
			nameTextView.setText(item.name);
			Intent intent = item.intent;

			// A non-labeled intent already names a single class, so the query usually returns one
			// match. If there are several, the icon of the last match is the one that stays.
			if (intent instanceof LabeledIntent){
				LabeledIntent li = (LabeledIntent) intent;
				imageView.setImageDrawable(li.loadIcon(pm));
			} else {
				List<ResolveInfo> list = pm.queryIntentActivities(
						intent, 0);
				for (ResolveInfo ri : list) {
					imageView.setImageDrawable(ri.loadIcon(pm));
				}
			}

			return view;
		}

		/**
		 * The divider is a full-width gray bar 5dp tall. A recycled view is reused only if it
		 * carries DIVIDER_TAG.
		 */
		private View getDividerView(View convertView) {
			LinearLayout view;
			if (convertView != null
					&& DIVIDER_TAG.equals(convertView.getTag())) {
				view = (LinearLayout) convertView;
			} else {
				view = new LinearLayout(mContext);
				view.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));

				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());

				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 
						padding)); 
				view.setTag(DIVIDER_TAG);
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Returns false even when there are no items.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each position, which is how divider
			// rows are kept from being clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			final ChooserItem item = mItems.get(position);
			return !item.isDivider;
		}
	}

	/**
	 * Reads DISPLAY_NAME from the first row that the content resolver returns. The last path
	 * segment is used when the cursor is null or empty, or when the query throws. The cursor is
	 * closed in finally on every path.
	 */
	public static String getDisplayName(Uri uri, Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			return (cursor != null && cursor.moveToFirst()) ? cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) : uri.getLastPathSegment();
		} catch (Exception e) {
			AppLogger.logError(TAG, e);
			return uri.getLastPathSegment();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
}
