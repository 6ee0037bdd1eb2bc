/*
 * Binds type-ahead and history results grouped by date. getDateHeaderRes places each result in a
 * bucket: today, last 7 days, last 30 days, a month of the current year, or 0. getYearHeaderText
 * adds the year for results from other years. A header row appears when the base allows it, the
 * source is not employee or profile, and the bucket differs from the previous row's. When hasDates
 * is false, every row falls in one "recent" group.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Calendar;
import java.util.Date;

public abstract class TypeAheadListAdapter extends SearchResultsAdapter
{
	@Override
	protected int getHeaderTextResId(StorableModelObject model, int position)
	{
		TypeAheadResult tr = (TypeAheadResult) model;
		return getDateHeaderRes(tr, position);
	}

	@Override
	protected boolean hasHeader(StorableModelObject model, int position)
	{
		TypeAheadResult tr = (TypeAheadResult) model;
		return isTypeAheadHeaderNeeded(tr, position);
	}

	@Override
	protected String getHeaderText(StorableModelObject model, int position)
	{
		TypeAheadResult tr = (TypeAheadResult) model;
		return getYearHeaderText(tr, position);
	}

	@Override
	protected void bindItem(View view, Context context, StorableModelObject model, int position)
	{
		final TypeAheadResult tr = (TypeAheadResult) model;
		bindTypeAheadResult(view, context, tr, position);
	}

	TypeAheadListAdapter(Context context, ModelProvider modelProvider)
	{
		super(context, modelProvider);
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.list_item_with_header;
	}

	/**
	 * When false, every row gets recent_all_caps, so the neighbour check never finds a bucket
	 * change.
	 */
	protected abstract boolean hasDates();

	protected int getDateHeaderRes(TypeAheadResult tr, int position)
	{
		if (!hasDates())
		{
			return R.string.recent_all_caps;
		}

		// Stays 0 for results with no date and for older dates from an earlier calendar year, so
		// all of these share one bucket.
		int header = 0;

		Date resultDate = tr.getDateAsDate();
		if (resultDate != null)
		{
			// Buckets are checked narrowest first. A result from 3 days ago lands in prev_7, one
			// from 20 days ago in prev_30, and one from 60 days ago in the current year gets its
			// month.
			if (DateUtils2.isSameDay(resultDate.getTime(), false))
			{
				header = R.string.history_header_today;
			}
			else if (DateUtils2.isWithinDays(7, resultDate))
			{
				header = R.string.history_header_prev_7;
			}
			else if (DateUtils2.isWithinDays(30, resultDate))
			{
				header = R.string.history_header_prev_30;
			}
			else
			{
				Calendar now = Calendar.getInstance();
				int currentYear = now.get(Calendar.YEAR);

				Calendar resultCal = Calendar.getInstance();
				resultCal.setTime(resultDate);
				// We want a month, so ensure it's from the current year
				if (currentYear == resultCal.get(Calendar.YEAR))
				{
					int resultMonth = resultCal.get(Calendar.MONTH);
					switch (resultMonth)
					{
						case Calendar.JANUARY:
							header = R.string.history_header_jan;
							break;
						case Calendar.FEBRUARY:
							header = R.string.history_header_feb;
							break;
						case Calendar.MARCH:
							header = R.string.history_header_mar;
							break;
						case Calendar.APRIL:
							header = R.string.history_header_apr;
							break;
						case Calendar.MAY:
							header = R.string.history_header_may;
							break;
						case Calendar.JUNE:
							header = R.string.history_header_jun;
							break;
						case Calendar.JULY:
							header = R.string.history_header_jul;
							break;
						case Calendar.AUGUST:
							header = R.string.history_header_aug;
							break;
						case Calendar.SEPTEMBER:
							header = R.string.history_header_sep;
							break;
						case Calendar.OCTOBER:
							header = R.string.history_header_oct;
							break;
						case Calendar.NOVEMBER:
							header = R.string.history_header_nov;
							break;
						case Calendar.DECEMBER:
							header = R.string.history_header_dec;
							break;
						default:
							// Any month value outside the twelve cases is logged and leaves the
							// header at 0.
							AppLogger.logFiner("Invalid month?");
							break;
					}
				}
			}
		}
		return header;
	}

	protected String getYearHeaderText(TypeAheadResult tr, int position)
	{
		// Null when there is no date or the date is in the current year; otherwise the year in
		// digits.
		String result = null;

		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		Calendar cal = Calendar.getInstance();
		if (tr.getDateAsDate() != null)
		{
			cal.setTime(tr.getDateAsDate());
			int year = cal.get(Calendar.YEAR);
			if (currentYear != year)
			{
				result = String.valueOf(year);
			}
		}

		return result;
	}

	protected boolean isTypeAheadHeaderNeeded(TypeAheadResult tr, int position)
	{
		boolean required = super.hasHeader(tr, position);
		if (required)
		{
			// Employee and profile results get no header
			if (tr.getSource().equalsIgnoreCase("employee")
					|| tr.getSource().equals(SearchUtils.SearchSource.PROFILE.getSourceName()))
			{
				required = false;
			}
			else if (position != 0)
			{

				Cursor cursor = getCursor();
				// Same rule as the search results adapter: a header appears only where the date
				// bucket differs from the previous row's.
				if (cursor.moveToPosition(position - 1))
				{
					@SuppressWarnings("unchecked")
					TypeAheadResult prev = (TypeAheadResult) readModel(cursor);
					int prevHdr = getDateHeaderRes(prev, position - 1);
					int currentHdr = getDateHeaderRes(tr, position);
					required = (prevHdr != currentHdr);
				}
			}
		}
		return required;
	}

	protected void bindTypeAheadResult(View view, Context context, TypeAheadResult tr, int position)
	{
		if (tr.getSource().equalsIgnoreCase("employee"))
		{
			// Employee results pass through prepareHistoryResult before the shared binding.
			tr = SearchUtils.prepareHistoryResult(tr);
		}

		SearchUtils.bindTypeAheadResult(context, tr, view);
	}
}
