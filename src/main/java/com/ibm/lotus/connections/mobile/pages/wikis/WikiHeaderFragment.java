/*
 * Shows one wiki as a header view inside an entry page. showWikiById builds the entry URI from the
 * wiki ID, and setEntryUri stores that URI in the fragment arguments together with the current
 * layoutId, so setLayoutId only takes effect if it is called before either of them. The base entry
 * page loads the wiki through createModel and getPageUri. createContentView inflates the chosen
 * layout and keeps it in container, and onEntryChanged then fills that view either through
 * WikiListFragment.bindWikiView or by setting just the title text.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.pelrara.android.common.model.StorableModelObject;

public class WikiHeaderFragment extends EntryPageFragment {

    /**
     * Default layout; it is read only when setEntryUri copies it into the arguments, and later
     * calls to setLayoutId do not change arguments that are already set.
     */
    private int layoutId = R.layout.list_item_simple;
    /**
     * Root view inflated in createContentView; onEntryChanged binds into it, so it must not run
     * before createContentView.
     */
    private ViewGroup container;

    public void showWikiById(String wikiId) {
    	Uri entryUri = Uri.withAppendedPath(WikisProvider.WIKI_URI, wikiId);
    	setEntryUri(entryUri);
    }

    public void setEntryUri(Uri entryUri) {
        Bundle args = new Bundle();
        args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
        args.putInt("LAYOUT_ID", layoutId);
        setArguments(args);
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.wikis);
    }

	@Override
	public int getContainerId() {
        return R.id.wikis_wiki_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject entry) {
		// Any layout other than these two leaves the view unchanged.
		if (getLayoutId() == R.layout.list_item_simple) {
		    WikiListFragment.bindWikiView((Wiki)entry, container);
		} else if (getLayoutId() == R.layout.community_title) {
		    TextView titleView = (TextView) container.findViewById(R.id.itemTitle);
		    titleView.setText(((Wiki)entry).getTitle().getText());
		}
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
	    // Inflated with a null root, so the container argument plays no part in the inflated
	    // view's layout parameters.
	    this.container = (ViewGroup)inflater.inflate(getLayoutId(), null);
		return this.container;
	}

	@Override
	protected StorableModelObject createModel() {
		return new Wiki();
	}

    @Override
    public Uri getPageUri() {
        Bundle args = getArguments();
        return (Uri)args.getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
    }

    public void setLayoutId(int layoutId) {
    	this.layoutId = layoutId;
    }

    public int getLayoutId() {
    	// A missing key reads as 0, which maps back to the default list layout.
    	int layout = getArguments().getInt("LAYOUT_ID");
    	if (layout == 0) {
    	    layout = R.layout.list_item_simple;
    	}
    	return layout;
    }
}
