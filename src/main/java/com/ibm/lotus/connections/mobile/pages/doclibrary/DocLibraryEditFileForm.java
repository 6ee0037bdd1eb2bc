/*
 * Edits a document library entry's title, description, tags, document type and type-specific
 * property fields, then hands the changes to an edit task. The activity only hosts the fragment,
 * which builds on the common file edit fragment. bindFields fills the standard fields from intent
 * arguments and loads the library's document types. onCreateView adds a type spinner and property
 * views when the share flag is set, onPostSelected validates and picks the task, and
 * applyFormValues copies the type and property values into the entry as DocField objects. The
 * selected type and the list of property views are state shared by these steps, and each new
 * spinner pick replaces the property views.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryDocType;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheet;
import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetProperty;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DraftCreateTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.PublishDraftTask;
import com.ibm.lotus.connections.mobile.pages.files.EditFileForm;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.DateTimePickerView;
import com.ibm.lotus.connections.mobile.views.FloatLabelEditText;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class DocLibraryEditFileForm extends FormActivity {

    @SuppressWarnings("unused")
    private static final String COPYRIGHT = //
    "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " + //
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    @Override
    protected Fragment createFragment() {
        return DocLibraryEditFileFragment.newInstance(getIntent().getExtras());
    }


    /**
     * Reports a cancel and closes without calling the superclass, so a back press always ends the
     * form with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public static class DocLibraryEditFileFragment extends EditFileForm.EditFileFragment {
        /**
         * Document types of the entry's library, keyed by the title text that the spinner shows;
         * filled by loadDocTypes and read when the spinner is built and on each selection.
         */
        private HashMap<String, DocLibraryDocType> docTypes;

        /**
         * Type whose property views are on screen. It starts from the typeExtra argument, changes
         * with each spinner pick, and its id is what applyFormValues writes to the entry.
         */
        private DocLibraryDocType selectedDocType;

        /**
         * Stays true until the spinner's first onItemSelected call has been swallowed.
         */
        private boolean initialSpinnerEvent = true;

        /**
         * Property views now in the form, each tagged with its PropertySheetProperty and
         * PropertySheet. onPostSelected and applyFormValues walk this list, so it must be replaced
         * whenever the views are rebuilt.
         */
        private ArrayList<View> fieldViews = new ArrayList<View>();


        public static DocLibraryEditFileFragment newInstance(Bundle bundle) {
            DocLibraryEditFileFragment fragment = new DocLibraryEditFileFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // The arguments are expected to hold this flag. getExtension reads docTypes, so
            // loadDocTypes must already have run through bindFields.
            boolean shareDocType = (Boolean) getArguments().get("com.ibm.lotus.connections.mobile.ShareDocType");
            if (shareDocType) {
                getExtension();
            }

            return view;
        }


        @Override
        protected Uri getFileUri() {
            // The entry URI arrives as a string argument and is parsed on each call.
            return Uri.parse(getArguments().getString("com.ibm.lotus.connections.mobile.entryUriExtra"));
        }


        @Override
        protected int getLayoutResId() {
            return R.layout.file_edit_form;
        }


        // Adds the document type selector and the property fields of the selected type.
        private void getExtension() {
            // The edited model is expected to be the DocLibraryEntry that createFileModel
            // supplies.
            DocLibraryEntry entry = (DocLibraryEntry) file;
            final ViewGroup formContainer = (ViewGroup) contentView.findViewById(R.id.form_container);

            // document type label
            final View label = DocLibraryUtils.createLabelView(getActivity(), formContainer, getResources()
                    .getString(R.string.doc_type), false);
            formContainer.addView(label);

            ArrayList<String> docTypeNames = new ArrayList<String>();
            // Spinner order follows the HashMap's iteration order, which is unspecified.
            docTypeNames.addAll(docTypes.keySet());

            // With no types, neither a spinner nor property views are added, so fieldViews keeps
            // its earlier content and only the label is shown.
            if (!docTypeNames.isEmpty()) {
                addDocTypeSpinner(formContainer, docTypeNames);
                if (selectedDocType != null) {
                    // Property views are built here only when a preselected type was found;
                    // otherwise none appear until a later spinner selection.
                    fieldViews = DocLibraryUtils.createPropertyViews(getActivity(), entry, formContainer, selectedDocType);
                }
            }
        }


        private void addDocTypeSpinner(final ViewGroup formContainer, ArrayList<String> docTypeNames) {
            LayoutInflater inflater = LayoutInflater.from(formContainer.getContext());
            // The spinner is inflated without a parent, so its layout params are resolved when it
            // is added to formContainer below.
            final Spinner docTypeSelector = (Spinner) inflater.inflate(R.layout.doctype_spinner, null);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_spinner_dropdown_item, docTypeNames);

            docTypeSelector.setAdapter(adapter);
            // The entry's current type, when known, is preselected here. The first onItemSelected is
            // skipped through initialSpinnerEvent, so the property views built below are not
            // rebuilt right away.
            if (selectedDocType != null) {
                docTypeSelector.setSelection(docTypeNames.indexOf(selectedDocType.getTitle().getText()));
            }

            formContainer.addView(docTypeSelector);
            // Every child after spinnerIndex belongs to the current type's property views.
            // Example: if the spinner is child 6 and the container later holds 10 children, a new
            // pick calls removeViews(7, 3) before adding the new views.
            final int spinnerIndex = formContainer.getChildCount() - 1;

            docTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // the first selection event comes from the initial setup and is skipped
                    if (!initialSpinnerEvent) {
                        // The item text is the type title, which is also the docTypes key.
                        String selection = parent.getItemAtPosition(position).toString();

                        selectedDocType = docTypes.get(selection);
                        ViewGroup formContainer = (ViewGroup) contentView.findViewById(R.id.form_container);
                        DocLibraryEntry entry = (DocLibraryEntry) file;

                        int childCount = formContainer.getChildCount();
                        // Only the views after the spinner are removed, so the label, the spinner
                        // and everything above them stay.
                        if (childCount > spinnerIndex + 1) {
                            formContainer.removeViews(spinnerIndex + 1, formContainer.getChildCount()
                                    - (spinnerIndex + 1));
                        }

                        // The list is replaced so that validation and applyFormValues see only the
                        // new type's fields. Values typed into the old fields are dropped.
                        fieldViews = DocLibraryUtils.createPropertyViews(getActivity(), entry, formContainer,
                                selectedDocType);
                        formContainer.invalidate();

                    } else {
                        initialSpinnerEvent = false;
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


        @Override
        protected CommonFile createFileModel() {
            // Gives the base fragment a DocLibraryEntry to load into, which every cast to
            // DocLibraryEntry in this fragment relies on.
            return new DocLibraryEntry();
        }


        @Override
        protected void bindFields() {
            // Base binding runs first, and the argument values below then overwrite the title,
            // tags and description whenever the caller passed them.
            super.bindFields();

            // -- title
            String title = getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
            // -- tags
            String tags = getArguments().getString("tags");
            // -- description
            String description = getArguments().getString("com.ibm.lotus.connections.mobile.descriptionExtra");

            if (title != null) {
                ((EditText) contentView.findViewById(R.id.titleText)).setText(title);
            }

            if (tags != null) {
                ((FloatLabelEditText) contentView.findViewById(R.id.tagsText)).setText(tags);
            }

            if (description != null) {
                ((FloatLabelEditText) contentView.findViewById(R.id.descriptionText)).setText(description);
            }

            // Entries in the draft category get no tags field; the comparison ignores case.
            if ("draft".equalsIgnoreCase(((DocLibraryEntry) file).getCategory())) {
                // -- tags
                final View tags1 = contentView.findViewById(R.id.tagsText);
                tags1.setVisibility(View.GONE);
            }

            // get "document type"
            if (file != null) {
                // Fills docTypes and selectedDocType, which getExtension and applyFormValues read.
                loadDocTypes(((DocLibraryEntry) file).getLibraryId());
            }

        }


        /**
         * Replaces docTypes with the library's types and selects the one whose id equals the
         * typeExtra argument. If several match, the last in iteration order wins; if none match,
         * selectedDocType keeps its earlier value, which may be null.
         */
        private void loadDocTypes(String libraryId) {
            // get document types for library
            docTypes = DocLibraryUtils.loadDocTypes(getActivity(), (DocLibraryEntry) file, libraryId);

            for (DocLibraryDocType docType : docTypes.values()) {
                // The argument is compared as an Object through equals, so only a String equal to
                // the id matches.
                if (docType.getId().equals(getArguments().get("com.ibm.lotus.connections.mobile.typeExtra"))) {
                    selectedDocType = docType;
                }
            }
        }


        /**
         * Validates the title and then each required property field, stopping at the first
         * failure. It then disables the menu and starts an edit task, either directly or after a
         * dialog when the entry has no approval process.
         */
        @Override
        protected void onPostSelected() {
            final TextView nameText = (TextView) contentView.findViewById(R.id.titleText);
            String name = nameText.getText().toString();
            // Whitespace-only names count as empty: "   " trims to length 0 and is rejected.
            if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
                nameText.setError(TextFormatUtils.errorText(getString(R.string.err_file_name_required)));
                nameText.requestFocus();
                return;
            }

            // Only EditText and DateTimePickerView fields are checked here; other view kinds, such
            // as spinners, are not validated.
            for (View view : fieldViews) {
                if (view instanceof EditText) {
                    String text = ((EditText) view).getText().toString();
                    PropertySheetProperty property = (PropertySheetProperty) view
                            .getTag(R.id.property_sheet_property_tag);

                    if (property.getRequiredAsBoolean() && (TextUtils.isEmpty(text) || text.trim().length() == 0)) {
                        ((EditText) view).setError(TextFormatUtils.errorText(getString(R.string.err_field_required)));
                        view.requestFocus();
                        return;
                    }

                } else if (view instanceof DateTimePickerView) {
                    String dateString = ((DateTimePickerView) view).getDateString();
                    PropertySheetProperty property = (PropertySheetProperty) view
                            .getTag(R.id.property_sheet_property_tag);
                    if (property.getRequiredAsBoolean()
                            && (TextUtils.isEmpty(dateString) || dateString.trim().length() == 0)) {
                        // Date pickers show their own errorMessage view instead of setError, and
                        // focus is not moved to them.
                        TextView errorMessage = (TextView) (((DateTimePickerView) view)
                                .findViewById(R.id.errorMessage));
                        errorMessage.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }

            // The menu stays disabled while a task or the dialog is pending; onActivityResult
            // enables it again if the dialog is canceled.
            setMenuEnabled(false);

            // An entry without an approval process lets the user choose the task in
            // DocLibraryEditFileDialog. Its answer returns to onActivityResult under request code
            // 147.
            if (TextUtils.isEmpty(((DocLibraryEntry) file).getApprovalProcess())) {
                DocLibraryEditFileDialog dialog = new DocLibraryEditFileDialog();
                dialog.setTargetFragment(this, 147);
                dialog.showDialog(getFragmentManager(), (DocLibraryEntry) file);

            } else {
                // With an approval process, a draft is published and any other entry gets a new
                // draft.
                if ("draft".equalsIgnoreCase(((DocLibraryEntry) file).getCategory())) {
                    startEditService(PublishDraftTask.class);
                } else {
                    startEditService(DraftCreateTask.class);
                }
            }
        }


        /**
         * For code 147, cancel enables the menu again and returns. OK starts the task class that
         * the dialog put in the result extra, then falls through to the superclass. Any other
         * result code returns without reaching the superclass, and other request codes go straight
         * to it.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
            case 147:
                if (Activity.RESULT_CANCELED == resultCode) {
                    setMenuEnabled(true);
                    return;
                } else if (Activity.RESULT_OK == resultCode) {
                    startEditService((Class) data
                            .getSerializableExtra("com.ibm.lotus.connections.mobile.result"));
                } else {
                    return;
                }
                break;

            default:
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }


        /**
         * If the type ID is not set yet, tries to determine it by loading the document types of the library.
         * 
         * @param file the entry whose document type is needed
         * @return Document type ID or null if failed
         */
        private String resolveDocTypeId(CommonFile file) {
            String docTypeId = null;
            // A type already chosen in the form or from the arguments is used without reloading.
            if (selectedDocType != null) {
                docTypeId = selectedDocType.getId();

            } else {
                if (file == null) {
                    AppLogger.logFiner("no file to get document type.", new Object[0]);

                } else {
                    String libraryId = ((DocLibraryEntry) file).getLibraryId();
                    if (TextUtils.isEmpty(libraryId)) {
                        AppLogger.logFiner("no library id to get document type.", new Object[0]);

                    } else {
                        // load for library
                        loadDocTypes(libraryId);

                        // loadDocTypes can still leave the type unset when no id matches
                        // typeExtra.
                        if (selectedDocType == null) {
                            AppLogger.logFiner("unable to load document type.", new Object[0]);

                        } else {
                            docTypeId = selectedDocType.getId();
                        }
                    }
                }
            }

            return docTypeId;
        }


        /**
         * Runs the base field copy first and fails when no type id can be resolved. Otherwise it
         * sets the entry's document type and rebuilds its doc fields from every view in
         * fieldViews, in list order.
         */
        @Override
        protected boolean applyFormValues() {
            if (!super.applyFormValues()) {
                return false;
            }

            // make sure file type ID is determined
            if (TextUtils.isEmpty(resolveDocTypeId(file))) {
                return false;
            }

            DocLibraryEntry entry = (DocLibraryEntry) file;
            entry.setDocumenttype(selectedDocType.getId());

            ArrayList<DocField> docFields = new ArrayList<DocField>();
            String value;
            for (View view : fieldViews) {

                if (view instanceof EditText) {
                    value = ((EditText) view).getText().toString();

                } else if (view instanceof Spinner) {
                    // A spinner's value is the text of its selected item.
                    value = ((Spinner) view).getSelectedItem().toString();

                } else if (view instanceof DateTimePickerView) {
                    value = ((DateTimePickerView) view).getDateString();

                } else {
                    // Any other view kind still yields a field, with an empty value.
                    value = "";
                }

                DocField docField = new DocField();
                PropertySheetProperty property = (PropertySheetProperty) view
                        .getTag(R.id.property_sheet_property_tag);

                PropertySheet propertySheet = (PropertySheet) view.getTag(R.id.property_sheet_tag);

                // fill in the field id, name, pstId, type and text
                docField.setFid(property.getPropertyName());
                docField.setName(propertySheet.getTitle());
                // Keeps the first and third semicolon-separated parts of the sheet id, so "a;b;c"
                // becomes "a;c"; the id needs at least three parts.
                docField.setPstId(propertySheet.getId().split(";")[0] + ";" + propertySheet.getId().split(";")[2]);
                docField.setType(property.getDataType());
                docField.setText(value);
                docFields.add(docField);
            }

            // The new list replaces the entry's fields, so fields of a type that was selected
            // earlier are not kept.
            entry.setDocfields(docFields);
            return true;
        }
    }
}
