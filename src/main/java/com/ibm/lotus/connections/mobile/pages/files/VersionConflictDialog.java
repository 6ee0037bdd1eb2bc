/*
 * Lists the files that already carry the name being uploaded, so the user can pick one as the
 * existing file for the upload or cancel. show2 stores the feed's files in the arguments, sets the
 * form as target fragment and shows the dialog. onCreateDialog builds an AlertDialog whose rows
 * come from FileChoiceAdapter. Choosing a row sets the form's existingFile and calls uploadFile.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * This dialog is displayed when a file upload encounters a duplicate file name.
 */
public class VersionConflictDialog extends ForwardingDialogFragment {

	private static final String TAG = VersionConflictDialog.class.getSimpleName();
	private FileUploadFormFragment target;
	private Activity activity;

	/**
	 * The files go into the arguments and survive recreation, but target and activity are kept
	 * only in fields. createDialogBuilder restores them from the fragment when they are unset. The cast assumes
	 * getElements returns an ArrayList.
	 */
	@SuppressWarnings("unchecked")
	public void show2( FileUploadFormFragment target, Feed<File> feed )
	{
		this.target = target;
        Bundle args = new Bundle();
        args.putParcelableArrayList("files", (ArrayList<File>) feed.getElements());
        setArguments(args);

        setTargetFragment( target, 0 );
        activity = target.getActivity();
        // The dialog is shown only while the target is attached to an activity that is not
        // finishing; otherwise the arguments and target are set but nothing appears.
        if( activity != null && !activity.isFinishing() ){
        	show( target.getFragmentManager(), TAG );
        }
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ){
        return createDialogBuilder().create();
    }
	
	protected AlertDialog.Builder createDialogBuilder() {
    	// The list comes from the arguments so it survives recreation, and the row click listener
    	// captures it, so it must stay effectively final.
    	ArrayList<Parcelable> files = getArguments().getParcelableArrayList("files");
    	if (activity == null) {
    		activity = getActivity();
    	}
    	if (target == null) {
    		target = (FileUploadFormFragment) getTargetFragment();
    	}
    	
    	AlertDialog.Builder builder;
    	
    	builder = new AlertDialog.Builder(activity);
    	
    	TextView title = (TextView) LayoutInflater.from(activity).inflate(R.layout.dialog_title, null);
    	
    	title.setText(R.string.err_file_already_exists_version);
    	builder.setCustomTitle(title);
    	
    	// Cancel hands control back to the form: no file is chosen, the name is selected for
    	// editing and the menu works again.
    	builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int which){
    			target.selectNameText();
    			target.existingFile = null;
    			target.setMenuEnabled(true);
    		}
    	});
    	
    	builder.setAdapter(new FileChoiceAdapter(activity, files), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
    			// which is the row index, and the adapter was built from this same list, so the
    			// index selects the file on the tapped row.
    			target.existingFile = (File) files.get(which);
    			target.uploadFile();
			}
		});
    	
		return builder;		
    }


    private static class FileChoiceAdapter extends ArrayAdapter<Parcelable> {
    	
    	public FileChoiceAdapter(Context context, ArrayList<Parcelable> files) {
			// Resource id 0 is passed because getView inflates its own row layout instead of the
			// adapter's default text view.
			super(context, 0, files);
		}
		
		@NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
			File file = (File) getItem(position);

            EncryptedText summary = file.getSummary();
            Person user = file.getAuthor();
            
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_simple, parent, false);
            }
            
            // Every row, including a recycled one, hides the icon before the author's photo is
            // requested.
            convertView.findViewById(R.id.itemIcon).setVisibility(View.GONE);
            ProfileHelper.loadProfilePhoto((ImageView) convertView.findViewById(R.id.itemIcon), user.getUserId());

            ((TextView) convertView.findViewById(R.id.itemTitle)).setText(user.getName());
            ((TextView) convertView.findViewById(R.id.itemContent)).setText((summary == null) ? null : summary.getText());
            // A missing or empty size becomes "0" so Long.parseLong does not fail on empty input;
            // a non-numeric size still throws NumberFormatException.
            String size = file.getSize();
            if (TextUtils.isEmpty(size))
            {
            	size = "0"; 
            }
            String formattedSize = FileActions.formatFileSize(getContext(), Long.parseLong(size));
            // The same modified date feeds the date and time formatters, giving a row of date,
            // time and size separated by " | ".
            Date modified = file.getModifiedAsDate();
            
        	((TextView) convertView.findViewById(R.id.itemTime)).setText(
        			FileActions.formatDateTimeLong(getContext(), modified) + " | " + FileActions.formatTimeOnly(getContext(), modified) + " | "+ formattedSize);
        	
            return convertView;
        }

    }
	
}
