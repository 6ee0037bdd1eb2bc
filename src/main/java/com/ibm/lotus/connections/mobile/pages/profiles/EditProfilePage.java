/*
 * Screen that shows one editable row for each profile attribute the active account allows, and on
 * post sends only the changed values to the edit service. onCreate builds the fixed, ordered list
 * of candidate fields. onCreateView reads the Profile from the activity intent and adds a row for
 * each allowed field, recording the rows in fieldViews. onPostSelected walks fieldViews, compares
 * each row's text with the profile's value and collects the differences under the attribute names
 * from ProfileHelper.loadEditableAttributes. fields must exist before onCreateView runs, and
 * fieldViews must be filled before onPostSelected runs.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.EditProfileTask;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditProfilePage extends PostableFragment {

	/**
	 * These keys are the field names passed to ProfileHelper's getters and setters, and the keys
	 * looked up in the account's editable-fields map and in loadEditableAttributes.
	 */
	private final String jobRespKey = "jobResp";
	private final String emailKey = "email";
	private final String groupwareEmailKey = "groupwareEmail";
	private final String telephoneKey = "telephoneNumber";
	private final String mobileKey = "mobileNumber";
	private final String ipTelephoneKey = "ipTelephoneNumber";
	private final String faxKey = "faxNumber";
	private final String bldgIdKey = "bldgId";
	private final String floorKey = "floor";
	private final String officeNameKey = "officeName";
	private final String blogUrlKey = "blogUrl";
	
	/**
	 * fields holds every candidate in display order; fieldViews holds only the rows actually
	 * shown, and a row's position in it doubles as its EditText id.
	 */
	private List<EditField> fields;
	private List<View> fieldViews;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.profile_edit_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildFields();
	}

	/**
	 * The order of these adds is the order of the rows on screen; only blogUrl uses the
	 * four-argument constructor with an explicit color.
	 */
	private void buildFields() {
		fields = new ArrayList<EditField>();
		fields.add(new EditField(jobRespKey, R.drawable.ic_job_title, R.string.jobResp));
		fields.add(new EditField(emailKey, R.drawable.ic_email, R.string.email));
		fields.add(new EditField(groupwareEmailKey, R.drawable.ic_email, R.string.groupwareEmail));
		fields.add(new EditField(telephoneKey, R.drawable.ic_phone, R.string.telephoneNumber));
		fields.add(new EditField(mobileKey, R.drawable.ic_phone, R.string.mobileNumber));
		fields.add(new EditField(faxKey, R.drawable.ic_phone, R.string.faxNumber));
		fields.add(new EditField(ipTelephoneKey, R.drawable.ic_ip, R.string.ipTelephoneNumber));
		fields.add(new EditField(bldgIdKey, R.drawable.ic_building, R.string.bldgId));
		fields.add(new EditField(floorKey, R.drawable.ic_floor, R.string.floor));
		fields.add(new EditField(officeNameKey, R.drawable.ic_office_number, R.string.officeName));
		fields.add(new EditField(blogUrlKey, R.drawable.ic_content_blogs, R.color.profiles_navy, R.string.blogUrl));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		fieldViews = new ArrayList<View>(fields.size());
		Intent i = getActivity().getIntent();
		Bundle bundle = i.getExtras();
		Profile profile = (Profile) bundle.get("profile");
		TableLayout infoTable = (TableLayout) view.findViewById(R.id.editInfoTable);
		populateTable(profile, infoTable);
		
		return view;
	}

	private void populateTable(Profile profile, TableLayout infoTable) {
		// The account's editable fields arrive as a JSON object of field name to Boolean; if it
		// parses to null, the table is left empty and no rows are collected.
		String fieldString = AccountManager2.getActiveAccount().getEditableProfileFields();
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, Boolean>>() {}.getType();
		
		Map<String, Boolean> fieldMap = (Map<String, Boolean>) gson.fromJson(fieldString, type);
		infoTable.removeAllViews();
		infoTable.setStretchAllColumns(true); 
		
		String field = null;
		if (fieldMap != null) {
			for (EditField f : fields) {
				field = f.getName();
				String val = ProfileHelper.getProfileField(profile, field);
				// A row is shown only when its key is present and mapped to true; a false or
				// absent key hides that field even if the profile has a value.
				if (fieldMap.containsKey(field) && fieldMap.get(field) == true) {
					// fieldViews.size() is read before the add, so the first shown row gets index
					// 0 and the third gets 2; onPostSelected finds the row's EditText again by
					// this same index.
					View view = ProfileHelper.createEditableRowView(getActivity(), f.getIconRes(), f.getColorRes(), f.getTitleRes(), fieldViews.size(), val);
					// The tag carries the EditField so that onPostSelected can recover the field
					// name from the view alone.
					view.setTag(f);
					fieldViews.add(view);
				}
			}
			//add all collected rows to the table
			for (View f: fieldViews) {
				infoTable.addView(f);
			}
		}		
	}

	@Override
	protected void onPostSelected() {
		//get original profile attrs from intent
		Intent i = getActivity().getIntent();
		Bundle bundle = i.getExtras();
		Profile profile = (Profile) bundle.get("profile");
		Map<String, Object> updatedAttrs = new HashMap<String, Object>();
		// Maps each field name to the attribute name used as the key in the update payload.
		Map<String, String> profileMap = ProfileHelper.loadEditableAttributes(getActivity());
		
		//foreach attr, check if the edittext changed values if so we need to update it
		for (View f : fieldViews) {
			String attrName = ((EditField) f.getTag()).getName();
			String profileAttr = profileMap.get(attrName);
			// Relies on the row index given at creation being the EditText's id, e.g. the second
			// row's text field has id 1.
			EditText et = (EditText) f.findViewById(fieldViews.indexOf(f));
			String editText = et.getText().toString();
			// Unchanged text is skipped, so only edited fields reach the payload; the comparison
			// is against the profile value that was shown.
			if (editText != null && !editText.equals(ProfileHelper.getProfileField(profile, attrName))) {
				// The payload key is the mapped attribute name, not the local field name.
				updatedAttrs.put(profileAttr, editText);
				// set field on profile pojo
				ProfileHelper.setProfileField(profile, attrName, editText);
			}
		}
		// With no changes no service is started, but the activity still finishes below.
		if (updatedAttrs.size() > 0) {
			Uri uri = getProfileUri(profile);
			Intent editIntent = EditService.createIntentForUri(getActivity(), EditProfileTask.class, uri, profile);
			// The changed attributes travel as a JSON string in the extra_data extra, next to the
			// updated profile passed to createIntentForUri.
			JSONObject jsonObject = new JSONObject(updatedAttrs);
			editIntent.putExtra("extra_data", jsonObject.toString());
			getActivity().startService(editIntent);
		}
		getActivity().finish();
	}

	private Uri getProfileUri(Profile profile) {
		// The target URI is profilesUri with the profile id appended as the last path segment.
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, profile.getId());
	}

	@Override
	protected int getTitleResId() {
		return R.string.edit_profile;
	}

	private class EditField {
		private String name;
		private int iconRes;
		private int titleRes;
		private int colorRes;
		
		public EditField(String name, int iconRes, int titleRes) {
			// Fields built with three arguments carry Integer.MIN_VALUE as their color, and that
			// value is passed unchanged to ProfileHelper.createEditableRowView.
			this(name, iconRes, Integer.MIN_VALUE, titleRes);
		}

		public EditField(String name, int iconRes, int colorRes,
				int titleRes) {
			super();
			this.name = name;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.colorRes = colorRes;
		}
		
		public int getColorRes() {
			return colorRes;
		}

		public String getName() {
			return name;
		}
		
		public int getIconRes() {
			return iconRes;
		}
		
		public int getTitleRes() {
			return titleRes;
		}
	}	
}
