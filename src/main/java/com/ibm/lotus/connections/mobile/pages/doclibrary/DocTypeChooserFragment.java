/*
 * Shows a two-choice dialog, check in or save as draft, for a document library entry and reports
 * the choice back to the target fragment through onActivityResult. showForEntry stores the entry
 * and shows the dialog. onCreate restores the entry and inflates the dialog view, and
 * onCreateDialog then fills that view with the option list. A tap sends RESULT_OK with a boolean
 * result extra that is true for a draft and false for a check-in; cancelling sends RESULT_CANCELED
 * with no intent. A target fragment must be set before the dialog is shown, since both paths call
 * it directly.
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
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DocTypeChooserFragment extends ForwardingDialogFragment
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015"
                    + "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or"
                    + " disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    /**
     * Pairs a list label with the draft flag that a tap returns. The subclasses are inner classes
     * because their constructors read localized strings, so they can only be built while the
     * fragment is attached.
     */
    protected abstract class EditOption
    {
        public String label;
        protected boolean draft;
    }

    protected class CheckInOption extends EditOption
    {
        public CheckInOption()
        {
            label = getString(R.string.check_in);
            draft = false;
        }
    }

    protected class SaveAsDraftOption extends EditOption
    {
        public SaveAsDraftOption()
        {
            label = getString(R.string.save_as_draft);
            draft = true;
        }
    }

    /**
     * Set by showForEntry and carried across recreation through the saved instance state under the
     * file transfer key.
     */
    protected DocLibraryEntry entry;
    protected View dialogView;

    public DocTypeChooserFragment()
    {
    }

    /**
     * The class name serves as the fragment tag, so every instance is shown under the same tag.
     */
    public void showForEntry(FragmentManager manager, DocLibraryEntry entry)
    {
        this.entry = entry;
        this.show(manager, getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            entry = (DocLibraryEntry)savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra");
        }

        // Inflated here rather than in onCreateDialog because onCreate runs first, and
        // setupOptions looks up the list inside this view.
        dialogView = View.inflate(getActivity(), R.layout.doclib_edit_file_dialog_layout, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder adb = createBuilder();

        // The insertion order fixes the list positions: check-in is at 0 and save-as-draft is at
        // 1.
        List<EditOption> optionsList = new ArrayList<EditOption>();
        optionsList.add(new CheckInOption());
        optionsList.add(new SaveAsDraftOption());

        EditOption[] options = new EditOption[optionsList.size()];
        optionsList.toArray(options);

        setupOptions(options);

        adb.setView(dialogView);
        return adb.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.ibm.lotus.connections.mobile.fileTransferExtra", entry);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The cancel result is sent before the superclass handles the cancel, with a null intent
        // because there is no choice to report.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        super.onCancel(dialog);
    }

    @SuppressLint("NewApi")
    protected AlertDialog.Builder createBuilder()
    {
        int theme = 2;
        return new AlertDialog.Builder(getActivity(), theme);
    }

    private void setupOptions(EditOption[] options)
    {
        final ListView listView = (ListView) dialogView.findViewById(android.R.id.list);

        ArrayAdapter<EditOption> adapter = new ArrayAdapter<EditOption>(getActivity(),
                R.layout.file_sync_dialog_listview_adapter, options)
        {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                // Reuses the recycled row when one is given. The row layout's root must itself be
                // a TextView, because the row is cast and labelled directly.
                View v = convertView;
                if (v == null)
                {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.file_sync_dialog_listview_adapter, null);
                }

                EditOption option = getItem(position);
                TextView textView = (TextView) v;
                textView.setText(option.label);

                return v;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The result extra carries option.draft, so a save-as-draft tap gives true and a
                // check-in gives false. dismiss follows, so the dialog closes only after the
                // target has been told.
                EditOption option = (EditOption)listView.getAdapter().getItem(position);
                if (option != null)
                {
                    final Intent intent = new Intent();
                    intent.putExtra("com.ibm.lotus.connections.mobile.result", option.draft);

                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
            }
        });
    }
}
