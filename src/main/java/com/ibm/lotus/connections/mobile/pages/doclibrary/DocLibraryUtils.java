/*
 * Builds server URLs for document libraries, reads library entries, document types and library
 * settings through content providers, and creates the form views for editing document-type
 * properties. Root URLs come from a static per-library cache. On a cache miss they are read from
 * the ROOTFEED column of the community applications table. Each editor view carries its
 * PropertySheetProperty under the property_sheet_property_tag key, and createPropertyViews also
 * adds its PropertySheet under property_sheet_tag. Folder creation builds a DocLibraryEntry and
 * hands it to EditService as a transaction rather than writing it directly.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Context;
import android.database.Cursor;
import org.sqlite.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheet;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetOption;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetProperty;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.CreateFolderTask;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.DateTimePickerView;
import com.ibm.lotus.connections.mobile.views.PressRestrictedEditText;
import com.ibm.lotus.connections.mobile.views.RobotoMediumTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DocLibraryUtils {

	/**
	 * Maps library id to root URL. It stays null until the first getRootUrl call with a non-empty
	 * id, so getRootUrlCache can return null. Only roots found in the local table are stored.
	 */
	private static Hashtable<String, String> rootUrlCache = null;

	/**
	 * Does nothing before the cache exists. Later lookups then query the local table again.
	 */
	public static void clearRootUrlCache() {
		if (rootUrlCache != null) {
			rootUrlCache.clear();
		}
	}

	public static Hashtable<String, String> getRootUrlCache() {
		return rootUrlCache;
	}

	/**
	 * Returns null when the provider has no row for this library and entry id. The cursor is
	 * closed on every path.
	 */
	public static DocLibraryEntry getDocLibraryEntry(Context context, String id, String libraryId) {
		DocLibraryEntry docLibraryEntry = null;
		final Uri uri = DocLibraryProvider.buildEntryUri(libraryId, id);
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, null, null, null, null);
			if (c.moveToFirst()) {
				docLibraryEntry = new DocLibraryEntry();
				docLibraryEntry.read(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return docLibraryEntry;
	}

	/**
	 * Excludes document types whose SUPPORTSPAGES is anything but '0' or null. Types are keyed by
	 * title text, so a later row with the same title replaces an earlier one.
	 */
	public static HashMap<String, DocLibraryDocType> loadDocTypes(Context context, DocLibraryEntry docLibraryEntry, String libraryId) {
		Cursor cursor = null;
		try {
			String selections = "SUPPORTSPAGES = '0' or SUPPORTSPAGES is null";
			String[] selectionArgs = null;
			cursor = context.getContentResolver().query(DocLibraryProvider.buildDocTypesUri(libraryId), null, selections, selectionArgs, null);
			HashMap<String, DocLibraryDocType> hashMap = new HashMap<String, DocLibraryDocType>();
			while (cursor.moveToNext()) {
				DocLibraryDocType docType = new DocLibraryDocType();
				docType.read(cursor);
				hashMap.put(docType.getTitle().getText(), docType);
			}
			return hashMap;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Appends path unchanged to the root URL, so path must begin with any separator it needs.
	 * Returns null when no library id can be found in the URI.
	 */
	public static String buildUrlFromUri(Context context, Uri uri, String path) {
		String rootUrl = getRootUrlFromUri(context, uri);
		return (rootUrl == null) ? null : rootUrl + path;
	}

	public static String buildUrlFromLibrary(Context context, String libraryId, String path) {
		String rootUrl = getRootUrl(context, libraryId);
		return (rootUrl == null) ? null : rootUrl + path;
	}

	/**
	 * Finds the library id in one of three ways, depending on the provider's match code. For most
	 * listed codes it is the second path segment. For two codes it is the last segment. For one
	 * code it is the LIBRARYID column of the row the URI itself addresses. Any other code returns
	 * null without reaching getRootUrl.
	 */
	public static String getRootUrlFromUri(Context context, Uri data) {
		String libraryId = null;
		Cursor cursor = null;
		switch (DocLibraryProvider.matchUri(data)) {
		case 258:
		case 259:
		case 260:
		case 272:
		case 512:
		case 513:
		case 768:
		case 1024:
		case 1280:
		case 1552:
		case 1568:
		case 2048:
		case 4353:
		case 4354:
		case 4355:
		case 4356:
		case 4368:
		case 4369:
		case 4608:
		case 4609:
		case 4864:
		case 5120:
		case 5376:
		case 5648:
		case 5664:
		case 6144: {
			libraryId = data.getPathSegments().get(1);
			break;
		}
		case 256:
		case 5888: {
			libraryId = data.getLastPathSegment();
			break;
		}
		case 4385: {
			try {
				// The library id is not in this URI's path, so it is read from the addressed row.
				// It stays null when no row comes back, and getRootUrl then returns null.
				cursor = context.getContentResolver().query(data, new String[] { "LIBRARYID" }, null, null, null); //$NON-NLS-1$
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						libraryId = cursor.getString(0);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		}
		default: {
			return null;
		}
		}
		return getRootUrl(context, libraryId);
	}

	/**
	 * Returns null for an empty or null id. Otherwise it returns the cached value, or the root
	 * taken from the first ROOTFEED row containing the id, or the configured server's "dm" service
	 * URL when no row matches.
	 */
	public static String getRootUrl(Context context, String libraryId) {
		String rootUrl = null;
		if (!TextUtils.isEmpty(libraryId)) {
			if (rootUrlCache == null) {
				rootUrlCache = new Hashtable<String, String>();
			}
			if (rootUrlCache.containsKey(libraryId)) {
				return rootUrlCache.get(libraryId);
			}
			Cursor cursor = null;
			try {
				String query = String.format("SELECT ROOTFEED FROM %s WHERE ROOTFEED LIKE ?", DataProvider.getTableName("communityApplications"));
				SQLiteDatabase db = LocalStoreHelper.getInstance().getReadableDatabase();
				// The id is wrapped in % wildcards, so the match is a substring match anywhere in
				// the ROOTFEED text.
				cursor = db.rawQuery(query, new String[] { "%" + libraryId + "%" });
				if (cursor.moveToFirst()) {
					final Uri uri = Uri.parse(cursor.getString(0));
					// Keeps the scheme, authority and the path before "/atom/library/". For
					// example, a path of "/files/atom/library/L1/feed" leaves "/files" after the
					// authority.
					rootUrl = uri.getScheme() + "://" + uri.getAuthority();
					String path = uri.getPath();
					rootUrl = rootUrl + path.substring(0, path.indexOf("/atom/library/"));
					rootUrlCache.put(libraryId, rootUrl);
				} else {
					// The server default is not cached.
					ServerConfig serverConfig = ServerConfig.getCurrentInstance();
					rootUrl = serverConfig.buildServiceUrl("", "dm");
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return rootUrl;
	}

	/**
	 * Returns the first property whose name equals propertyName, or null. The properties list must
	 * not be null.
	 */
	public static PropertySheetProperty findProperty(List<PropertySheetProperty> properties, String propertyName) {
		PropertySheetProperty returnval = null;
		for (PropertySheetProperty property : properties) {
			if (property.getPropertyName().equals(propertyName)) {
				returnval = property;
				break;
			}
		}
		return returnval;
	}

	/**
	 * Returns the first field whose fid equals fieldName. It returns null for a null list or when
	 * nothing matches.
	 */
	public static DocField findField(List<DocField> fields, String fieldName) {
		if (fields != null) {
			for (DocField docField : fields) {
				if (docField.getFid().equals(fieldName)) {
					return docField;
				}
			}
		}
		return null;
	}

	/**
	 * A required label gets a red "*" appended as a span, so "Title" shows as "Title*" with only
	 * the asterisk coloured.
	 */
	public static TextView createLabelView(Context context, ViewGroup parent, String text, boolean required) {
		RobotoMediumTextView tv = (RobotoMediumTextView) LayoutInflater.from(context).inflate(R.layout.upload_file_form_lablel, parent, false);
		tv.setText(text);
		if (required) {
			Spannable asterisk = new SpannableString("*");//$NON-NLS-1$
			asterisk.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.HOOVER_RED)), 0, asterisk.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.append(asterisk);
		}
		return tv;
	}
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " //$NON-NLS-1$
			+ "   All Rights Reserved. US Government Users Restricted Rights " //$NON-NLS-1$
			+ "- Use, duplication or disclosure restricted by GSA " + //$NON-NLS-1$
			"ADP Schedule Contract with Example Corp."; //$NON-NLS-1$ 

	/**
	 * Boolean properties offer the localized true and false strings. Other properties offer their
	 * option labels, or an empty list when there are no options. The incoming value is matched
	 * against these display labels by indexOf.
	 */
	public static Spinner createSpinner(Context context, PropertySheetProperty property, String value) {
		Spinner spinner = (Spinner) LayoutInflater.from(context).inflate(R.layout.doctype_spinner, null);
		ArrayList<String> values = new ArrayList<String>();
		if (property.getDataType().equals("boolean")) {//$NON-NLS-1$
			values.add(context.getResources().getString(R.string.true_string));
			values.add(context.getResources().getString(R.string.false_string));
		} else if (property.getOptions() != null) {
			for (PropertySheetOption option : property.getOptions()) {
				values.add(option.getLabel());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_item, values);
		spinner.setAdapter(adapter);
		int position = values.indexOf(value);
		spinner.setSelection(position);

		spinner.setTag(R.id.property_sheet_property_tag, property);
		return spinner;
	}

	/**
	 * The length filter is set only for a positive maximum. setFilters replaces the whole filter
	 * array.
	 */
	public static EditText createEditText(Context context, PropertySheetProperty property, String value) {
		EditText editText = new PressRestrictedEditText(context);
		final int maxLength = property.getMaxLengthAsInt();
		if (maxLength > 0) {
			InputFilter lengthFilter = new InputFilter.LengthFilter(property.getMaxLengthAsInt());
			editText.setFilters(new InputFilter[] { lengthFilter });
		}
		editText.setText(value);
		editText.setTag(R.id.property_sheet_property_tag, property);
		return editText;
	}

	/**
	 * Same as createEditText but restricted to number input, so the length filter and tag still
	 * apply.
	 */
	public static EditText createNumberEditText(Context context, PropertySheetProperty property, String value) {
		EditText view = createEditText(context, property, value);
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		return view;
	}

	public static DateTimePickerView createDateTimePicker(Context context, PropertySheetProperty property, String value) {
		DateTimePickerView dateView = new DateTimePickerView(context, value);
		dateView.setTag(R.id.property_sheet_property_tag, property);
		return dateView;
	}
	
	/**
	 * With no folder id the folder is created at the library root: the library id becomes the
	 * parent and the library entries URI is used. Otherwise the parent is the given folder and the
	 * folder entries URI is used. The entry goes to CreateFolderTask through a new transaction URI
	 * built from that URI.
	 */
	public static void createLibraryFolder(final Context context, final String folderName, final String summary, final String libraryId,
			final String libraryFolderId) {
		final DocLibraryEntry entry = new DocLibraryEntry();
		EditService.fillEntryText(entry, folderName, null);
		if (!TextUtils.isEmpty(summary)) {
			final EncryptedText summaryText = new EncryptedText();
			summaryText.setText(summary);
			entry.setSummary(summaryText);
		}
		entry.setLibraryId(libraryId);
		final String folderId = libraryFolderId == null ? libraryId : libraryFolderId;
		entry.setParentidAsString(folderId);
		entry.setIsLibraryAsBoolean(Boolean.TRUE);
		entry.setIsFolderAsBoolean(Boolean.TRUE);
		entry.setModifiedAsDate(new Date(System.currentTimeMillis()));
		// The modifier copies whatever author fillEntryText left on the entry.
		entry.setModifier(entry.getAuthor());
		entry.setPermissions("EditProperties,Delete");//$NON-NLS-1$
		final Uri uri = libraryFolderId == null ? DocLibraryProvider.buildLibraryEntriesUri(libraryId) : DocLibraryProvider.buildFolderEntriesUri(libraryId, libraryFolderId);
		EditService.startTransactionService(context, CreateFolderTask.class, EditService.newTransactionUri(uri), entry);
	}
	
	/**
	 * Reads DEFAULTDOCTYPEID from the library info row. It returns null when there is no row.
	 */
	public static String getDefaultDocTypeId(final Context context, final String libraryId) {
		String defaultDocTypeId = null;
		final Uri uri = DocLibraryProvider.buildLibraryInfoUri(libraryId);
		final Cursor cursor = context.getContentResolver().query(uri, new String[] { "DEFAULTDOCTYPEID" }, null, null, null); //$NON-NLS-1$
		try {
			if (cursor.moveToFirst()) {
				defaultDocTypeId = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (defaultDocTypeId);
	}
	
	/**
	 * Reads APPROVALTYPE from the library info row. It returns null when there is no row.
	 */
	public static String getApprovalType(final Context context, final String libraryId) {
		String approvalType = null;
		final Uri uri = DocLibraryProvider.buildLibraryInfoUri(libraryId);
		final Cursor cursor = context.getContentResolver().query(uri, new String[] { "APPROVALTYPE" }, null, null, null); //$NON-NLS-1$
		try {
			if (cursor.moveToFirst()) {
				approvalType = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (approvalType);
	}
	
	/**
	 * For each property of each sheet, adds a label and then an editor to parent. The returned
	 * list holds only the editors, in the same order, each tagged with its sheet. Data types other
	 * than dateTime, long, integer, float, string and boolean get a label but no editor.
	 */
	public static ArrayList<View> createPropertyViews(Context context, DocLibraryEntry entry, ViewGroup parent, DocLibraryDocType docType) {
		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < docType.getPropertySheets().size(); i++) {
			PropertySheet sheet = docType.getPropertySheets().get(i);

			if (sheet.getTemplateAsPropertySheetTemplate().getProperties() != null) {
				for (PropertySheetProperty property : sheet.getTemplateAsPropertySheetTemplate().getProperties()) {
					String value = "";//$NON-NLS-1$
					if (entry != null) {
						// Existing field values are used only when the entry already has this
						// document type. With a new entry, or a different type, every editor
						// starts empty.
						if (entry.getDocumenttype().equals(docType.getId())) {
							// A property the entry holds no field for (an optional one left empty)
							// starts empty too.
							DocField field = DocLibraryUtils.findField(entry.getDocfields(), property.getPropertyName());
							value = field == null ? "" : field.getText();
						}
					}
					TextView label = createLabelView(context, parent, property.getLabel(), property.getRequiredAsBoolean());
					parent.addView(label);

					View view = null;
					if (property.getDataType().equals("dateTime")) {//$NON-NLS-1$
						view = createDateTimePicker(context, property, value);
					} else if ("long,integer,float".contains(property.getDataType())) {//$NON-NLS-1$
						view = createNumberEditText(context, property, value);
					} else if (property.getDataType().equals("string") || property.getDataType().equals("boolean")) {//$NON-NLS-1$//$NON-NLS-2$
						// String and boolean properties flagged exact-match use a spinner of fixed
						// choices. The others use free text.
						boolean usePicker = property.getExactMatchAsBoolean();
						if (!usePicker) {
							view = createEditText(context, property, value);
						} else {
							view = createSpinner(context, property, value);
						}
					}
					if (view != null) {
						view.setTag(R.id.property_sheet_tag, sheet);
						views.add(view);
						parent.addView(view);
					}
				}
			}
		}
		return views;

	}
	
	/**
	 * Returns true only when the community application row for this library, filtered to DEFIDREF
	 * "Library", has SHOWDOCTYPES equal to 1. It returns false when there is no such row.
	 */
	public static boolean shouldShowDocTypes(final Context context, final String libraryId) {
		boolean shouldShowDocType = false;
		Uri uri = null;
		Cursor cursor = null;
		final String selection = "DEFIDREF=?"; //$NON-NLS-1$
		final String[] selectionArgs = {
			"Library" //$NON-NLS-1$
		};
		
		try {
			uri = CommunitiesProvider.COMMUNITY_APPLICATIONS_URI.buildUpon().appendPath(libraryId).build();
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			if (cursor.moveToFirst()) {
				final int result = cursor.getInt(cursor.getColumnIndex("SHOWDOCTYPES")); //$NON-NLS-1$
				if ( result == 1 ) {
					shouldShowDocType = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return shouldShowDocType;
	}
}
