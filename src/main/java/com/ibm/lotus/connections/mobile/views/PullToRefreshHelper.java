/*
 * Wraps an ExtendedListView so that its first and last rows can start a refresh, and adds an
 * empty-state view and a bottom spacer as list footers. A ListEventRelay is set as the list's
 * selection, click, long-click and scroll listener and as the adapter's data observer. It handles
 * what the refresh logic needs and forwards the other events to the callbacks set through the
 * setters. Touch moves in handleTouch, scrolling in onScrolled and selections all drive one shared
 * state machine, held in mode, through the RefreshHeader stored in activeRefresher. A refresh ends
 * when the timestamp provider returns a non-zero value or when onRefreshFinished is called, and
 * the refresher then collapses through repeated Handler posts. setAdapter must run before any
 * refresh, because it creates the refreshers, the footers, the handler and the flip animation.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.resources.PullToRefreshStyleables;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;

/**
 * Adds pull-to-refresh header and footer, an empty view and a bottom spacer
 * to an ExtendedListView.
 */
public class PullToRefreshHelper implements Interpolator
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$

	// pull to refresh stages
	private static final int NONE = 0;
	/**
	 * PULL means the refresher is being dragged but is shorter than its full height. CHANGE means
	 * it has reached full height, so releasing starts a refresh.
	 */
	private static final int PULL = 1;
	private static final int CHANGE = 2;
	/**
	 * AUTOPULL, HOLDING and TAP are set by beginHold, beginCollapse and onItemSelected. While the
	 * mode is one of these, the run loop or a click moves the state on, not touch.
	 */
	private static final int AUTOPULL = 3;
	private static final int REFRESHING = 4;
	private static final int HOLDING = 5;
	private static final int TAP = 6;

	/**
	 * The list is kept so its header and footer counts, positions and context can be read on every
	 * event.
	 */
	private ExtendedListView			listView;
	private int							touchSlop;
	private RefreshHeader				headerRefresher;
	private RefreshHeader				footerRefresher;
	/**
	 * Refresher the current stage applies to. It is null whenever mode returns to NONE through
	 * reset or the collapse loop.
	 */
	private RefreshHeader				activeRefresher;
	private ListAdapter					adapter;
	private Handler						handler;
	private RotateAnimation				flipAnimation;
	private View						emptyView;
	private ViewGroup					emptyContainer;
	private View						footerSpacer;
	private ListEventRelay				relay;

	private boolean						scrollLocked;
	private boolean						emptyShown;
	/**
	 * -1 means no ACTION_DOWN was seen, so the first ACTION_MOVE takes its own y as the start.
	 */
	private float						touchStartY			= -1f;
	/**
	 * -1 until showHeader or showFooter sets NONE. Because the check is mode > NONE, setAdapter
	 * does not reset a refresher in this starting state.
	 */
	private int							mode				= -1;
	/**
	 * The -1 start makes the first checkFooterRefresh always see a changed item count.
	 */
	private int							lastItemCount		= -1;
	/**
	 * The lastVisibleEnd and firstVisible fields hold the previous scroll position, so onScrolled
	 * only reacts when the list reaches the top or bottom, not on every scroll event while it
	 * stays there.
	 */
	private int							lastVisibleEnd		= 0;
	private int							firstVisible		= 0;
	/**
	 * These initial values apply only when attrs is null. When attrs is given, each flag missing
	 * from it takes the default passed to getBoolean in the constructor, so headerPullEnabled
	 * defaults to false in that case.
	 */
	private boolean						emptyViewEnabled	= true;
	private boolean						headerPullEnabled	= true;
	private boolean						footerPullEnabled	= true;
	private boolean						spacerEnabled		= true;
	private boolean						headerEnabled;
	private boolean						footerEnabled;
	private boolean						headerAutoRefresh;
	private boolean						footerAutoRefresh;

	private ExtendedListView.RefreshIdProvider			timestampProvider;
	private AdapterView.OnItemSelectedListener		itemSelectedListener;
	private ExtendedListView.ItemClickListener	itemClickCallback;
	private ExtendedListView.ItemLongClickListener	itemLongClickCallback;
	private ExtendedListView.ScrollListener		scrollCallback;


	/**
	 * The styleable indices 0 to 7 are read in order into the eight refresh flags, before attach
	 * wires up the list.
	 */
	public PullToRefreshHelper(ExtendedListView listView, AttributeSet attrs)
	{
		if (attrs != null)
		{
			final TypedArray a = listView.getContext().obtainStyledAttributes(attrs,
					PullToRefreshStyleables.PullToRefreshView);
			if (a != null)
			{
				headerEnabled = a.getBoolean(0, false);
				footerEnabled = a.getBoolean(1, false);
				headerAutoRefresh = a.getBoolean(2, true);
				footerAutoRefresh = a.getBoolean(3, false);
				headerPullEnabled = a.getBoolean(4, false);
				footerPullEnabled = a.getBoolean(5, true);
				spacerEnabled = a.getBoolean(6, true);
				emptyViewEnabled = a.getBoolean(7, true);
				a.recycle();
			}
		}
		attach(listView);
	}

	private void attach(ExtendedListView listView)
	{
		this.listView = listView;
		Context ctx = listView.getContext();

		relay = new ListEventRelay();
		// The relay takes every list callback, so user listeners must be passed through the
		// setItem and setScroll setters, not set on the list directly.
		listView.setOnItemSelectedListener(relay);
		listView.setOnItemClickListener(relay);
		listView.setOnItemLongClickListener(relay);
		listView.setOnScrollListener(relay);

		touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
		listView.setSmoothScrollbarEnabled(true);
		// A blank first header means getHeaderViewsCount is at least 1 before the refresh header
		// is added. handleTouch relies on this in its top-of-list checks.
		listView.addHeaderView(new View(ctx));
	}

	public void setHeaderPullEnabled(boolean enabled)
	{
		headerPullEnabled = enabled;
	}

	public void setFooterPullEnabled(boolean enabled)
	{
		footerPullEnabled = enabled;
	}

	public void setHeaderEnabled(boolean enabled)
	{
		headerEnabled = enabled;
	}

	public void setFooterEnabled(boolean enabled)
	{
		footerEnabled = enabled;
	}

	public void setEmptyViewEnabled(boolean enabled)
	{
		emptyViewEnabled = enabled;
	}

	public void setSpacerEnabled(boolean enabled)
	{
		spacerEnabled = enabled;
	}

	public void setItemClickCallback(ExtendedListView.ItemClickListener listener)
	{
		itemClickCallback = listener;
	}

	public void setItemLongClickCallback(ExtendedListView.ItemLongClickListener listener)
	{
		itemLongClickCallback = listener;
	}

	public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		itemSelectedListener = listener;
	}

	public void setScrollCallback(ExtendedListView.ScrollListener listener)
	{
		scrollCallback = listener;
	}

	public void showHeader()
	{
		mode = NONE;
		// The refresh header is added only once, so repeated setAdapter calls do not stack refresh
		// headers.
		if (headerRefresher == null)
		{
			headerRefresher = new RefreshHeader();
			listView.addHeaderView(headerRefresher.view);
		}
	}

	public void showFooter()
	{
		mode = NONE;
		if (footerRefresher == null)
		{
			footerRefresher = new RefreshHeader();
			// The footer is added as not selectable, so it is not offered as a selectable item.
			listView.addFooterView(footerRefresher.view, null, false);
		}
	}

	private void addEmptyContainer()
	{
		// The container is added as a footer only once. An empty view passed earlier through
		// setEmptyView is reused instead of inflating list_empty.
		if (emptyViewEnabled && emptyContainer == null)
		{
			Context ctx = listView.getContext();
			emptyContainer = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.list_empty_container, null);
			listView.addFooterView(emptyContainer, null, false);
			if (emptyView == null)
			{
				emptyView = LayoutInflater.from(ctx).inflate(R.layout.list_empty, emptyContainer, false);
			}
			setEmptyView(emptyView);
		}
	}

	private void addSpacer()
	{
		if (spacerEnabled && footerSpacer == null)
		{
			Context ctx = listView.getContext();
			footerSpacer = new View(ctx);
			// The 72dp spacer sits inside a FrameLayout, so setEmptyVisibility can hide the spacer
			// without removing the footer row.
			footerSpacer.setMinimumHeight(ViewUtils.dpToPx(ctx, 72));
			FrameLayout spacerContainer = new FrameLayout(ctx);
			spacerContainer.addView(footerSpacer, FrameLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.addFooterView(spacerContainer, null, false);
		}
	}

	public View getEmptyView()
	{
		return emptyView;
	}

	public void setEmptyView(View v)
	{
		emptyView = v;
		if (emptyContainer != null)
		{
			emptyContainer.removeAllViews();
			emptyContainer.addView(v, AdapterView.LayoutParams.MATCH_PARENT, AdapterView.LayoutParams.WRAP_CONTENT);
		}
		// A new empty view starts as not showing an empty state, so startRefresh may hide it
		// again.
		emptyShown = false;
	}

	/**
	 * Unless the current empty view has the R.id.emptyContainer id, a fresh list_empty layout
	 * replaces it first. If all three ids are 0, the plain empty text is shown and emptyShown
	 * stays false. Otherwise the icon screen is shown, and a text id of 0 clears that line.
	 */
	void showEmptyState(int emptyIconResId, int emptyTextResId, int emptyTextLongResId)
	{
		if (emptyView == null || emptyView.getId() != R.id.emptyContainer)
		{
			setEmptyView(LayoutInflater.from(listView.getContext()).inflate(R.layout.list_empty, emptyContainer, false));
		}

		Context ctx = listView.getContext();
		ViewGroup vg = (ViewGroup) emptyView;
		if (emptyIconResId == 0 && emptyTextResId == 0 && emptyTextLongResId == 0)
		{
			vg.findViewById(R.id.emptyScreen).setVisibility(View.GONE);
			vg.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			emptyShown = false;
		}
		else
		{
			vg.findViewById(android.R.id.empty).setVisibility(View.GONE);
			vg.findViewById(R.id.emptyScreen).setVisibility(View.VISIBLE);
			((ImageView) vg.findViewById(R.id.itemIcon)).setImageResource(emptyIconResId);
			((TextView) vg.findViewById(R.id.itemTitle)).setText(emptyTextResId == 0 ? null : ctx
					.getString(emptyTextResId));
			((TextView) vg.findViewById(R.id.itemSubtitle)).setText(emptyTextLongResId == 0 ? null : ctx
					.getString(emptyTextLongResId));
			// emptyShown keeps startRefresh from hiding this screen while a refresh runs.
			emptyShown = true;
		}
	}

	/**
	 * emptyView must already exist. The content and the progress indicator swap visibility, so
	 * exactly one of them is shown.
	 */
	void setEmptyLoading(boolean loading)
	{
		emptyView.findViewById(R.id.emptyContent).setVisibility(loading ? View.GONE : View.VISIBLE);
		emptyView.findViewById(R.id.emptyProgress).setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter)
	{
		// Any stage above NONE is cut short, which clears pending collapse runs and zeroes the
		// refresher height before the adapter changes.
		if (mode > NONE)
		{
			activeRefresher.reset();
		}
		// The call order fixes the footer order: empty container, then refresh footer, then
		// spacer. checkFooterRefresh and isLastVisible depend on this through getFooterViewsCount.
		showHeader();
		addEmptyContainer();
		showFooter();
		addSpacer();

		// The handler and animation are created on the first setAdapter only. Hold and collapse
		// post to this handler, so they need setAdapter to have run.
		if (handler == null)
		{
			handler = new Handler();

			flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			// This helper is the interpolator, so the same 0 to -180 rotation plays backwards when
			// the mode is PULL and turns the arrow back.
			flipAnimation.setInterpolator(this);
			flipAnimation.setDuration(250);
			flipAnimation.setFillAfter(true);
		}
		if (this.adapter != null)
		{
			// The relay is taken off the old adapter so its changes no longer update the empty
			// view.
			this.adapter.unregisterDataSetObserver(relay);
		}
		this.adapter = adapter;
		setEmptyVisibility(adapter != null && adapter.isEmpty() ? View.VISIBLE : View.GONE);
		if (adapter != null)
		{
			adapter.registerDataSetObserver(relay);
		}
	}

	/**
	 * updateForPull sets the mode before starting the flip. Going to CHANGE plays the rotation
	 * forward and going back to PULL plays it reversed, 1 - input.
	 */
	@Override
	public float getInterpolation(float input)
	{
		if (mode == PULL)
		{
			return (1f - input);
		}
		else
		{
			return input;
		}
	}

	/**
	 * With no provider, the current time is non-zero, so startRefresh finishes at once. A provider
	 * returning 0 leaves the refresh running until onRefreshFinished.
	 */
	protected long headerTimestamp(Object o)
	{
		return timestampProvider == null ? System.currentTimeMillis() : timestampProvider.getFirstItemId(listView, o);
	}

	protected long footerTimestamp(Object o)
	{
		return timestampProvider == null ? System.currentTimeMillis() : timestampProvider.getLastItemId(listView, o);
	}

	public void setTimestampProvider(ExtendedListView.RefreshIdProvider provider)
	{
		timestampProvider = provider;
	}

	/**
	 * Outside REFRESHING, nothing is finishing, so a footer check is posted instead in case the
	 * new data leaves the last row visible.
	 */
	public void onRefreshFinished(final long timestamp)
	{
		if (mode == REFRESHING)
		{
			activeRefresher.finishRefresh(timestamp);
		}
		else if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					checkFooterRefresh();
				}
			});
		}
	}

	public void setScrollLocked(boolean locked)
	{
		scrollLocked = locked;
	}

	/**
	 * The scroll lock is set while the scroll state is idle, so this acts only during an active
	 * scroll. When both the header and footer conditions hold, the footer wins because it is
	 * assigned last.
	 */
	public void onScrolled(int firstVisibleItem, int visibleCount, int totalCount)
	{
		int lastVisibleEnd = firstVisibleItem + visibleCount;
		if (adapter != null && mode == NONE && !scrollLocked)
		{
			if (headerEnabled && !headerAutoRefresh && firstVisibleItem == 0 && this.firstVisible != 0)
			{
				activeRefresher = headerRefresher;
			}
			// lastVisibleEnd is an exclusive end. For example, first 18 and visible 7 give 25,
			// which isLastVisible compares with totalCount.
			if (footerEnabled && !footerAutoRefresh && this.lastVisibleEnd != lastVisibleEnd
					&& isLastVisible(lastVisibleEnd, totalCount))
			{
				activeRefresher = footerRefresher;
			}

			if (activeRefresher != null)
			{
				activeRefresher.expand();
				activeRefresher.startRefresh(null);
			}

			this.firstVisible = firstVisibleItem;
			this.lastVisibleEnd = lastVisibleEnd;
		}
	}

	/**
	 * Pull gestures are tracked only for refreshers with auto refresh and only in modes up to
	 * CHANGE. The method returns true only when a move is taken as a pull, and ACTION_UP is
	 * rewritten to ACTION_CANCEL so the list does not treat the release as a click.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		if (adapter != null && mode <= CHANGE
				&& ((headerEnabled && headerAutoRefresh) || (footerEnabled && footerAutoRefresh)))
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchStartY = event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				float y = event.getY();
				if (touchStartY == -1f)
				{
					touchStartY = y;
				}

				// A positive yDiff means the finger moved down, which is a header pull. A negative
				// yDiff is a footer pull.
				int yDiff = (int) (y - touchStartY);

				boolean atTop = headerEnabled && headerAutoRefresh && yDiff > 0
						&& listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount();
				// With 25 rows of which 3 are footers, the bottom counts as reached once the last
				// visible position is 21 or more.
				boolean atBottom = footerEnabled
						&& footerAutoRefresh
						&& yDiff < 0
						&& listView.getLastVisiblePosition() >= listView.getCount() - listView.getFooterViewsCount()
								- 1;

				int minDistance = Math.abs(yDiff) - touchSlop;
				if (atTop || atBottom)
				{
					if (minDistance > 0)
					{
						// Only the distance past touchSlop counts, damped by 1.75. For example,
						// yDiff 100 with slop 16 gives 84 / 1.75, so a 48 px header.
						int yMove = (int) (minDistance / 1.75);
						if (atTop)
						{
							// While the finger is still above the header's top edge, the start
							// point follows it, so the pull distance only counts from the header
							// down.
							if (listView.getHeaderViewsCount() > 0 && y < headerRefresher.view.getTop())
							{
								touchStartY = y;
								return true;
							}
							activeRefresher = headerRefresher;
							activeRefresher.updateForPull(yMove);
							listView.smoothScrollToPosition(0);
						}
						else
						{
							activeRefresher = footerRefresher;
							activeRefresher.updateForPull(yMove);
							if (footerRefresher.view != null
									&& footerRefresher.view.getBottom() >= listView.getHeight())
							{
								listView.smoothScrollToPosition(listView.getCount());
							}
						}
					}
					// Once at an edge, every move is consumed even below the slop, so the list
					// does not scroll while a pull is forming.
					return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				touchStartY = -1f;

				if (activeRefresher != null)
				{
					// A release in CHANGE means the pull passed full height, so the refresher
					// holds and refreshes. Any shorter release collapses it.
					if (mode == CHANGE)
					{
						activeRefresher.beginHold();
					}
					else
					{
						activeRefresher.beginCollapse();
					}
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if (activeRefresher != null)
				{
					activeRefresher.beginCollapse();
				}
			}
		}
		return false;
	}

	private TextView getEmptyTextView()
	{
		return emptyView != null ? (TextView) emptyView.findViewById(android.R.id.empty) : null;
	}

	public void setEmptyText(int resId)
	{
		TextView t = getEmptyTextView();
		if (t != null)
		{
			t.setText(resId);
		}
	}

	public void setEmptyText(String text)
	{
		TextView t = getEmptyTextView();
		if (t != null)
		{
			t.setText(text);
		}
	}

	private void setEmptyVisibility(int visibility)
	{
		if (emptyView != null)
		{
			emptyView.setVisibility(visibility);
		}
		if (footerSpacer != null)
		{
			// The spacer follows the adapter, not the visibility argument. It shows only when
			// there are items.
			footerSpacer.setVisibility(adapter == null || adapter.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	public ViewGroup getHeaderContainer()
	{
		// headerRefresher exists only after showHeader or setAdapter, and footerRefresher likewise
		// after showFooter.
		return headerRefresher.container;
	}

	public ViewGroup getFooterContainer()
	{
		return footerRefresher.container;
	}

	/**
	 * Each instance is one collapsible pull_to_refresh row. As a Runnable it is the animation step
	 * that beginHold and beginCollapse post to the handler.
	 */
	private class RefreshHeader implements Runnable
	{
		private LinearLayout	view;
		private int				height;
		private ViewGroup		container;
		private TextView		textView;
		private ImageView		arrowImage;
		private TextView		updatedText;
		private ProgressBar		progressBar;

		private RefreshHeader()
		{
			view = (LinearLayout) LayoutInflater.from(listView.getContext()).inflate(R.layout.pull_to_refresh, null);
			// Measuring with 0 specs, which is unspecified, gives the layout's natural height.
			// That height is both the pull threshold and the open size before the container
			// collapses to 0.
			view.measure(0, 0);
			height = view.getMeasuredHeight();
			container = (ViewGroup) view.findViewById(R.id.pull_to_refresh_container);
			textView = (TextView) view.findViewById(R.id.pull_to_refresh_text);
			arrowImage = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
			updatedText = (TextView) view.findViewById(R.id.pull_to_refresh_updated);
			progressBar = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);

			setContainerHeight(0);
		}

		private boolean isPullEnabled()
		{
			// When pull is disabled for this refresher, it shrinks to 0 while refreshing and does
			// not rest open.
			return (this == headerRefresher && headerPullEnabled) || (this == footerRefresher && footerPullEnabled);
		}

		private void expand()
		{
			updateForPull(height);
		}

		/**
		 * boundsTop is the wanted container height. From NONE the mode becomes PULL. In PULL,
		 * reaching full height turns it to CHANGE and dropping to 0 resets to NONE, and in CHANGE
		 * going below full height returns to PULL. The height is applied in every mode.
		 */
		private void updateForPull(int boundsTop)
		{
			if (mode == NONE)
			{
				mode = PULL;
				arrowImage
						.setImageResource(this == footerRefresher ? R.drawable.p2r_arrow_up : R.drawable.p2r_arrow_down);
				arrowImage.setVisibility(View.VISIBLE);
				textView.setText(R.string.pull_to_refresh_pull);
			}
			else if (mode == TAP)
			{
				textView.setText(R.string.pull_to_refresh_tap);
			}
			else if (mode == PULL)
			{
				if (boundsTop >= height)
				{
					mode = CHANGE;
					textView.setText(R.string.pull_to_refresh_release);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
				}
				else if (boundsTop == 0)
				{
					mode = NONE;
					activeRefresher = null;
				}
			}
			else if (mode == CHANGE)
			{
				if (boundsTop < height)
				{
					mode = PULL;
					textView.setText(R.string.pull_to_refresh_pull);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
				}
			}

			setContainerHeight(boundsTop);
		}

		private void setContainerHeight(int bottom)
		{
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			lp.height = bottom;
			container.setLayoutParams(lp);

			listView.invalidate();
		}

		private void beginHold()
		{
			mode = PullToRefreshHelper.AUTOPULL;
			// AUTOPULL shrinks the container to its rest height through run and then starts the
			// refresh.
			handler.postDelayed(this, 10);
		}

		private void beginCollapse()
		{
			// HOLDING shrinks the container to 0 through run and then returns to NONE.
			mode = PullToRefreshHelper.HOLDING;
			arrowImage.clearAnimation();
			handler.postDelayed(this, 10);
		}

		private void reset()
		{
			if (handler != null)
			{
				// Pending animation steps are dropped so a queued run cannot change the height or
				// mode after the reset.
				handler.removeCallbacks(this);
			}
			mode = NONE;
			arrowImage.clearAnimation();
			progressBar.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			lp.height = 0;
			container.setLayoutParams(lp);
			activeRefresher = null;
		}

		/**
		 * sender is passed to the timestamp provider. Every shown call passes null.
		 */
		private void startRefresh(Object sender)
		{
			mode = REFRESHING;
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.loading);
			updatedText.setVisibility(View.GONE);
			// The empty view is hidden during the refresh unless showEmptyState put up a real
			// empty screen.
			if (!emptyShown)
			{
				setEmptyVisibility(View.GONE);
			}
			if (!isPullEnabled())
			{
				setContainerHeight(0);
			}

			long result;
			if (this == footerRefresher)
			{
				result = footerTimestamp(sender);
			}
			else
			{
				result = headerTimestamp(sender);
			}

			if (result != 0)
			{
				finishRefresh(result);
			}
		}

		private void finishRefresh(long timestamp)
		{
			arrowImage.clearAnimation();
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pull_to_refresh_complete);

			if (adapter == null || adapter.isEmpty())
			{
				setEmptyVisibility(View.VISIBLE);
			}
			// A 0 timestamp leaves the updated line hidden, as startRefresh set it.
			if (timestamp != 0)
			{
				String txt = listView.getResources().getString(
						R.string.pull_to_refresh_updated,
						TextFormatUtils.formatRelativeDate(listView.getContext(), timestamp));
				updatedText.setText(txt);
				updatedText.setVisibility(View.VISIBLE);
			}

			beginCollapse();
		}

		@Override
		public void run()
		{
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			// Each tick removes 20% of the full height. For example, with height 100 a held header
			// of 100 goes 80, 60, 40, 20, 0, ticking every 20 ms after the first 10 ms post.
			lp.height -= (int) (.2 * height);

			int restIndex = isPullEnabled() ? height : 0;
			if (mode == HOLDING && lp.height <= 0)
			{
				lp.height = 0;

				activeRefresher = null;
				mode = NONE;

				// After collapsing, the footer is rechecked because the new rows may still leave
				// the list's end in view.
				checkFooterRefresh();
			}
			else if (mode == AUTOPULL && lp.height <= restIndex)
			{
				lp.height = restIndex;
				startRefresh(null);
			}
			else
			{
				// Any other case keeps the loop running until the height passes its target.
				handler.postDelayed(this, 20);
			}
			container.setLayoutParams(lp);
		}
	}

	/**
	 * itemCount leaves out header and footer rows. The refresh fires only when that count changed
	 * since the last check. Because lastItemCount is always updated, a load that adds no rows does
	 * not start again when its collapse calls this.
	 */
	public void checkFooterRefresh()
	{
		int headerFooterCount = listView.getFooterViewsCount() + listView.getHeaderViewsCount();
		int itemCount = listView.getCount() - headerFooterCount;

		if (mode == NONE && footerEnabled && adapter != null && ((View) listView).getScrollY() == 0
				&& lastItemCount != itemCount
				&& isLastVisible(listView.getLastVisiblePosition(), listView.getCount()))
		{
			activeRefresher = footerRefresher;
			activeRefresher.expand();
			activeRefresher.startRefresh(null);
		}
		lastItemCount = itemCount;
	}

	/**
	 * spanCount lets a grid count its whole last row. For example, a count of 25 with 3 footers
	 * and span 2 needs a position of 20 or more.
	 */
	public boolean isLastVisible(int lastVisible, int itemCount)
	{
		return lastVisible >= ((itemCount - listView.getFooterViewsCount() - listView.getSpanCount()));
	}

	private class ListEventRelay extends DataSetObserver implements AdapterView.OnItemSelectedListener,
			ExtendedListView.ItemClickListener, ExtendedListView.ItemLongClickListener,
			ExtendedListView.ScrollListener
	{
		@Override
		public void onChanged()
		{
			// The adapter was not null when the observer was registered on it, so its emptiness
			// sets the empty view and spacer.
			super.onChanged();
			setEmptyVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public boolean onItemLongClick(ExtendedListView parent, View view, int position, long id)
		{
			// Long presses are consumed during any refresh stage, so item actions cannot start
			// mid-refresh.
			if (mode != NONE)
			{
				return true;
			}
			if (itemLongClickCallback != null)
			{
				return itemLongClickCallback.onItemLongClick(parent, view, position, id);
			}
			return false;
		}

		@Override
		public void onItemClick(ExtendedListView l, View v, int position, long id)
		{
			// A click on a refresher waiting in TAP starts its refresh. All other clicks are
			// forwarded.
			if (mode == TAP && activeRefresher != null && v == activeRefresher.view)
			{
				activeRefresher.startRefresh(null);
			}
			else if (itemClickCallback != null)
			{
				itemClickCallback.onItemClick(l, v, position, id);
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// A previous TAP wait collapses first, and the nothing-selected event is also
			// forwarded to the listener.
			onNothingSelected(parent);
			if (adapter != null && mode == NONE)
			{
				boolean autoPull = false;
				if (headerEnabled && view == headerRefresher.view)
				{
					activeRefresher = headerRefresher;
					autoPull = headerAutoRefresh;
				}
				else if (footerEnabled && view == footerRefresher.view)
				{
					activeRefresher = footerRefresher;
					autoPull = footerAutoRefresh;
				}

				if (activeRefresher != null)
				{
					// Auto-refresh headers wait in TAP for a click (see onItemClick). The others
					// refresh at once.
					if (autoPull)
					{
						mode = TAP;
					}
					activeRefresher.expand();
					if (activeRefresher == footerRefresher)
					{
						// The list scrolls so the selected footer stays in view after it expands.
						listView.smoothScrollToPosition(position);
					}
					if (!autoPull)
					{
						activeRefresher.startRefresh(null);
					}
					// A selected refresher row is handled here and is never passed to the external
					// listener.
					return;
				}
			}
			if (itemSelectedListener != null)
			{
				itemSelectedListener.onItemSelected(parent, view, position, id);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			if (mode == TAP)
			{
				activeRefresher.beginCollapse();
			}
			if (itemSelectedListener != null)
			{
				itemSelectedListener.onNothingSelected(parent);
			}
		}

		@Override
		public void onScroll(ExtendedListView l, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// onScrolled runs first so refresh triggers see the scroll before the external
			// callback does.
			onScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
			if (scrollCallback != null)
			{
				scrollCallback.onScroll(l, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(ExtendedListView view, int scrollState)
		{
			// state 0 is idle
			setScrollLocked(scrollState == 0);
			if (scrollCallback != null)
			{
				scrollCallback.onScrollStateChanged(view, scrollState);
			}
		}
	};
}
