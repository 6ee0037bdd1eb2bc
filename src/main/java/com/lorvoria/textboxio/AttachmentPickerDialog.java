/*
 * Dialog fragment that shows a grid of attachments and, when one is tapped, inserts a link to its
 * server URI into the target fragment's editor. newInstance packs the title, label and attachment
 * list into the fragment arguments, and onCreateDialog reads them back to build the grid. The
 * click handler reads the label again at click time. The target fragment must implement
 * EditorHost, because the click casts it to that type.
 */
package com.lorvoria.textboxio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;

public class AttachmentPickerDialog extends ForwardingDialogFragment {

  private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
  
  public AttachmentPickerDialog() {
    super();
  }
  
  /**
   * Values live in the argument bundle so they survive the fragment being recreated; create the
   * dialog through this method, since onCreateDialog reads the "attachment" and "title" keys.
   */
  public static AttachmentPickerDialog newInstance(String title, String label, ArrayList<Attachment> attachments) {
    AttachmentPickerDialog dialog = new AttachmentPickerDialog();
    
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("label", label);
    args.putParcelableArrayList("attachment", attachments);
    
    dialog.setArguments(args);
    return dialog;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final ArrayList<Attachment> attachments = getArguments().getParcelableArrayList("attachment");
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
    GridView grid = new GridView(getActivity());
    grid.setAdapter(new AttachmentAdapter(getActivity(), attachments));
    grid.setNumColumns(GridView.AUTO_FIT);
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Attachment attach = attachments.get(position);
        // A missing label falls back to null, which becomes insertLink's third argument.
        String label = getArguments().getString("label", null);
        ((EditorHost)getTargetFragment()).getEditor().insertLink(attach.getServerUri(), null, label);
        // dismissAllowingStateLoss avoids an exception if the tap arrives after the activity has
        // saved its state.
        dismissAllowingStateLoss();
      }
    });
    builder.setView(grid);
    builder.setTitle(getArguments().getString("title"));
    
    return builder.create();
  }
  
  /**
   * Adapter over the attachment list; each cell shows the image for its attachment's server URI.
   */
  public static class AttachmentAdapter extends BaseAdapter {
    private ArrayList<Attachment> attachments;
    private Context context;
    
    public AttachmentAdapter(Context ctx, ArrayList<Attachment> attachments) {
      this.attachments = new ArrayList<Attachment>();
      this.context = ctx;
      
      this.attachments = attachments;
    }
    
    public int getCount() {
      return this.attachments.size();
    }

    @Override
    public Object getItem(int position) {
      return this.attachments.get(position);
    }
    
    public long getItemId(int position) {
      // Ids are just positions, so they do not stay attached to an attachment if the list changes.
      return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      View myView;
      // Reuses the view the grid recycles, inflating the item layout only for new cells.
      if (view != null)
        myView = view;
      else {
        LayoutInflater inflater = LayoutInflater.from(context);
        myView = inflater.inflate(R.layout.attachment_picker_item, null);
      }
      
      String uri;
      uri = attachments.get(position).getServerUri();
      // Runs on every bind, recycled cells included, so each cell is pointed at its current
      // attachment's URI.
      BitmapCache2.display(context, uri, myView.findViewById(org.sqlite.database.R.id.image), null);
      
      return myView;
    }
  }
}
