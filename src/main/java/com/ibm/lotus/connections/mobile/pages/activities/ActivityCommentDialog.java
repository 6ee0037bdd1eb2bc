/*
 * Shows a dialog where the user writes or edits a comment on an activity entry and marks it
 * private, then hands the result to the edit service. newInstance keeps the entry and the add or
 * edit mode in fields. onCreateDialog inflates the form, restores those fields from saved state if
 * there is any, picks the title and fills the form from the entry. Saving copies the form back
 * into the entry through collectFields, stamps dates, and starts a transaction with a creator or
 * updater class and the matching provider URI. onSaveInstanceState also runs collectFields, so
 * typed text and the private flag survive recreation inside the saved entry.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryCreator;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityEntryUpdater;
import com.ibm.lotus.connections.mobile.pages.activitystreams.MentionSupport;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.ibm.lotus.connections.mobile.views.PressRestrictedMultiAutoCompleteTextView;

import java.util.Date;

/**
 * Used for adding or editing comments on Activities, shown in an AlertDialog
 * built from the activity_comment layout.
 */
public class ActivityCommentDialog extends ForwardingDialogFragment {

	public enum CommentType {
		TYPE_ADD,
		TYPE_EDIT;
	}
	
	protected String dialogTitle = null;
	protected PressRestrictedMultiAutoCompleteTextView commentView;
	protected CheckBox privateCheckBox;
	protected ActivityEntry entry;
	/**
	 * Defaults to adding; newInstance and restoreState overwrite it, and it selects both the
	 * dialog title and the URI and editor used on save.
	 */
	protected CommentType type = CommentType.TYPE_ADD;
	/**
	 * Holds whether the current server reports capability 16, which only decides whether mention
	 * support is attached; it does not feed the private checkbox.
	 */
	private boolean isPrivate = false;
	
	/**
	 * The entry and type go into plain fields, not fragment arguments, so after recreation they
	 * come back only through the bundle written by onSaveInstanceState.
	 */
	public static ActivityCommentDialog newInstance(CommentType type, ActivityEntry entry){
		ActivityCommentDialog newDialog = new ActivityCommentDialog();
		newDialog.entry = entry;
		newDialog.type = type;
		return newDialog;
	}
	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View layout = inflater.inflate(R.layout.activity_comment, null);
    	commentView = (PressRestrictedMultiAutoCompleteTextView) layout.findViewById(R.id.commentTextView);
    	privateCheckBox = (CheckBox) layout.findViewById(R.id.markPrivateCheckBox);
    	
    	 // server capability 16 enables mention support in the comment field
    	 if (ServerConfig.getCurrentInstance() != null) {
    		 isPrivate = ServerConfig.getCurrentInstance().hasCapability(16);
         }
    	
    	// Without a current server config the flag stays false, so the field gets no mention
    	// support.
    	if (isPrivate) {
			MentionSupport.attach(commentView);
		}
    	
    	// restore from saved state
		if (savedInstanceState != null) {
			// Restoring has to come before the title and populateFields, since both read type and
			// entry; the restored entry already carries the text collected at save time.
			restoreState(savedInstanceState);
		}

    	if (CommentType.TYPE_ADD.equals(this.type)) {
			 this.dialogTitle = getString(R.string.activity_add_comment);
		} else if (CommentType.TYPE_EDIT.equals(this.type)) {
			 this.dialogTitle = getString(R.string.activity_edit_comment);
		}
    	
    	// populate from entry
    	populateFields();
    	
    	Dialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(this.dialogTitle)
			.setView(layout)
			.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty comment closes the dialog without sending anything; whitespace-only
					// text is not empty by this test and is saved.
					if (commentView.getText().toString().equals("")) {
						dismissDialog();
					} else {
						saveEntry();
					}
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog();
				}		
			})
			.create();
		
		return dialog;
    }
    
    @Override
    public void onDestroyView() {
    	// Releases mention support from the comment view before the base class tears the view
    	// down.
    	MentionSupport.detach(commentView);
    	super.onDestroyView();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the current form into entry first, so the parcel holds the user's unsaved text
		// and checkbox state.
		collectFields();
		outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", entry);
		// The enum name is written with toString and read back by valueOf in restoreState, so
		// TYPE_EDIT round-trips as "TYPE_EDIT".
		outState.putString("com.ibm.lotus.connections.mobile.typeExtra", this.type.toString());
	}
	
	protected void restoreState(Bundle savedInstanceState) {
		entry = savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		type = CommentType.valueOf(savedInstanceState.getString("com.ibm.lotus.connections.mobile.typeExtra"));
	}
	
	protected void populateFields() {
		// Only the exact string "private" checks the box; null or any other value leaves it
		// unchecked.
		if ("private".equals(entry.getIsPrivate())) {
			privateCheckBox.setChecked(true);
		} else {
			privateCheckBox.setChecked(false);
		}
		
		EncryptedText content = entry.getContent();
		if (content != null) {
			String html = content.getTextAsString();
			HtmlTextFormatter.getInstance().setHtmlText(commentView, html, null, false, true, false);
		} else {
			// Missing content still goes through the formatter, with null text.
			HtmlTextFormatter.getInstance().setHtmlText(commentView, null, null, false, true, false);
		}
	}
	
	protected void collectFields() {
		EncryptedText content = new EncryptedText();
		content.setType("html");
		// MentionSupport.toHtml turns the edited text, mentions included, into the HTML stored as
		// the entry's content.
		content.setTextAsString(MentionSupport.toHtml(commentView.getText()));
		entry.setContent(content);
		
		if (privateCheckBox.isChecked()) {
			entry.setIsPrivate("private");
		} else {
			// Unchecked clears the flag to null, which populateFields also treats as not private.
			entry.setIsPrivate(null);
		}
	}
	
	protected void dismissDialog() {
		dismiss();
	}
	
	@SuppressWarnings("rawtypes")
	protected void saveEntry() {
		
		Class editorClass = null;
		String uri = null;
		
		// The form is copied into the entry before dates are set and the entry is handed off.
		collectFields();
		Date now = new Date(System.currentTimeMillis());
		
		// Adding targets the activity's new-entry URI and sets updated and published to the same
		// instant; editing targets the entry's own URI built from its id and moves only the
		// updated date.
		if (CommentType.TYPE_ADD.equals(this.type)) {
			uri = ActivitiesProvider.buildNewEntryUri(entry.getActivity()).toString();
			editorClass = ActivityEntryCreator.class;
			entry.setUpdatedAsDate(now);
			entry.setPublishedAsDate(now);
		} else if (CommentType.TYPE_EDIT.equals(this.type)) {
			uri = ActivitiesProvider.buildEntryUri(entry.getActivity(), entry.getIdAsString()).toString();
			editorClass = ActivityEntryUpdater.class;
			entry.setUpdatedAsDate(now);
		}
		
		// The transaction gets the selected editor class, the URI and the filled entry, and then
		// the dialog closes.
		EditService.startTransactionService(getActivity(),
				editorClass,
				uri,
				entry);
		
		this.dismiss();

	}
}
