/*
 * Dialog that offers two edit choices for a document-library entry and returns the chosen
 * EditTransaction class to its target fragment. showDialog stores the entry before showing, and
 * the entry is kept as a parcelable across recreation. A "draft" entry is offered check-in
 * (SaveDraftTask) and save as draft (PublishDraftTask); any other entry gets check-in
 * (EntryDraftTask) and save as draft (DraftCreateTask). Choosing an item sends RESULT_OK with the
 * class in the "result" extra, and cancelling sends RESULT_CANCELED. A target fragment must be
 * set, since both paths call it.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DraftCreateTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.EntryDraftTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.PublishDraftTask;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.SaveDraftTask;
import com.ibm.lotus.connections.mobile.views.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DocLibraryEditFileDialog extends BaseDialogFragment {
    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    protected View contentView;
    protected DocLibraryEntry entry;

    /**
     * Pairs a list label with the EditTransaction class that is returned when the label is picked.
     */
    protected abstract class EditOption {
        protected Class<? extends EditTransaction> editorClass;
        public String label;
    }

    protected class CheckInFileOption extends EditOption {
        public CheckInFileOption() {
            this.label = DocLibraryEditFileDialog.this.getString(R.string.check_in);
            this.editorClass = EntryDraftTask.class;
        }
    }

    protected class CheckInOption extends EditOption {
        public CheckInOption() {
            this.label = DocLibraryEditFileDialog.this.getString(R.string.check_in);
            this.editorClass = SaveDraftTask.class;
        }
    }

    protected class DraftSaveOption extends EditOption {
        public DraftSaveOption() {
            this.label = DocLibraryEditFileDialog.this.getString(R.string.save_as_draft);
            this.editorClass = PublishDraftTask.class;
        }
    }

    protected class SaveDraftOption extends EditOption {
        public SaveDraftOption() {
            this.label = DocLibraryEditFileDialog.this.getString(R.string.save_as_draft);
            this.editorClass = DraftCreateTask.class;
        }
    }

    /**
     * The entry must be set before show, because onCreateDialog reads its category.
     */
    public void showDialog(FragmentManager fm, DocLibraryEntry entry) {
        this.entry = entry;
        show(fm, getClass().getName());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the entry is restored from the saved parcelable, replacing the one
        // passed to showDialog.
        if (savedInstanceState != null) {
            this.entry = savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra");
        }

        // Inflated once here and reused by onCreateDialog and setupOptions.
        this.contentView = View.inflate(getActivity(), R.layout.doclib_edit_file_dialog_layout, null);
    }

    @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createBuilder();

        List<EditOption> options = new ArrayList();
        // The category is compared ignoring case. The check-in option is always first and save as
        // draft second.
        if ("draft".equalsIgnoreCase(this.entry.getCategory())) {
            options.add(new DocLibraryEditFileDialog.CheckInOption());
            options.add(new DocLibraryEditFileDialog.DraftSaveOption());
        } else {
            options.add(new DocLibraryEditFileDialog.CheckInFileOption());
            options.add(new DocLibraryEditFileDialog.SaveDraftOption());
        }

        EditOption[] optionArray = new EditOption[options.size()];
        options.toArray(optionArray);
        setupOptions(optionArray);

        builder.setView(this.contentView);
        return builder.create();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra", this.entry);
    }

    public void onCancel(DialogInterface dialog) {
        // Cancel reports Activity.RESULT_CANCELED with no data, before the base
        // cancel handling runs.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        super.onCancel(dialog);
    }

    /**
     * Requires an activity, since the builder is created from getActivity().
     */
    @SuppressLint({"NewApi"})
    protected AlertDialog.Builder createBuilder() { return new AlertDialog.Builder(getActivity(), 2); }

    /**
     * Each row is the inflated layout cast straight to TextView, so that layout's root must be a
     * TextView. Recycled rows only get their text replaced.
     */
    private void setupOptions(EditOption[] options) {
        final ListView listView = (ListView) this.contentView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<EditOption>(getActivity(), R.layout.file_sync_dialog_listview_adapter, options) {
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(DocLibraryEditFileDialog.this.getActivity()).inflate(R.layout.file_sync_dialog_listview_adapter, null);
                }

                EditOption item = getItem(position);
                ((TextView) convertView).setText(item.label);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                // The option is read back from the adapter by position. Its class goes into the
                // intent as a Serializable extra.
                EditOption item = (EditOption) listView.getAdapter().getItem(pos);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("com.ibm.lotus.connections.mobile.result", item.editorClass);
                    // The result is delivered before the dialog
                    // dismisses.
                    DocLibraryEditFileDialog.this.getTargetFragment().onActivityResult(DocLibraryEditFileDialog.this.getTargetRequestCode(), Activity.RESULT_OK, intent);
                    DocLibraryEditFileDialog.this.dismiss();
                }
            }
        });
    }
}
