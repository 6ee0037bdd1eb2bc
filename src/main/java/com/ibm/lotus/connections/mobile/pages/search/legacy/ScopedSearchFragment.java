/*
 * Search fragment whose results are split into scopes: a list of ScopeItem entries, with the
 * selected index stored in scope. The index is saved to and restored from the instance-state
 * bundle. On a fresh start in a right-to-left layout it moves to the last scope. Selecting a scope
 * stores the index, swaps the parent's scope, and asks the subclass to re-sync its selector.
 * Subclasses wire up their selector in initReceiver once the parent view exists. Intents passed in
 * are expected to end their data path with a scope index.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ScopeItem;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ScopedSearchFragment extends SearchFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Index into scopes of the selected scope. It also serves as the scope key and is what gets
	 * saved in the bundle.
	 */
	protected int scope;
	protected List<ScopeItem> scopes = new ArrayList<ScopeItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// A restored index takes priority over the right-to-left default below.
			scope = savedInstanceState.getInt("currentScope");
		} 
		boolean rtl = BidiHelper.getLayoutDirection(Locale.getDefault()) == 1;
		// Only a fresh start with more than one scope and index 0 moves to the last scope. For
		// example, three scopes start at index 2.
		if(rtl && savedInstanceState == null && scopes.size() > 1 && scope == 0) {
			scope = scopes.size() - 1;
		}
		// scopes must already be filled here, because getScopeAt indexes the list directly.
		setDefaultScope(getScopeAt(scope));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		initReceiver();

		return result;
	}

	@Override
	protected void showEmptyResults(ExtendedListView list, Intent intent) {
		// Both the empty and the loaded states set the list's empty message from the scope named
		// by the intent, using the current criteria.
		SearchSection scope = getScopeFromIntent(intent);
		setEmptyMessage(list, scope.getEmptyMessage(criteria));
	}

	@Override
	protected void showLoadedState(ExtendedListView list, Intent intent) {
		SearchSection scope = getScopeFromIntent(intent);
		setEmptyMessage(list, scope.getEmptyMessage(criteria));
	}

	protected SearchSection getScopeAt(int position) {
		return scopes.get(position).getSection();
	}

	protected SearchSection getScopeFromIntent(Intent intent) {
		// With no intent, the parent's current scope is used.
		if (intent == null)
			return super.getCurrentScope();

		// The last path segment must be a decimal scope index, so ".../2" picks scopes.get(2). A
		// non-numeric segment throws NumberFormatException.
		int position = Integer.parseInt(intent.getData().getLastPathSegment());
		return scopes.get(position).getSection();
	}

	@Override
	protected String getScopeKey() {
		// The key is the index as text, for example "1".
		return Integer.toString(scope);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentScope", scope);
	}

	/**
	 * Only stores the index. selectScope also swaps the parent's scope and updates the selector.
	 */
	protected void setScope(int index) {
		scope = index;
	}

	public int getCurrentScopeIndex() {
		return scope;
	}

	public void selectScope(int position) {
		// The index is stored before the swap, so getScopeKey and applyTextDirection already see
		// the new position.
		setScope(position);
		SearchSection scope = getScopeAt(position);
		super.replaceScope(scope);
		applyTextDirection();
	}
	
	/**
	 * Called from onCreateView after the parent view is built, to set up the scope selector.
	 */
	protected abstract void initReceiver();
	
	/**
	 * Called after each scope switch to bring the selector in line with the current index.
	 */
	protected abstract void applyTextDirection();

}
