package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.GenericWebview;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;

/**
 * Static helpers for opening bookmark links and binding bookmark rows in lists.
 */
public class BookmarkViewHelper {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
	"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * Opens the url in question
	 * @param context The current context
	 * @param link the url
	 * @param title the bookmark title
	 * @param bookmarkId the bookmark id
	 */
	public static void openBookmarkUrl(Context context, final String link,
			final String title, final String bookmarkId) {
		// Network urls go through buildWebIntent, and a link with no scheme is treated as http.
		// Any other scheme is handed to createUrlIntent unchanged.
		Intent i = null;

		// We have to account for a link that is external and also allow
		// non-network links to get processed.
		if (URLUtil.isNetworkUrl(link)) {
			i = buildWebIntent(context, link);
		} else {
			Uri uri = Uri.parse(link);
			if (TextUtils.isEmpty(uri.getScheme())) {
				i = buildWebIntent(context, "http://" + link);
			} else {
				i = IntentUtils.createUrlIntent(context, link, null);
			}
		}

		if (i == null) {
			// With no intent, a message is shown only when export is not allowed; otherwise
			// nothing happens.
			if (!ServerConfig.getCurrentInstance().isExportAllowed()) {
				Toast.makeText(
						context,
						context.getString(R.string.device_access_denied),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// The title and id extras are added only when present.
			if (title != null) {
				i.putExtra("com.ibm.lotus.connections.mobile.titleExtra", title);
			}
			if (bookmarkId != null) {
				i.putExtra("com.ibm.lotus.connections.mobile.bookmarkIdExtra", bookmarkId);
			}
			// go to page
			LotusUtils.startActivitySafely(context, i);
		}
	}

	// falls back to the bookmark web view when no handler or only the generic web view is found
	static Intent buildWebIntent(Context ctxt, String url) {
		Intent i = null;
		Intent httpIntent = IntentUtils.createUrlIntent(ctxt, url, null);
		// Falls back to the bookmark web view when nothing handles the url or the handler found is
		// GenericWebview. Any other handler is returned as is.
		if (httpIntent == null
				|| GenericWebview.class.getCanonicalName().equals(
						httpIntent.getComponent().getClassName())) {
			i = new Intent(ctxt, BookmarkWebView.class);
			i.setData(Uri.parse(url));
		} else {
			i = httpIntent;
		}
		return i;
	}

	/**
	 * Binds the bookmark item to the view passed in.
	 * 
	 * @param bookmark
	 * @param iconSize
	 * @param convertView
	 */
	public static void bindBookmarkItem(Bookmark bookmark, int iconSize,
			View convertView) {
		// Sets the title, the "updated by" line with the author's formatted name, the updated time
		// and the fixed bookmarks icon.
		final Resources resources = convertView.getContext().getResources();

		TextView title = (TextView) convertView
				.findViewById(R.id.itemTitle);
		title.setText(bookmark.getTitle().getText());

		TextView updatedBy = (TextView) convertView
				.findViewById(R.id.itemContent);
		updatedBy.setText(resources.getString(R.string.updated_by,
				ConnectionsApplication.getUiConfig().formatName(
						bookmark.getAuthor().getName())));

		EntryUtils.bindUpdatedTime(convertView, bookmark);
		setBookmarkIcon(convertView);
	}

	/** Binds the icon view item to the view passed in. Assumes a static icon
	 * @param bookmark the bookmark
	 * @param iconSize the icon size
	 * @param convertView the parent view
	 */
	public static void bindBookmarkIconItem(Bookmark bookmark, int iconSize,
			View convertView) {
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.itemIcon);
		iv.setImageResource(R.drawable.apps_bookmarks_dark);

		TextView title = (TextView) convertView
				.findViewById(R.id.itemTitle);
		title.setText(bookmark.getTitle().getText());

		TextView content = (TextView) convertView
				.findViewById(R.id.itemContent);
		// Rows are reused, so the private line is shown or hidden on every bind.
		if ("private".equals(bookmark.getVisibility())) {
			content.setVisibility(View.VISIBLE);
			content.setText(R.string.visibility_private);
		} else {
			content.setVisibility(View.GONE);
		}
		EntryUtils.bindUpdatedTime(convertView, bookmark);
	}

	/**
	 * Binds a received bookmark item, presumably from a notification
	 * @param bookmark the bookmark model object
	 * @param formatResId a format string taking the receiver's name and the notification date
	 * @param receivedAtResId passed on to bindNotificationItem
	 * @param convertView the parent container
	 */
	public static void bindReceivedBookmarkItem(Bookmark bookmark,
			int formatResId, int receivedAtResId, View convertView) {
		bindNotificationItem(bookmark, formatResId, receivedAtResId, bookmark
				.getReceiver().getName(), convertView);
	}

	/**
	 * Binds a sent bookmark item, presumably a sent notification
	 * @param bookmark the bookmark model
	 * @param formatResId a format string taking the sender's name and the notification date
	 * @param sentAtResId passed on to bindNotificationItem
	 * @param convertView the parent container
	 */
	public static void bindSentBookmarkItem(Bookmark bookmark, int formatResId,
			int sentAtResId, View convertView) {
		bindNotificationItem(bookmark, formatResId, sentAtResId, bookmark
				.getSender().getName(), convertView);
	}

	/**
	 * Binds a notification row with the title, the relative updated time and a line built from
	 * formatResId. That line gets the formatted name first and the notification date and time
	 * second. The message is shown when the bookmark has content.
	 */
	public static void bindNotificationItem(Bookmark bookmark, int formatResId,
			int sentAtResId, String recipient, View convertView) {
		final Resources resources = convertView.getContext().getResources();

		TextView title = (TextView) convertView
				.findViewById(R.id.itemTitle);
		title.setText(bookmark.getTitle().getText());

		TextView time = (TextView) convertView
				.findViewById(R.id.itemTime);
		// The time field shows the updated date, while the content line below uses the notified
		// date.
		time.setText(TextFormatUtils.formatRelativeDate(convertView.getContext(), bookmark.getUpdatedAsDate()));

		final TextView content = (TextView) convertView
				.findViewById(R.id.itemContent);

		// combine the notification date and time using the system "date_time" format
		long time2 = bookmark.getNotifiedDateAsDate().getTime();
		// Date and time come from the same instant and are formatted separately. The date part
		// always shows the year and an abbreviated month.
		String date = DateUtils.formatDateRange(convertView.getContext(), time2,
				time2, DateUtils.FORMAT_ABBREV_MONTH
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR);
		String time3 = DateUtils.formatDateRange(convertView.getContext(),
				time2, time2, DateUtils.FORMAT_SHOW_TIME);
		// The platform's "date_time" string decides how the two parts are joined.
		String dateTime = Resources.getSystem()
				.getString(
						Resources.getSystem().getIdentifier("date_time",
								"string", "android"), date, time3);

		content.setText(resources.getString(formatResId,
				ConnectionsApplication.getUiConfig().formatName(recipient),
				dateTime));

		// look for the message
		final EncryptedText message = bookmark.getContent();
		final TextView messageTV = (TextView) convertView
				.findViewById(R.id.itemSourceText);
		// Rows are reused, so the message view is hidden when there is no content. Content text is
		// rendered as HTML.
		if (message != null) {
			messageTV.setVisibility(View.VISIBLE);
			messageTV.setText(Html.fromHtml(message.getText()));
		} else {
			messageTV.setVisibility(View.GONE);
		}
		setBookmarkIcon(convertView);
	}

	private static void setBookmarkIcon(View convertView) {
		((ImageView) convertView.findViewById(R.id.itemIcon))
				.setImageResource(R.drawable.apps_bookmarks_dark);
	}

	/**
	 * Gets the 'name' of the bookmarks app string.
	 *
	 * @param context The context.
	 *
	 * @return the bookmarks title text
	 */
	public static String getBookmarksTitle(Context context) {
		return ServerConfig.getStringFromContext(context, R.string.bookmarks);
	}

	/**
	 * Gets the singular bookmark title.
	 *
	 * @return the bookmark title text
	 */
	public static String getBookmarkTitle(Context context) {
		return ServerConfig.getStringFromContext(context, R.string.bookmark);
	}
}
