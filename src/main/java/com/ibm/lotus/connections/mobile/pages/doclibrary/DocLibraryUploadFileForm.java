/*
 * An upload form for adding a file to a doc library, with optional document-type property fields.
 * setupView restores any saved entry and loads the library's doc types, choosing the saved entry's
 * type or the "id" argument. onCreateView either adds a type spinner with property views or only
 * picks the library's default type, then pre-fills name, tags and description from the arguments.
 * On post, required property fields are checked and buildEntry assembles a fresh DocLibraryEntry.
 * The upload starts at once as a draft when the library has an approval type, or else after a
 * DocTypeChooserFragment returns under request code 147.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryFileUploadInfo;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheet;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetProperty;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryUploadTransaction;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileUploadFormFragment;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountUtils;
import com.ibm.lotus.connections.mobile.views.DateTimePickerView;
import com.ibm.lotus.connections.mobile.views.FloatLabelEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class DocLibraryUploadFileForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		UploadFileFragment frag = new UploadFileFragment();
		frag.setArguments(FileActions.buildFileBundle(this, getIntent()));
		return frag;
	}
	
	public static class UploadFileFragment extends FileUploadFormFragment {


		/**
		 * Replaced by a new object on every buildEntry call; the copy restored from saved state is
		 * read only for its document type id in loadDocType.
		 */
		private DocLibraryEntry entry;
		/**
		 * Keyed by doc type title text: the keys become the spinner labels, and reload and the
		 * spinner listener look types up by title.
		 */
		private HashMap<String, DocLibraryDocType> docTypes;
		private DocLibraryDocType docType;
		/**
		 * Starts true so the first onItemSelected callback, raised by the initial selection, does
		 * not rebuild the property views.
		 */
		private boolean initializingDocType = true;
		/**
		 * Each view is tagged with its PropertySheetProperty and PropertySheet, which validation
		 * and buildEntry read back.
		 */
		private ArrayList<View> propertyViews = new ArrayList();
		

		@Override
		protected void setupView(Bundle state) {
			super.setupView(state);
			((CheckBox) contentView.findViewById(R.id.fileSyncCheckbox)).setVisibility(View.GONE);
			if (state != null) {
				entry = (DocLibraryEntry)state.getParcelable("keyDocLibraryEntry");
			}
			loadDocType(getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra"));
		}
		/**
		 * With a null library id nothing is loaded and docTypes stays null. A type id with no
		 * match leaves docType unchanged.
		 */
		private void loadDocType(String p_docTypeId) {
			if(p_docTypeId!=null) {
			String id = null;
			docTypes = DocLibraryUtils.loadDocTypes(getActivity(), null, p_docTypeId);
			if (entry != null) id = entry.getDocumenttype();
			if (id == null) id = getArguments().getString("id");
			if (id != null) {
				for (DocLibraryDocType docType : docTypes.values()) {
					if (docType.getId().equals(id)) {
						this.docType = docType;
						break;
					}
				}
			}}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
		 // The ShareDocType argument must be present, because unboxing a missing value throws.
		 boolean val =(Boolean)  getArguments().get("com.ibm.lotus.connections.mobile.ShareDocType");
			 if (val == true) {
				setupExternalSharing();
		 }else{
			 // In this branch no property views are created, so buildEntry sets the document type
			 // but adds no doc fields.
			 reload();
		 }
		 String title = getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
		 String tags = getArguments().getString("tags");
		 String description = getArguments().getString("com.ibm.lotus.connections.mobile.descriptionExtra");
		
		 if(title != null){
		 EditText nameEdit = ((EditText) contentView.findViewById(R.id.name_edit) );
		 nameEdit.setText(title);}
		 
		 if(tags != null){
		 FloatLabelEditText tagEdit = ((FloatLabelEditText) contentView.findViewById(R.id.tags_edit)  );
		 tagEdit.setText(tags);
		 }
		 if(description != null){
		 FloatLabelEditText descriptionEdit = ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText) );
		 descriptionEdit.setText(description);
		 }
			return contentView;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The form is rebuilt into an entry so that the restored state carries the current
			// document type id.
			buildEntry();
			outState.putParcelable("keyDocLibraryEntry", entry);
		}
		
		@Override
		protected void onPostSelected() {
			boolean error = false;
			View selectedView = null;
			// Only EditText and DateTimePickerView are checked, and the loop stops at the first
			// required field that is empty. Only an EditText error sets selectedView for the focus
			// request.
			for (View v : propertyViews) {
				if (v instanceof EditText) {
					String value = ((EditText) v).getText().toString();
					PropertySheetProperty property = (PropertySheetProperty) v.getTag(R.id.property_sheet_property_tag);
					// Whitespace counts as empty: a value of "  " trims to length 0 and raises the
					// error.
					if (property.getRequiredAsBoolean() && ( TextUtils.isEmpty(value) || value.trim().length() == 0) ) {
						error = true;
						((EditText) v).setError(TextFormatUtils.errorText(getString(R.string.err_field_required)));
						selectedView = v;
						break;
					}
				} else if (v instanceof DateTimePickerView) {
					String value = ((DateTimePickerView) v).getDateString();
					PropertySheetProperty property = (PropertySheetProperty) v.getTag(R.id.property_sheet_property_tag);
					if (property.getRequiredAsBoolean() && ((TextUtils.isEmpty(value) || value.trim().length() == 0) ) ) {
						error = true;
						TextView errorText =(TextView)((DateTimePickerView)v).findViewById(R.id.errorMessage);
						errorText.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			if (!error) {
				setMenuEnabled(false);
				buildEntry();

				// A non-null approval type other than "none" forces a draft upload without asking.
				// Otherwise the chooser asks, and its answer arrives in onActivityResult under
				// code 147.
				if (!(entry.getApprovalType() == null || entry.getApprovalType().equals("none"))) {
					entry.setIsDraftAsBoolean(true);
					entry.setCategory("draft");
					launchUploadService(DocLibraryUploadTransaction.class);
				}
				else {
					DocTypeChooserFragment docTypeChooser = new DocTypeChooserFragment();
					docTypeChooser.setTargetFragment(this, 147);
					docTypeChooser.showForEntry(getFragmentManager(), entry);
				}
			}
			else {
				if (selectedView != null) selectedView.requestFocus();
			}	
		}
		
		protected void launchUploadService(Class<? extends EditTransaction> transactionClass) {
			// The entry URI is DocLibraryProvider.fileUri with the entry's random id appended as a
			// path segment.
			final String entryUri = Uri.withAppendedPath(DocLibraryProvider.fileUri, entry.getIdAsString()).toString();
			FileUploadInfo model = buildUploadInfo(entry);
			final Intent launchIntent = new Intent(getActivity(), EditService.class);
			launchIntent.putExtra("transactionClassName", DocLibraryUploadTransaction.class.getName());
			launchIntent.putExtra("extra_uri", MediaFiles.relocateMediaFile(fileUri, entry.getTitle().getText(), entry.getVersionLabelAsFloat()));
			launchIntent.putExtra("model", model);
			launchIntent.putExtra("entry_uri", entryUri);
			getActivity().startService(launchIntent);
			// The activity finishes right after the service starts, so the upload carries on in
			// EditService.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}	
		
		/**
		 * Wraps the entry together with the base form's visibility, gallery id, photo or video
		 * type, tags and description.
		 */
		private FileUploadInfo buildUploadInfo(DocLibraryEntry entry) {

			DocLibraryFileUploadInfo info = new DocLibraryFileUploadInfo();
			info.setDocentry(entry);
			info.setVisibility(getVisibility());
			info.setGalleryId(getGalleryId());
			info.setObjectType(isPicUpload() ? getPhotoType() : getVideoType());
			info.setTags(((FloatLabelEditText) contentView.findViewById(R.id.tags_edit) ).getText());
			info.setDescription(getDescriptionText());
			return info;
		}

		@Override
		public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {

			switch(p_requestCode) {
				case 147:
					// A result of 0 (RESULT_CANCELED) re-enables the menu that onPostSelected
					// disabled, so the user can post again.
					if (0 == p_resultCode){
						setMenuEnabled(true);
						return;
					} else if (Activity.RESULT_OK == p_resultCode) {
						boolean isDraft = p_data.getBooleanExtra("com.ibm.lotus.connections.mobile.result", false);
						entry.setIsDraftAsBoolean(isDraft);
						// The chooser's boolean result picks the category: true gives "draft",
						// false gives "document".
						entry.setCategory(isDraft ? "draft" : "document");
						launchUploadService(DocLibraryUploadTransaction.class);
					} else {
						// Any other result code returns without calling super and leaves the menu
						// disabled.
						return;
					}
					break;
				default:
					break;
			}
			super.onActivityResult(p_requestCode, p_resultCode, p_data);
		}
		
		protected void buildEntry() {

			// Each call makes a new entry with a new random UUID, so every save or post yields a
			// different id.
			entry = new DocLibraryEntry();

			String name = getFileName();
			String description = ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText)).getText();

			entry.setId(UUID.randomUUID().toString());
			Text title = new Text();
			title.setType("text");
			title.setText(name);
			entry.setTitle(title);
			entry.setLabel(name);
			String libraryId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
			entry.setLibraryId(libraryId);
			entry.setParentid(getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra"));
			
			// With no entry id extra, the file is parented directly to the library id.
			if (entry.getParentid() == null) {
				entry.setParentid(libraryId);
			}
			
			EncryptedText summary = new EncryptedText();
			summary.setType("text");
			summary.setText(description);

			entry.setSummary(summary);

			if (docType != null) {
				entry.setDocumenttype(docType.getId());
				ArrayList<DocField> docFields = new ArrayList<DocField>();
				for (View v : propertyViews) {
					String value = "";
					if (v instanceof EditText) value = ((EditText) v).getText().toString();
					else if (v instanceof Spinner) value = ((Spinner) v).getSelectedItem().toString();
					else if (v instanceof DateTimePickerView) value = ((DateTimePickerView) v).getDateString();

					DocField doc = new DocField();
					PropertySheetProperty property = (PropertySheetProperty) v.getTag(R.id.property_sheet_property_tag);
					PropertySheet sheet = (PropertySheet)v.getTag(R.id.property_sheet_tag);
					doc.setFid(property.getPropertyName());
					doc.setName(sheet.getTitle());
					// Keeps the first and third ';'-separated parts of the sheet id, so "a;b;c"
					// becomes "a;c". The sheet id must have at least three parts.
					doc.setPstId(sheet.getId().split(";")[0] + ";" + sheet.getId().split(";")[2]);
					doc.setType(property.getDataType());
					doc.setText(value);
					docFields.add(doc);
				}
				entry.setDocfields(docFields);
			}
			// Looked up again on every build, and onPostSelected reads it to decide between a
			// forced draft and the chooser.
			entry.setApprovalType(DocLibraryUtils.getApprovalType(getActivity(), libraryId));
			entry.setType(mimeType);
			// One timestamp is shared so the updated, published and modified dates are identical.
			Date date = new Date(System.currentTimeMillis());
			entry.setUpdatedAsDate(date);
			entry.setPublishedAsDate(date);
			entry.setModifiedAsDate(date);
			entry.setModifier(AccountUtils.getCurrentUser());
			entry.setAuthor(AccountUtils.getCurrentUser());
		}
		
		/**
		 * Finds the type whose id matches the library default and fetches it again by its title
		 * key. With no match, docType keeps its previous value.
		 */
		private void reload() {
			
			String defDocTypeId = DocLibraryUtils.getDefaultDocTypeId(getActivity(), getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra"));
			for (DocLibraryDocType i : docTypes.values()) {
				if (i.getId().equals(defDocTypeId)) {
					docType = docTypes.get(i.getTitle().getText());
					break;
				}
			}
		}
		/**
		 * The doc type label is always added, but the spinner and property views appear only if a
		 * type could be resolved.
		 */
		private void setupExternalSharing(){
			ViewGroup group = (ViewGroup) contentView.findViewById(R.id.file_details);			
			group.addView(DocLibraryUtils.createLabelView(getActivity(), group, getResources().getString(R.string.doc_type), false));
			
			ArrayList<String> docTypeNames = new ArrayList<String>();
			// The labels follow HashMap iteration order, not any sorted order.
			docTypeNames.addAll(docTypes.keySet()); 
			
			if (docType == null) {
				reload();
			}
			if (docType != null) {
				addDocTypeSpinner(group, docTypeNames);
			
				propertyViews = DocLibraryUtils.createPropertyViews(getActivity(), entry, group, docType);
			}
		}
		private void addDocTypeSpinner(ViewGroup group, ArrayList<String> docTypeNames) {
			View v = LayoutInflater.from(group.getContext()).inflate(R.layout.doctype_spinner, null);
			final Spinner spinner = (Spinner)v;
			spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_item, docTypeNames));
			
			// This is the position of the current type's title among the labels, or -1 if it is
			// absent.
			final int selectedIndex = docTypeNames.indexOf(docType.getTitle().getText());
			spinner.setSelection(selectedIndex);
			
			group.addView(v);
			// Records the spinner's child position, so that everything after it can be treated as
			// property views and replaced.
			final int spinnerIndex = group.getChildCount() - 1;
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (!initializingDocType) {
						docType = docTypes.get(parent.getItemAtPosition(position).toString());
						ViewGroup group = (ViewGroup) contentView.findViewById(R.id.file_details);
						// Removes every child after the spinner before the new type's property
						// views are added.
						if (group.getChildCount() > spinnerIndex + 1) {
							group.removeViews(spinnerIndex + 1, group.getChildCount() - (spinnerIndex + 1));
						}
						propertyViews = DocLibraryUtils.createPropertyViews(getActivity(), entry, group, docType);
						group.invalidate();
					} else {
						initializingDocType = false;
						if (position != selectedIndex) { // If the default doc type was not the first item
							spinner.setSelection(selectedIndex);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		}

	}
}
