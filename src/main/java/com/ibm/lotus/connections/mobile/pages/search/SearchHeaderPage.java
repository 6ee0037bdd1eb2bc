/*
 * Base list page that puts a header above the list. setupView inflates a header container, adds
 * the chiclet container when buildFavoriteItem is true, then adds subclass extras, and attaches
 * the whole header to the list. Chiclets are FilterChips carrying a tag, and selecting or
 * cancelling one removes it. When the last chip goes, the container is hidden and
 * onChicletsEmptied runs. If a field is null, the getters look the view up in the current
 * hierarchy.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.views.FilterChip;
import com.pelrara.android.common.ui.view.ChipFlowLayout;
import com.pelrara.android.common.ui.view.ContactChip;

public abstract class SearchHeaderPage extends BaseListFragment implements ContactChip.OnChipActionListener
{
	private ViewGroup headerContainer;
	private ChipFlowLayout chicletContainer;

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The header is inflated without a parent so it can be added as a list header. Chiclets go
		// in before the extras.
		headerContainer = (ViewGroup) inflater.inflate(R.layout.search_header_container, null);

		addChicletContainer(inflater, headerContainer, savedInstanceState);
		addHeaderExtras(inflater, headerContainer, savedInstanceState);

		listView.addHeaderView(headerContainer);
	}

	protected void addHeaderExtras(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

	}

	protected boolean buildFavoriteItem()
	{
		return false;
	}

	protected void addChicletContainer(LayoutInflater inflater, ViewGroup header, Bundle savedInstanceState)
	{
		if (buildFavoriteItem())
		{
			// Passing header as root attaches the chiclet layout to it.
			View v = inflater.inflate(R.layout.chiclet_container, header);
			chicletContainer = (ChipFlowLayout) v.findViewById(R.id.chiclet_container);
		}
	}

	protected ViewGroup getHeaderContainer()
	{
		if (headerContainer == null)
		{
			headerContainer = (ViewGroup) getView().findViewById(R.id.search_header_container);
		}
		return headerContainer;
	}

	protected ViewGroup getChicletContainer()
	{
		if (chicletContainer == null)
		{
			// Without a chiclet container in the header this returns null. clearChiclets checks
			// for that, but addChicletWithLabel and removeChiclet need the container present.
			chicletContainer = (ChipFlowLayout) getHeaderContainer().findViewById(R.id.chiclet_container);
		}
		return chicletContainer;
	}

	protected void addChiclet(String label, Object tag)
	{
		addChicletWithLabel(label, tag, null);
	}

	protected void addChicletWithLabel(String label, Object tag, String labelExtra)
	{
		final ContactChip chiclet;
		chiclet = new FilterChip(getContext(), label, labelExtra);
		chiclet.setTag(tag);
		chiclet.setOnViewClickListener(this);
		getChicletContainer().addView(chiclet);
		getChicletContainer().setVisibility(View.VISIBLE);

		// The container's parent must be a NestedScrollView. Scrolling is posted so it runs after
		// the new chip is laid out, which keeps the newest chip in view.
		final NestedScrollView scrollView = (NestedScrollView) getChicletContainer().getParent();
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	protected synchronized void removeChiclet(ContactChip chiclet)
	{
		getChicletContainer().removeView(chiclet);
		// The container is hidden and the hook fires only when the count reaches zero.
		if (getChicletContainer().getChildCount() == 0)
		{
			getChicletContainer().setVisibility(View.GONE);
			onChicletsEmptied();
		}
	}

	protected void onChicletsEmptied()
	{

	}

	/**
	 * Unlike removeChiclet, this never calls onChicletsEmptied.
	 */
	protected void clearChiclets() {
		if (getChicletContainer() != null) {
			getChicletContainer().removeAllViews();
			getChicletContainer().setVisibility(View.GONE);
		}
	}

	@Override
	public void onChipSelected(ContactChip chip)
	{
		handleChicletRemoval(chip);
	}

	@Override
	public void onChipCancelled(ContactChip chip)
	{
		handleChicletRemoval(chip);
	}

	/**
	 * Selecting and cancelling a chip both end here, so subclasses can override this one method to
	 * react to either.
	 */
	protected void handleChicletRemoval(ContactChip chip)
	{
		removeChiclet(chip);
	}
}
