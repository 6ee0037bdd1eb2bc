package com.ibm.lotus.actioncenter.utilities;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.adapters.ACAdapter;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdateItemViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdatesHeaderViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds the updates section: its header, its banner and its entries.
 */
public class ActivityStreamBinder {

    /**
     * Binds the header of the updates; its clear icon dismisses all of them.
     */
    public static void bindMoreUpdates(UpdatesHeaderViewHolder holder, final ACAdapter adapter, boolean updatesEmpty) {
        holder.getLabelView().setText(R.string.top_updates);
        holder.getClearIcon().setVisibility(updatesEmpty ? View.GONE : View.VISIBLE);
        holder.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.dismissAllUpdates();
            }
        });
    }

    /**
     * Binds the banner below the updates header. It tells that there are no updates, and is hidden
     * when there are updates or once the user has dismissed it.
     */
    public static void bindUnreadHeader(UpdateItemViewHolder holder, ActionCenterHost host, boolean updatesEmpty) {
        boolean dismissed = PreferenceUtilities.getMailDismissedOrClickedTime(host) > 0;
        ViewGroup.LayoutParams params = holder.getRootView().getLayoutParams();
        params.height = !updatesEmpty || dismissed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.getRootView().setLayoutParams(params);

        holder.getIconView().setVisibility(View.GONE);
        holder.getTitleView().setText(R.string.no_updates);
        holder.getTextView().setText(R.string.no_updates_text);
        holder.getTimestampView().setText("");
    }

    /**
     * Binds one update; a click opens the item it is about.
     */
    public static void bindUpdateEntry(DismissibleUpdateViewHolder holder, final UpdateEntry entry, final ActionCenterHost host) {
        String title = entry.getConnections() != null && !TextUtils.isEmpty(entry.getConnections().getPlainTitle())
                ? entry.getConnections().getPlainTitle()
                : entry.getTitle();
        holder.getTitleView().setText(entry.getActor() != null ? entry.getActor().getDisplayName() : null);
        holder.getTextView().setText(title);

        long published = parseTime(entry.getPublished());
        holder.getTimestampView().setText(published > 0
                ? DateUtils.getRelativeTimeSpanString(published, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                : "");

        holder.getIconView().setVisibility(View.VISIBLE);
        if (entry.getActor() != null && entry.getActor().getId() != null) {
            host.bindUpdateIcon(entry, holder.getIconView());
        }

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = entry.getConnections() != null ? entry.getConnections().getAtomUrl() : null;
                host.isAppInstalled(v.getContext(), entry.getId(), link);
            }
        });
    }

    /**
     * @return the time of an ISO 8601 timestamp such as 2017-03-01T10:15:30.000Z, or 0 when it
     *         can't be read.
     */
    static long parseTime(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(timestamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
