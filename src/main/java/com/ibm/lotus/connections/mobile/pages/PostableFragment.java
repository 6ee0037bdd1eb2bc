/*
 * Base for edit screens that have one post action in the options menu; subclasses give the layout,
 * an optional title resource and onPostSelected. The post item's enabled state lives in
 * menuEnabled, which is kept across recreation through saved state, and setMenuEnabled redraws the
 * menu to apply it. setHtmlText loads HTML into an edit field and warns once if the raw text
 * contains HTML tags.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public abstract class PostableFragment extends ActionBarFragment implements ContentHost {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected boolean menuEnabled;
	protected ViewGroup contentView;
	private final String menuEnabledKey = "menuEnabled";
	/**
	 * Static, so the rich text warning appears at most once across all instances for the life of
	 * the process.
	 */
	protected static boolean htmlWarningShown;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// A new fragment starts with posting enabled; a recreated one keeps its saved value.
		if (savedInstanceState != null)
			menuEnabled = savedInstanceState.getBoolean(menuEnabledKey);
		else
			setMenuEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.save_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_post);
		// The title and enabled state are applied each time the menu is built, which
		// setMenuEnabled triggers through refreshOptionsMenu.
		menuItem.setTitle(getPostTitle());
		menuItem.setEnabled(menuEnabled);
	}

	protected int getPostTitle() {
		return R.string.post;
	}
	
	public void setMenuEnabled(boolean enabled) {
		menuEnabled = enabled;
		refreshOptionsMenu();
	}
	
	protected boolean isPostEnabled() {
		return false;
	}
	
	protected abstract void onPostSelected();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ok = false;
		
		if (item.getItemId() == R.id.menu_post) {
			// Only the post item is handled here; all other items go to the base class.
			onPostSelected();
			ok = true;
		}
		else 
			ok= super.onOptionsItemSelected(item);
		
		return ok;
	}

	@Override
	public int getContainerId() {
		return R.id.main_fragment_container;
	}
	
	@Override
	public void setActionsEnabled(boolean enabled) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and the root is kept in contentView for
		// subclasses.
		contentView = (ViewGroup)inflater.inflate(getLayoutResId(), null);
		return contentView;
	}
	
	protected abstract int getLayoutResId();
	
	@Override
	public String getTitle3() {
		int id = getTitleResId();
		// A resource id of 0 or below means no title, which gives an empty string.
		return id > 0 ? getString(id) : "";
	}
	
	protected int getTitleResId() {
		return 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(menuEnabledKey, menuEnabled);
		super.onSaveInstanceState(outState);
	}
	
	protected void setHtmlText(EditText editText, String text) {
		// The tag check runs on the raw string before it is converted for display.
		if (!htmlWarningShown && TextFormatUtils.containsHtmlTag(text)) {
			TextFormatUtils.showRichTextError(this);
			htmlWarningShown = true;
		}
		editText.setText(Html.fromHtml(text));
	}
}
