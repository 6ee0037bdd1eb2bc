/*
 * Pager adapter over a list of Question objects that asks the owning SurveyPagerFragment to build
 * each page view. Each page's view is also its key object: instantiateItem adds and returns it,
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.pages.surveys.model.Question;

import java.util.List;

class SurveyPagerAdapter extends PagerAdapter {
	final SurveyPagerFragment viewFactory;
	final List<Question > items;

	public SurveyPagerAdapter(SurveyPagerFragment viewFactory, List<Question > items) {
		this.viewFactory = viewFactory;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager never asks for an item.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		Question data = this.items.get(position);
		ViewGroup view = this.viewFactory.buildQuestionView(container, data);

		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
