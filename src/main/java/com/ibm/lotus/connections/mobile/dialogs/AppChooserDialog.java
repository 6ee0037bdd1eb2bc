/*
 * Shows a vertical list of apps in an alert dialog and reports the tapped one to its host.
 * newInstance packs the candidate array, target intent and title into fragment arguments, and
 * onCreate unpacks them. onAttach takes the host context as the selection listener, and
 * onCreateDialog builds a RecyclerView whose adapter binds each ResolveInfo's label and icon. A
 * row click passes that row's ResolveInfo and the unchanged target intent back to the host, which
 * decides what to launch.
 */
package com.ibm.lotus.connections.mobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

/**
 * Displays a list of apps from which one is chosen to handle the target intent.
 */
public class AppChooserDialog extends DialogFragment {

  private static final String ARG_RESOLVE_INFO_ARRAY = "ARG_ResolveInfoArray";
  private static final String ARG_INTENT = "ARG_Intent";
  private static final String ARG_TITLE = "ARG_Title";

  private String title;
  private ResolveInfo[] resolveInfos;
  private Intent targetIntent;

  private AppSelectionListener listener;
  private Context context;

  /**
   * The values go into arguments rather than fields because the framework rebuilds fragments with
   * the no-arg constructor and reapplies the saved arguments bundle, so they survive recreation.
   */
  public static AppChooserDialog newInstance(ResolveInfo[] resolveInfos, Intent targetIntent, String title) {
    AppChooserDialog fragment = new AppChooserDialog();
    Bundle args = new Bundle();
    args.putParcelableArray(ARG_RESOLVE_INFO_ARRAY, resolveInfos);
    args.putParcelable(ARG_INTENT, targetIntent);
    args.putString(ARG_TITLE, title);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // getParcelableArray returns Parcelable[], not ResolveInfo[], so the elements are cast one
      // at a time below instead of casting the whole array.
      Parcelable[] parcelables = args.getParcelableArray(ARG_RESOLVE_INFO_ARRAY);
      this.targetIntent = args.getParcelable(ARG_INTENT);
      this.title = args.getString(ARG_TITLE);
      // An absent or empty array leaves resolveInfos null. For example, zero candidates makes
      // getItemCount return 0 and shows an empty list under the title.
      if (parcelables != null && parcelables.length > 0) {
        this.resolveInfos = new ResolveInfo[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
          resolveInfos[i] = (ResolveInfo) parcelables[i];
        }
      }

    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Relies on onAttach having already set context and listener; the framework attaches the
    // fragment before it asks for its dialog.
    RecyclerView recyclerView = new RecyclerView(context);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    AppListAdapter appListAdapter = new AppListAdapter(context, this.resolveInfos, listener, this.targetIntent);
    recyclerView.setAdapter(appListAdapter);
    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setView(recyclerView).create();
    return alertDialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // A host that does not implement AppSelectionListener fails here at attach time instead of at
    // the first click.
    if (context instanceof AppSelectionListener) {
      this.listener = (AppSelectionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnAppListItemClickedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the listener drops the reference to the detached host activity.
    this.listener = null;
  }

  public interface AppSelectionListener {
    void onAppSelected(ResolveInfo activityIntent, Intent targetIntent);
  }

  /**
   * Reads rows straight from the array it is given. The dialog passes its own resolveInfos, which
   * may be null when there are no candidates.
   */
  public static class AppListAdapter extends RecyclerView.Adapter {

    Context context;
    ResolveInfo[] resolveInfos;
    AppSelectionListener listener;
    Intent targetIntent;

    public AppListAdapter(Context context, ResolveInfo[] resolveInfos, AppSelectionListener listener, Intent targetIntent) {
      this.context = context;
      this.resolveInfos = resolveInfos;
      this.listener = listener;
      this.targetIntent = targetIntent;
    }

    public AppRowHolder createRow(ViewGroup parent, int viewType) {
      View viewItem = LayoutInflater.from(context).inflate(R.layout.app_chooser_row,
        parent, false);
      final AppRowHolder holder = new AppRowHolder(viewItem);
      viewItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time from the holder, not captured when the row is
          // created, because RecyclerView reuses a holder for different rows.
          int position = holder.getAdapterPosition();
          final ResolveInfo resolveInfo = resolveInfos[position];
          listener.onAppSelected(resolveInfo, targetIntent);
        }
      });

      return holder;
    }

    public void bindRow(AppRowHolder holder, int position) {
      ResolveInfo resolveInfo = resolveInfos[position];
      PackageManager packageManager = context.getPackageManager();

      // Label and icon are loaded through the PackageManager each time a row is bound.
      holder.labelView.setText(resolveInfo.loadLabel(packageManager));
      holder.iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
    }

    @Override
    public int getItemCount() {
      return resolveInfos == null ? 0 : resolveInfos.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder creates only AppRowHolder instances.
      bindRow((AppRowHolder) holder, position);
    }

    public static class AppRowHolder extends RecyclerView.ViewHolder {
      TextView labelView;
      ImageView iconView;

      public AppRowHolder(View itemView) {
        super(itemView);
        // The row layout must contain a TextView with id label and an ImageView with id icon.
        labelView = (TextView) itemView.findViewById(R.id.label);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
      }

    }

  }


}
