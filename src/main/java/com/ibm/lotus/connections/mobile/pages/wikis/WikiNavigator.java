/*
 * Drives a list page as a browser over a wiki's page tree. The one-element uris array inherited
 * from CursorListConfig holds the children URI of the page being shown, built as baseUri plus a
 * page ID. pageStack records the path of page IDs from "@root", so goBack can return to the
 * parent. Tapping an item's arrow pushes that page and re-binds the host list to this config, and
 * tapping the item itself opens the page in a new activity. saveState and the Bundle constructor
 * carry baseUri and the stack across recreation.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;

/**
 * Simple wiki tree browser. Lists the child pages of the current page; the arrow
 * on an item shows that item's children, and clicking an item opens the page.
 */
public class WikiNavigator extends CursorListConfig implements OnClickListener {

    /**
     * Host list; it is re-bound to this config each time the shown page changes.
     */
    private ListPageFragment pageHost;
    private Uri baseUri;
    /**
     * Page IDs from the root down to the page being shown; goBack never removes the bottom entry.
     */
    private ArrayList<String> pageStack;

    public WikiNavigator(String wikiId, String wikiLabel, ListPageFragment pageHost) {
    	// One slot, filled by showPage with the current children URI.
    	super(new Uri[1]);
    	this.pageHost = pageHost;

    	baseUri = WikisProvider.getWikiTreeUri(wikiId, wikiLabel);

        pageStack = new ArrayList<String>(3);
        // Passes false so construction only sets the first URI, without calling back into the host
        // list.
        pushPage("@root", false);
    }

    public WikiNavigator(ListPageFragment pageHost, Bundle savedState) {
    	super(pageHost, savedState);
    	this.pageHost = pageHost;

    	// Expects the keys written by saveState; the stack restored here replaces the one built by
    	// the other constructor.
    	baseUri = (Uri)savedState.getParcelable("baseUri");
    	pageStack = savedState.getStringArrayList("pageStack");
    }

    @Override
    public void saveState(Bundle state) {
    	super.saveState(state);
    	state.putParcelable("baseUri", baseUri);
    	state.putStringArrayList("pageStack", pageStack);
    }

    private void pushPage(String pageId, boolean refresh) {
    	pageStack.add(pageId);
    	showPage(pageId, refresh);
    }

    private void showPage(String pageId, boolean refresh) {
    	// For example, pushing page "A" turns the query target into baseUri/A, replacing the
    	// previous page's URI in the single slot.
    	uris[0] = Uri.withAppendedPath(baseUri, pageId);
    	if (refresh) {
    	    // Setting the config again makes the host reload from the new URI; the host's actions
    	    // are also disabled.
    	    pageHost.setAdapterConfig(this);
    	    pageHost.setActionsEnabled(false);
    	}
    }

    public boolean goBack() {
    	boolean handled = false;
        int numPages = pageStack.size();
        // With only the root left, returns false so the caller can handle back itself. For
        // example, a stack [@root, A, B] of size 3 drops B, shows A at index 1 and returns true.
        if (numPages != 1) {
        	pageStack.remove(numPages - 1);
        	showPage(pageStack.get(numPages-2), true);
        	handled = true;
        }

        return handled;
    }

    @Override
    public String getSortOrder() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.arrow_button_list_item;
    }

	@Override
	public com.pelrara.android.common.model.StorableModelObject createModel() {
		return new WikiPage();
	}

	public String getWikiId() {
	    // Read from the "wiki" query parameter of the tree URI; null if that parameter is absent.
	    return baseUri.getQueryParameter("wiki");
	}

	@Override
    public void bindItemView(StorableModelObject model, View itemView) {
        WikiPage page = (WikiPage)model;

        TextView tview = (TextView)itemView.findViewById(R.id.itemTitle);
        tview.setText(page.getTitle().getText());

    	boolean hasChildren = false;
    	// The child count arrives as a string; null means no arrow, and a non-numeric value throws
    	// NumberFormatException.
    	String childCount = page.getChildrenAsString();
    	if (childCount != null) {
    	    hasChildren = (Integer.parseInt(childCount) > 0);
    	}

    	View arrow = itemView.findViewById(R.id.itemIndicator);
        arrow.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        arrow.setOnClickListener(hasChildren ? this : null);
        // Keeps the arrow from taking focus so the list row itself still receives item clicks.
        arrow.setFocusable(false);
        arrow.setFocusableInTouchMode(false);
        // onClick reads the page back from this tag to push it.
        arrow.setTag(page);
	}

	@Override
	public void onClick(View v) {
        // go to the child page on tree
    	WikiPage page = (WikiPage)v.getTag();
        pushPage(page.getId(), true);
    }

    @Override
    public void onItemClick(ListPageFragment list, StorableModelObject model, View v) {
        WikiPage page = (WikiPage)v.getTag();
        Intent intent = WikisProvider.createPageIntent(v.getContext(), page);
        v.getContext().startActivity(intent);
    }

}
