/*
 * Binds status updates from UpdatesProvider uris to UpdateView rows, ordered newest first by
 * published or updated date. A click opens the update's comments in NewsActivity. A long click
 * builds a popup of actions whose tags tell the callback what to do: a String tag opens that
 * user's profile, and a Uri tag starts a DeleteUpdate transaction for that update. The sort choice
 * survives state restore through saveState and the Bundle constructor.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.news.posting.DeleteUpdate;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * List config that binds the updates of an UpdatesProvider uri
 * to UpdateViews, sorted by published or updated date.
 */
public class UpdateListPage extends CursorListConfig {

	/**
	 * Chooses both the query sort column and how each UpdateView is bound.
	 */
	private boolean sortByPublished;

    public UpdateListPage(boolean sortByPublished, Uri... uris) {
        super(uris);
        this.sortByPublished = sortByPublished;
    }

    /** Restores a config */
    public UpdateListPage(ListPageFragment page, Bundle saved) {
        super(page, saved);
        // Reads the key that saveState writes. A bundle without it yields false, meaning sort by
        // updated date.
        sortByPublished = saved.getBoolean("sortByPublished");
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        state.putBoolean("sortByPublished", sortByPublished);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.news_update;
    }

	@Override
	public void bindItemView(StorableModelObject item, View view) {
		
		//update the update view with the model
		UpdateView v = (UpdateView) view;
		v.bind(item, sortByPublished);
	}

    @Override
    public String getSortOrder() {
        // Both orders are descending, so the newest update comes first.
        return (sortByPublished ? "PUBLISHED DESC" : "UPDATED DESC") ;
    }

    @Override
    public StorableModelObject createModel() {
        return new Update();
    }
    
    @Override
    public void onItemClick(ListPageFragment page, StorableModelObject item, View view) {
        //open comments for this update
        Uri uri = Uri.withAppendedPath(UpdatesProvider.COMMENTS_URI, ((Update) item).getIdAsString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, page.getActivity(), NewsActivity.class);
        LotusUtils.startActivitySafely(view.getContext(), intent);
    }
    
    @Override
    public boolean onItemLongClick(final ListPageFragment page, StorableModelObject item, View view) {
        TextView anchor = (TextView) view.findViewById(R.id.itemContent);
        Update update = (Update) item;
        Person author = update.getAuthor();
        
        //fill out the popup-menu with options
        List<Object[]> actions = new ArrayList<Object[]>(2);
        
        //first action is always attempted to open author
        if (author != null) {
            actions.add(new Object[] { author.getName(), author.getUserId() } );
        }
        
        // Delete is offered only when the update has no transaction state and the active account's
        // user id equals the author's. Its tag is the page uri plus the update id.
        if (update.getTransactionStateAsLong() == 0L) {
        	Uri uri = page.getPageUri();
            
            String userId = AccountManager2.getActiveAccount().getUserId();
            if (author != null && userId.equals(author.getUserId())) {
                //delete the update
                Uri updateUri = Uri.withAppendedPath(uri, update.getIdAsString());
                String title = view.getResources().getString(R.string.delete);
                actions.add(new Object[] { title, updateUri });
            }
        }
        
        HtmlTextFormatter.ActionCallback callback = new HtmlTextFormatter.ActionCallback() {
            
            @Override
            public void onAction(Context context, String openText, Object tag) {
                // Dispatches on the tag type set above. Any non-Uri tag is cast to String, so
                // every other entry must carry a user id.
                if (tag instanceof Uri) {
                    EditService.startTransaction(context, DeleteUpdate.class, tag.toString());
                } else {
                    ProfileHelper.openProfile(context, (String) tag);
                }
            }
        };
        
        return HtmlTextFormatter.showPopupMenu(page.getActivity(), actions, callback, anchor);
    }
}
