/*
 * Lists the share targets that a subclass returns from getShareTargets, each row showing a label
 * with an icon. The list is built inside the AlertDialog's onCreate, so getShareTargets is called
 * each time the fragment creates a new dialog. A tapped row goes to onShareTargetSelected. If that
 * returns true the dialog is dismissed; otherwise the dialog is hidden and the fragment stops
 * showing itself as a dialog.
 */
package com.ibm.lotus.connections.mobile.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

import java.util.List;

public abstract class ShareDialogFragment extends ForwardingDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs, 5724-S68, "
    		+ "Copyright Northwind Labs 2015    All Rights Reserved. US Government Users Restricted "
    		+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";
    
    /**
     * Immutable row data: an action ID for the subclass to act on, plus the icon resource and
     * label that the adapter draws.
     */
    public static class ShareItem {
    	private final int actionId;
    	private final int iconRes;
    	private final String label;

    	public ShareItem(int actionId, int iconRes, String label) {
			this.actionId = actionId;
			this.iconRes = iconRes;
			this.label = label;
	   }

    	public int getActionId() {
			return actionId;
	   }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	return new AlertDialog(getActivity()) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    Context context = getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View contentView = inflater.inflate(R.layout.sharedialog, null);
                    ListView listView = (ListView) contentView.findViewById(android.R.id.list);
                    // Targets are fetched when the dialog is built, so later changes to the
                    // subclass's list are not shown until a new dialog is created.
                    listView.setAdapter(new ShareTargetAdapter(context, getShareTargets()));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ShareItem targetAppItem = (ShareItem) parent.getItemAtPosition(position);
                            // Returning true dismisses the dialog. Returning false only hides the
                            // window and clears the fragment's shows-dialog flag.
                            if (onShareTargetSelected(position, targetAppItem))
                                dismiss();
                            else {
                                hide();
                                setShowsDialog(false);
                            }
                        }
                    });
                    
                    // The feature request comes before setContentView, because Android rejects
                    // requestFeature once content has been added to the window.
                    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setContentView(contentView);
                    getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            };
	}
    
    /**
     * Callback for when a share target has been selected.
     */
    public abstract boolean onShareTargetSelected(int position, ShareItem targetAppItem);
    
    /**
     * Returns a list of share targets.
     */
    public abstract List<ShareItem> getShareTargets();
    
    private class ShareTargetAdapter extends ArrayAdapter<ShareItem> {
		private ShareTargetAdapter(Context context, List<ShareItem> objects) {
			// Resource 0 is never inflated by the base class, because getView below builds every
			// row itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView textView = (TextView) view;
			Context context = getContext();
			// A recycled row is reused as it is. Only a new row is inflated, which is why both the
			// text and the icon are reset on every call.
			if (textView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				textView = (TextView) inflater.inflate(R.layout.popup_menu_item, null);
			}
			ShareItem menuItem = getItem(position);
			textView.setText(menuItem.label);
			textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconRes, 0, 0, 0);
			return textView;
		}
	}
}
