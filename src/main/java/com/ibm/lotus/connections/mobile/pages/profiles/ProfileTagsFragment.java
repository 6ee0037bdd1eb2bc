/*
 * Renders a profile's tags as a count header row followed by up to maxTags tag rows, rebuilding
 * the content view each time data arrives. Tags reach showTags by two paths: the primary model,
 * whose list is sorted by descending frequency and then by term, and the content loader, whose
 * rows keep the order TagUtils reads them in. Whichever path runs last decides what is shown.
 * Tapping the header opens the full tag list, and tapping a term starts a profile search for that
 * tag.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ProfilesSearchActivity;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTag;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a count header and at most maxTags tag rows. There are two loaders: the primary one yields
 * the ProfileTags model, and getContentLoaderId yields the top tags.
 */
public class ProfileTagsFragment extends ProfileCursorFragment {

    /**
     * Caps both the rows drawn and the page size requested in getContentUri.
     */
    private final int maxTags = 3;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor model) {
        onEntryLoaded(loader, model);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.profiles_info_tags;
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {        
        // Results are routed by id: the primary loader goes to the parent's handling, the content
        // loader's cursor is read here, and any other id is ignored.
        if (loader.getId() == getLoaderId())
            // Primary data (ProfileTags) loaded
            super.onEntryLoaded(loader, cursor);            
        else if (loader.getId() == getContentLoaderId())
            // Top tags loaded
            showTags(TagUtils.readTags(cursor).getTags());
    }
    
    @Override
    protected void onModelLoaded(StorableModelObject model) {        
        ProfileTags tags = (ProfileTags) model;        
        List<ProfileTag> items = tags.getTags();
        
        // A null list is passed on unsorted and gives a count of 0 with no tag rows.
        if (items != null)
            Collections.sort(items, new TagComparator());
        
        showTags(items);
    }
    
    private void showTags(List<ProfileTag> items) {
        // Clearing first keeps repeated loads from stacking rows. The header shows the full list
        // size, not maxTags, so five tags give a header of 5 with three rows below it.
        contentView.removeAllViewsInLayout();
        addCountHeader(Integer.toString((items != null ? items.size() : 0)));
        addTagViews(items);
    }

    private void addCountHeader(String countText) {
        View row = createRowView(true);
        
        // Add format number and listener
        TextView count = TagUtils.getFrequencyView(row);
        count.setText(TextFormatUtils.formatNumber(countText));
        row.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same tags URI as getContentUri but without a page size.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ProfilesProvider.profilesTagsUri, getProfile().getKey()), getActivity(), ProfilesTagsActivity.class);
                getActivity().startActivity(intent);
                                
            }
        });
        
        // Hide the separator of the header row
        row.findViewById(R.id.divider).setVisibility(View.GONE);
        
        addRow(row);
        
        // Fix the heights of the count
        row.getLayoutParams().height = (int) getResources().getDimension(R.dimen.profile_info_single_row_height);               
    }

    private void addTagViews(List<ProfileTag> items) {
        // Runs maxTags times and adds a row only where a tag exists, so a two-tag list gives two
        // rows.
        for (int i = 0; i < maxTags; i++) {
            ProfileTag tag = (items != null && i < items.size()) ? items.get(i) : null;       
            
            if (tag != null) {
                View row = createRowView(false);
               
                TextView term = TagUtils.getTermView(row);
                term.setVisibility(tag != null ? View.VISIBLE : View.GONE);
                if (tag != null) {
                    // The term is XML-unescaped before display, and the search below uses this
                    // displayed text.
                    term.setText(TagUtils.unescapeXml(tag.getTerm()));
                    
                    term.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ProfilesSearchActivity.class);
                            // The query and the title are the term with a leading #, so the term
                            // java gives #java.
                            String search = "#" + term.getText().toString();
                            intent.putExtra("searchText", search);
                            intent.putExtra("search", false);
                            intent.putExtra(Intent.EXTRA_TITLE, search);
                            
                            v.getContext().startActivity(intent);
                            
                        }
                        
                    });
                }
                
                TextView frequency = TagUtils.getFrequencyView(row);
                frequency.setVisibility(tag != null ? View.VISIBLE : View.GONE);
                if (tag != null)
                    frequency.setText((tag != null ? TextFormatUtils.formatNumber(tag.getFrequency()) : ""));
                
                addRow(row);
            }
           
        }
    }

    private View createRowView(boolean isMore) {
        // true selects the header layout; the row is inflated against contentView for its layout
        // params but attached later by addRow.
        return LayoutInflater.from(getActivity()).inflate((isMore ? R.layout.profile_tags_header : R.layout.profile_tags_list_item_about), contentView, false);
    }

    private void addRow(View row) {
        contentView.addView(row);
    }

    @Override
    protected StorableModelObject getModelObject() {
        return new ProfileTag();
    }
        
    @Override
    public int getContentLoaderId() {
        return R.id.profiles_tags_container;
    }
    
    @Override
     public Uri getContentUri() {
        // profilesTagsUri/<profile key> with a page size of maxTags; getProfile must be non-null
        // when this is called.
        return DataService.withPageSize(Uri.withAppendedPath(ProfilesProvider.profilesTagsUri, getProfile().getKey()), Integer.toString(maxTags));
    }

    @Override
    protected String getLoaderSelection() {
        return "FREQUENCY DESC";
    }
        
    /**
     * Orders tags by frequency, highest first, then by term; for example, (a,2), (b,5), (c,2)
     * sorts to b, a, c.
     */
    protected class TagComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareTags((ProfileTag)a, (ProfileTag)b);
        }

        public int compareTags(ProfileTag a, ProfileTag b) {
            // Ties use String.compareTo, which is case-sensitive, so uppercase ASCII terms sort
            // before lowercase ones.
            if (a.getFrequencyAsInt() == b.getFrequencyAsInt())
                return a.getTerm().compareTo(b.getTerm());
            
            return Integer.compare(a.getFrequencyAsInt(), b.getFrequencyAsInt())  * -1;
        }
    }
    
}
