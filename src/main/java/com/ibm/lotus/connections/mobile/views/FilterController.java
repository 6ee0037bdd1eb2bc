/*
 * Wraps a list view with a filter bar: a header holding the search field and the active-filter
 * icons, and a footer holding filter, search and post buttons, laid over the list inside a new
 * FrameLayout. A FilterHost supplies the feature flags and filter options, and it receives the
 * query and filter list whenever either changes. On recreation, state comes back from the Bundle
 * written by saveState. On a fresh start, filters are loaded from ServerConfig under "filters" and
 * the host's getQuery value. Methods that touch header or footer need attachFilterBar to have run
 * first, and detachFilterBar puts the list back where it was.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.animation.MarginSlideAnimation;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class FilterController
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	private FilterHost host;
	private Fragment fragment;
	private ExtendedListView list;
	private ViewGroup header, footer;
	private EditText searchField;
	/**
	 * null means no search row is open. An empty string, left by submitting blank text, still
	 * keeps the row visible and the find button selected in setupSearch.
	 */
	private String query;
	/**
	 * Selected filter keys, matched against the tags of the header icons; replaced wholesale on
	 * restore and mutated in place by setFilters.
	 */
	private ArrayList<String> filters = new ArrayList<String>();
	/**
	 * Read by the scroll listener so that it does nothing once detachFilterBar has cleared it.
	 */
	private boolean attached;

	public FilterController(FilterHost host, Fragment fragment, Bundle savedState)
	{
		this.host = host;

		if (savedState != null)
		{
			query = savedState.getString("query");
			// The constructor's fragment parameter is used only for this lookup; this.fragment
			// stays unset until attachFilterBar.
			filters = savedState.getStringArrayList("filters");

			// Reconnects a FilterDialog that survived recreation to this new controller; the tag
			// matches the one used when the dialog is shown.
			Fragment fragmentByTag = fragment.getFragmentManager().findFragmentByTag(FilterDialog.class.getName());
			if (fragmentByTag instanceof FilterDialog)
			{
				((FilterDialog) fragmentByTag).setProvider(this);
			}
		}
		else
		{
			// host is already assigned here, which matters because loadSavedFilters reads
			// host.getQuery.
			String[] states = loadSavedFilters();
			if (states != null)
			{
				for (String state : states)
				{
					filters.add(state);
				}
			}
		}
	}

	public void saveState(Bundle out)
	{
		out.putString("query", query);
		out.putStringArrayList("filters", filters);
	}

	public void attachFilterBar(Fragment fragment, ExtendedListView list)
	{
		// Attaching the same fragment again does nothing; a different fragment first undoes any
		// earlier wrapping.
		if (this.fragment != fragment)
		{
			detachFilterBar();
			this.fragment = fragment;
			this.list = list;
			attached = true;

			// Swaps the list for a FrameLayout at the same index with the list's layout params.
			// The list, header and footer then overlap, with the header at the top and the footer
			// at the bottom.
			ViewGroup list_parent = (ViewGroup) list.getParent();
			int index = list_parent.indexOfChild((View) list);
			list_parent.removeViewAt(index);
			FrameLayout new_parent = new FrameLayout(fragment.getActivity())
			{
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
				{
					// Before each measure, pushes the list's own header down by the filter
					// header's height while that header is visible, or back to 0 when it is not.
					// For example, a visible 48px filter header gives the list header a topMargin
					// of 48.
					int headerHeight = 0;
					View header = FilterController.this.list.getHeader();
					if (header != null)
					{
						if (FilterController.this.header.getVisibility() == View.VISIBLE)
						{
							measureChildWithMargins(FilterController.this.header, widthMeasureSpec, 0, heightMeasureSpec,
									0);
							headerHeight = FilterController.this.header.getMeasuredHeight();
						}

						MarginLayoutParams hdrParams = (MarginLayoutParams) header.getLayoutParams();
						// Writing the params only on change avoids issuing a new layout request
						// from every measure pass.
						if (hdrParams != null && hdrParams.topMargin != headerHeight)
						{
							hdrParams.topMargin = headerHeight;
							header.setLayoutParams(hdrParams);
						}
					}

					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			};
			new_parent.setLayoutParams(list.getLayoutParams());
			new_parent.addView((View) list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			list_parent.addView(new_parent, index);

			LayoutInflater inflater = fragment.getLayoutInflater(null);
			header = (ViewGroup) inflater.inflate(R.layout.filter_header, null, false);
			new_parent.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

			footer = (ViewGroup) inflater.inflate(R.layout.filter_footer, null, false);
			new_parent.addView(footer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

			// Each setup hides its footer button when its flag is clear. They must run after
			// header, footer and this.fragment are set, since setupSearch reads fragment
			// resources.
			int flags = host.getFlags();
			setupFilterButton((flags & 2) != 0);
			setupPostButton((flags & 4) != 0);
			setupSearch((flags & 1) != 0);

			updateFilterVisibility();

			attachScrollListener(list);
		}
	}

	public void detachFilterBar()
	{
		if (fragment != null)
		{
			// Undoes the top margin that onMeasure pushed onto the list header.
			ViewGroup.MarginLayoutParams hdrParams = list.getHeader() == null ? null
					: (ViewGroup.MarginLayoutParams) list.getHeader().getLayoutParams();
			if (hdrParams != null)
			{
				hdrParams.topMargin = 0;
			}

			// Reverses the wrapping: the list goes back into the grandparent at the wrapper's
			// index, with the wrapper's params, which were copied from the list.
			ViewGroup list_parent = (ViewGroup) list.getParent();
			ViewGroup screen_parent = (ViewGroup) list_parent.getParent();

			list_parent.removeView((View) list);
			int index = screen_parent.indexOfChild(list_parent);
			screen_parent.removeViewAt(index);
			screen_parent.addView((View) list, index, list_parent.getLayoutParams());

			attached = false;
			header = footer = null;
			list = null;
			fragment = null;
		}
	}

	public Object[][] getFilterOptions()
	{
		return host.getFilterOptions();
	}
	
	public boolean isExtraFlagSet(){
		return (host.getFlags() & 8) != 0;
	}

	public ArrayList<String> getFilters()
	{
		return filters;
	}

	public void setFilters(ArrayList<String> newFilters)
	{
		// null clears the list. Either way, nothing is notified when the content is unchanged;
		// because the test is equal size plus containsAll, [a, b] against [b, a] counts as
		// unchanged. This does not persist anything; saveFilters does that.
		if (newFilters == null)
		{
			if (filters.size() == 0)
			{
				return;
			}
			filters.clear();
		}
		else
		{
			if (filters.size() == newFilters.size() && filters.containsAll(newFilters))
			{
				return;
			}
			filters.clear();
			filters.addAll(newFilters);
		}
		notifyFilterChanged();
		updateFilterVisibility();
	}

	public String[] loadSavedFilters()
	{
		ServerConfig config = ServerConfig.getCurrentInstance();
		String filterStr = config == null ? null : config.getStringPref("filters", host.getQuery(),
				null);
		// Filters persist as one string joined with "/", so [a, b] is stored as "a/b" and split
		// back into the same two keys.
		return filterStr == null ? null : TextUtils.split(filterStr, "/");
	}

	public void saveFilters(ArrayList<String> newFilters)
	{
		// Passing null stores null, which loadSavedFilters later reads back as no saved filters.
		if(ServerConfig.getCurrentInstance() != null)
		{
			ServerConfig.getCurrentInstance()
						.setStringPref("filters", host.getQuery(),
								newFilters == null ? null : TextUtils.join("/", newFilters));
		}
	}

	private void notifyFilterChanged()
	{
		// Footer buttons show as selected while any filter is set or the query is non-empty, then
		// the host receives the live filters list itself.
		footer.findViewById(R.id.filter).setSelected(filters.size() > 0);
		footer.findViewById(R.id.find).setSelected(!TextUtils.isEmpty(query));

		host.onFilterChanged(query, filters);
	}

	private void updateFilterVisibility()
	{
		if (header != null)
		{
			View filterShowing = header.findViewById(R.id.filter_showing);
			if (filters.size() == 0)
			{
				MarginSlideAnimation.slide(filterShowing, 2);
			}
			else
			{
				ViewGroup filterImageContainer = (ViewGroup) header.findViewById(R.id.filters);

				int i = filterImageContainer.getChildCount();
				while (i-- > 0)
				{
					View filterImage = filterImageContainer.getChildAt(i);
					String filterKey = (String) filterImage.getTag();
					// Untagged children are left alone; a tagged icon is shown only when its key
					// is among the selected filters.
					if (filterKey != null)
					{
						filterImage.setVisibility(filters.contains(filterKey) ? View.VISIBLE : View.GONE);
					}
				}
				MarginSlideAnimation.slide(filterShowing, 0);
			}
		}
	}

	private void setupFilterButton(boolean show)
	{
		View filter = footer.findViewById(R.id.filter);
		if(show)
		{
			filter.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					FilterDialog dialog = new FilterDialog();
					dialog.setProvider(FilterController.this);
					// The dialog tag is the class name that the constructor searches for to
					// reconnect a recreated dialog.
					dialog.show(fragment.getFragmentManager(),
							FilterDialog.class.getName());
					view.setBackgroundColor(view.getContext().getResources()
							.getColor(R.color.transparent_gray_1));
					FilterController.this
							.footer.findViewById(R.id.filter_footer_divider_right)
							.setBackgroundColor(view.getContext().getResources()
									.getColor(R.color.transparent_gray_1));
				}
			});
			filter.setSelected(filters.size() > 0);
			
			ViewGroup filterImageContainer = (ViewGroup) header.findViewById(R.id.filters);
			LayoutInflater inflater = LayoutInflater.from(header.getContext());
			Object[][] filterOptions = getFilterOptions();
			// Column 0 of each option row becomes the icon tag and filter key, and column 2 must
			// be an Integer image resource. Icons are inserted at index i, ahead of any children
			// the layout already holds.
			for (int i = 0; i < filterOptions.length; i++)
			{
				ImageView filterImage = (ImageView) inflater.inflate(R.layout.filter_image,
						filterImageContainer, false);
				filterImage.setTag(filterOptions[i][0]);
				filterImage.setImageResource((Integer) filterOptions[i][2]);
				filterImageContainer.addView(filterImage, i);
			}

			header.findViewById(R.id.clear_filters).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Clears both the live filters and the persisted ones.
					setFilters(null);
					saveFilters(null);
				}
			});
		}else {
			filter.setVisibility(View.GONE);
		}
	}

	private void setupPostButton(boolean show)
	{
		View post = footer.findViewById(R.id.post);
		if (show)
		{
			post.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					host.onPost(view.getContext());
				}
			});
		} else {
			post.setVisibility(View.GONE);
		}
	}

	private void setupSearch(boolean show)
	{
		View search = footer.findViewById(R.id.find);
		if(show)
		{
			searchField = (EditText) header.findViewById(R.id.search);
			searchField.setTypeface(TypefaceCache.getRegularTypeface(searchField.getContext()));
			searchField.setOnEditorActionListener(new EditText.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
				{
					// Either the keyboard's search action or an Enter key submits. The text, even
					// if empty, becomes the query and goes to the host.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
					{
						query = textView.getText().toString();
						notifyFilterChanged();

						searchField.clearFocus();
						ViewUtils.hideKeyboard(textView);
						setSearchActive(false);
						return true;
					}
					else
					{
						return false;
					}
				}
			});
			searchField.setText(query);

			Drawable close = fragment.getResources().getDrawable(R.drawable.clear_x);
			final Drawable search_stream = fragment.getResources().getDrawable(R.drawable.search_stream);

			close.setBounds(0, 0, close.getIntrinsicWidth(), close.getIntrinsicHeight());
			search_stream
					.setBounds(0, 0, search_stream.getIntrinsicWidth(), search_stream.getIntrinsicHeight());

			// The clear icon sits at the end slot only while the field has text; the TextWatcher
			// below keeps this in step.
			TextViewCompat.setCompoundDrawablesRelative(searchField, search_stream, null,
					searchField.getText().toString().equals("") ? null : close, null);
			searchField.setCompoundDrawablePadding(ViewUtils.dpToPx(searchField, 8.0F));

			searchField.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						setSearchActive(true);

						if (searchField.getCompoundDrawables()[2] != null)
						{
							// A tap counts as hitting the clear icon when x falls within the
							// icon's width of the right padding edge. For example, width 600,
							// right padding 16 and icon 48 give x > 536. Returning false lets the
							// EditText still handle the touch.
							if (event.getX() > searchField.getWidth()
									- searchField.getPaddingRight() - close.getIntrinsicWidth())
							{
								// Clearing the text leaves query unchanged and does not notify the
								// host; only submit or cancel does.
								searchField.setText("");
								TextViewCompat.setCompoundDrawablesRelative(searchField, search_stream, null, null, null);
							}
						}
					}
					return false;
				}
			});

			searchField.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					TextViewCompat.setCompoundDrawablesRelative(searchField, search_stream, null,
							searchField.getText().toString().equals("") ? null : close, null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			search.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					View filter_search = header.findViewById(R.id.filter_search);
					filter_search.setEnabled(true);
					MarginSlideAnimation.slide(filter_search, 0);
					searchField.requestFocus();
					InputMethodManager imm = (InputMethodManager) filter_search.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					setSearchActive(true);
				}
			});
			search.setSelected(query != null);

			View filter_search = header.findViewById(R.id.filter_search);
			// Restores the search row from query, so a recreated screen with an open search shows
			// it again.
			filter_search.setVisibility(query != null ? View.VISIBLE : View.GONE);
			filter_search.setEnabled(query != null);

			header.findViewById(R.id.cancel_search).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Cancel is the only path that resets query to null, closing the row and
					// notifying the host.
					query = null;
					((EditText) header.findViewById(R.id.search)).setText("");

					View filter_search = header.findViewById(R.id.filter_search);
					filter_search.setEnabled(false);
					MarginSlideAnimation.slide(filter_search, 2);
					ViewUtils.hideKeyboard(filter_search);
					setSearchActive(false);
					notifyFilterChanged();
				}
			});
		} else {
			search.setVisibility(View.GONE);
		}
	}

	private void attachScrollListener(ExtendedListView list)
	{
		list.setOnScrollListener(new ExtendedListView.ScrollListener()
		{
			// 0 while the bars are shown, 2 once they have been slid away
			private int scrollState = 0;
			// Holds the last first-visible position, starting at 3. Trace: at position 0 it
			// becomes 0, a move to 1 hides the bars, a move to 5 updates it to 5, and a move back
			// to 4 shows them again. Any downward step of an item hides the bars and any upward
			// step restores them.
			private int threshold = 3;

			@Override
			public void onScrollStateChanged(ExtendedListView view, int scrollType)
			{
			}

			@Override
			public void onScroll(ExtendedListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				if (attached)
				{
					if (scrollState == 0)
					{
						if (firstVisibleItem > threshold)
						{
							scrollState = 2;
							MarginSlideAnimation.slide(header.findViewById(R.id.filter_search), 2);
							MarginSlideAnimation.slide(header.findViewById(R.id.filter_showing), 2);
							MarginSlideAnimation.slide(footer, 3);
							ViewUtils.hideKeyboard((View) view);
							setSearchActive(false);
						}
						else
						{
							threshold = firstVisibleItem;
						}
					}
					else
					{
						if (firstVisibleItem < threshold)
						{
							scrollState = 0;
							View filter_search = header.findViewById(R.id.filter_search);
							// Only rows that had content come back: the search row when a query
							// exists and the filter row when filters are selected.
							if (query != null)
							{
								MarginSlideAnimation.slide(filter_search, 0);
							}
							if (filters.size() > 0)
							{
								MarginSlideAnimation.slide(header.findViewById(R.id.filter_showing), 0);
							}
							MarginSlideAnimation.slide(footer, 1);
						}
						else
						{
							threshold = firstVisibleItem;
						}
					}
				}
			}
		});
	}

	/**
	 * Active search highlights the find button and left divider and shows the cancel button and
	 * header divider; inactive restores the selector backgrounds and hides both.
	 */
	private void setSearchActive(boolean searchShown)
	{
		View finder = footer.findViewById(R.id.find);
		View leftDivider = footer.findViewById(R.id.filter_footer_divider_left);
		View cancelButton = header.findViewById(R.id.cancel_search);
		View divider = header.findViewById(R.id.filter_header_divider);
		Resources res = footer.getContext().getResources();
		if (searchShown)
		{
			finder.setBackgroundColor(res.getColor(R.color.transparent_gray_1));
			leftDivider.setBackgroundColor(res.getColor(R.color.transparent_gray_1));
			cancelButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		else
		{
			finder.setBackgroundResource(R.drawable.filter_footer_selector);
			leftDivider.setBackgroundResource(R.drawable.filter_divider);
			cancelButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	/**
	 * getQuery also serves as the preference key for persisted filters. getFilterOptions rows need
	 * a String at column 0 and an Integer resource id at column 2.
	 */
	public interface FilterHost
	{
		// Bit flags: 1 = search, 2 = filter, 4 = post, 8 = extra
		int getFlags();

		String getQuery();

		Object[][] getFilterOptions();

		/**
		 * The list passed is the controller's own filters list, so later setFilters calls change
		 * it in place.
		 */
		void onFilterChanged(String query, List<String> filters);

		void onPost(Context context);
	}
}
