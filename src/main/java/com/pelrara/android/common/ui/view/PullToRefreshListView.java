/*
 * Turns a ListView into a list with a pull-to-refresh indicator row at the top and another at the
 * bottom, each animated by a PullIndicator that changes its container's height. A single state
 * field and activeIndicator are shared by both indicators, so only one end can be pulled,
 * refreshing or collapsing at a time. Touch moves in onTouchEvent set the indicator height. An
 * EventProxy, installed as the list's own item, scroll and data observer listener, can also start
 * a refresh on selection, click or scrolling to an end, and forwards other events to the client's
 * listeners. Indicators, the handler and the flip animation only exist after setAdapter.
 */
package com.pelrara.android.common.ui.view;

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
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.ResourceIds.DrawableRes;
import com.pelrara.android.common.ui.ResourceIds.IdRes;
import com.pelrara.android.common.ui.ResourceIds.LayoutRes;
import com.pelrara.android.common.ui.ResourceIds.StringRes;
import com.pelrara.android.common.ui.ResourceIds.Styleable;
import com.pelrara.android.common.ui.SwipeGestureListener;

/**
 * ListView extension with pull to refresh implementation.
 */
public class PullToRefreshListView extends SaveScrollPositionPullToRefreshListView implements Interpolator {
  /**
   * Refresh listener contract. Supplies the time of the last successful
   * refresh of the header and the footer.
   */
  public interface OnRefreshListener {
    /**
     * Returns time of last successful header refresh. A return value of 0
     * keeps the header in the refreshing state.
     * 
     * @param listView The PullToRefreshListView instance
     * @param header Tag passed to the refresh
     */
    long getHeaderRefreshTime(PullToRefreshListView listView, Object header);

    /**
     * Returns time of last successful footer refresh. A return value of 0
     * keeps the footer in the refreshing state.
     * 
     * @param listView The PullToRefreshListView instance
     * @param footer Tag passed to the refresh
     */
    long getFooterRefreshTime(PullToRefreshListView listView, Object footer);
  }

  /**
   * State codes for the shared state field. onTouchEvent accepts pulls only while state <= PULLED,
   * so INVALID, IDLE, PULLING and PULLED must stay numerically below the later states.
   */
  private static final int INVALID = -1;
  private static final int IDLE = 0;
  private static final int PULLING = 1;
  private static final int PULLED = 2;
  private static final int RELEASING = 3;
  private static final int REFRESHING = 4;
  private static final int COLLAPSING = 5;
  private static final int PULL_TO_REFRESH = 6;

  /**
   * One instance per end. Its run method is reposted on the handler to step the release and
   * collapse animations. It reads and writes the outer state and activeIndicator fields.
   */
  private class PullIndicator implements Runnable {
    private LinearLayout view;
    private ViewGroup container;

    private TextView textView;
    private ImageView arrowImage;
    private TextView updatedTextView;
    private ProgressBar progressBar;

    private int headerHeight;
    private Runnable endAction;

    private PullIndicator() {
      // Inflate and measure view
      view = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.pull_to_refresh, null);
      // A zero spec is UNSPECIFIED, so the measured height is the layout's natural height. That
      // height becomes the threshold for PULLED and the height a release settles at.
      view.measure(0, 0);

      headerHeight = view.getMeasuredHeight();

      container = (ViewGroup) view.findViewById(IdRes.pull_to_refresh_container);
      textView = (TextView) view.findViewById(IdRes.pull_to_refresh_text);
      arrowImage = (ImageView) view.findViewById(IdRes.pull_to_refresh_image);
      updatedTextView = (TextView) view.findViewById(IdRes.pull_to_refresh_updated);
      progressBar = (ProgressBar) view.findViewById(IdRes.pull_to_refresh_progress);

      setHeight(0);
    }

    /**
     * Goes through onPull so that, from IDLE, the pull text and arrow are set. From IDLE, one call
     * only reaches PULLING, even at full height.
     */
    private void restoreHeight() {
      onPull(headerHeight);
    }

    /**
     * Call on PULL event
     * 
     * @param height Pull height in pixels.
     */
    private void onPull(int height) {
      // IDLE always moves to PULLING on the first call, whatever the height. With headerHeight 60,
      // a later pull of 70 moves to PULLED, and then 50 returns to PULLING.
      if (state == IDLE) {
        state = PULLING;
        arrowImage.setImageResource(this == footerIndicator ? DrawableRes.p2r_arrow_up : DrawableRes.p2r_arrow_down);
        arrowImage.setVisibility(VISIBLE);
        textView.setText(StringRes.pull_to_refresh_pull);
      }
      else if (state == PULLING) {
        if (height >= headerHeight) {
          state = PULLED;
          textView.setText(StringRes.pull_to_refresh_release);
          arrowImage.clearAnimation();
          // flipAnimation uses this list as its interpolator, which reads state. Entering PULLED
          // plays the rotation forward, and returning to PULLING plays it in reverse.
          arrowImage.startAnimation(flipAnimation);
        }
        else if (height == 0) {
          // Dragging back to zero height ends the gesture without a refresh.
          state = IDLE;
          activeIndicator = null;
          runEndAction();
        }
      }
      else if (state == PULLED) {
        if (height < headerHeight) {
          state = PULLING;
          textView.setText(StringRes.pull_to_refresh_pull);
          arrowImage.clearAnimation();
          arrowImage.startAnimation(flipAnimation);
        }
      }

      setHeight(height);
    }

    private void setHeight(int height) {
      ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
      layoutParams.height = height;
      container.setLayoutParams(layoutParams);
      invalidate();
    }

    private void onRelease() {
      state = RELEASING;
      // Starts the run loop, which shrinks the indicator toward headerHeight and then refreshes.
      handler.postDelayed(this, 10);
    }

    private void collapse() {
      state = COLLAPSING;
      arrowImage.clearAnimation();
      handler.postDelayed(this, 10);
    }

    private void refresh(Object tag) {
      state = REFRESHING;
      arrowImage.clearAnimation();
      arrowImage.setVisibility(GONE);
      progressBar.setVisibility(VISIBLE);
      updatedTextView.setVisibility(GONE);

      // Every caller shown passes a null tag.
      long lastUpdated = (this == footerIndicator) ? getFooterRefreshTime(tag) : getHeaderRefreshTime(tag);
      // A zero time leaves the state at REFRESHING with the spinner showing. onTouchEvent then
      // ignores pulls, since REFRESHING is above PULLED.
      if (lastUpdated != 0) {
        onRefreshComplete(lastUpdated);
      }
    }

    /**
     * Swaps the spinner for the completion text and starts shrinking back to zero.
     */
    private void onRefreshComplete(long lastUpdated) {
      arrowImage.clearAnimation();
      progressBar.setVisibility(GONE);
      textView.setText(StringRes.pull_to_refresh_complete);
      collapse();
    }

    /**
     * Each step shrinks the height by 20% of headerHeight. With headerHeight 60, a release from
     * 100 goes 88, 76, 64, then 52, which is clamped to 60 and starts the refresh. A collapse from
     * 60 reaches 0 in five steps.
     */
    public void run() {
      ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
      layoutParams.height -= (int) (headerHeight * 0.2);

      if ((state == COLLAPSING || state == IDLE) && layoutParams.height <= 0) {
        layoutParams.height = 0;
        activeIndicator = null;
        state = IDLE;
        runEndAction();
      }
      else if (state == RELEASING && layoutParams.height <= headerHeight) {
        layoutParams.height = headerHeight;
        refresh(null);
      }
      else {
        handler.postDelayed(this, 20);
      }
      // Applied after the branches so that a clamped height is what gets laid out.
      container.setLayoutParams(layoutParams);
    }

    /**
     * Cleared after running, so each endAction fires at most once.
     */
    private void runEndAction() {
      if (endAction != null) {
        endAction.run();
      }
      endAction = null;
    }
  }

  /**
   * Registered through the super setters in initView. The public setters only store client
   * listeners, so this proxy sees each event first.
   */
  private class EventProxy extends DataSetObserver implements OnScrollListener, OnItemClickListener,
      OnItemLongClickListener, OnItemSelectedListener {
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // While not IDLE, or when no client listener is set, the long click is consumed by returning
      // true.
      return (state == IDLE && onItemLongClickListener != null) ? onItemLongClickListener.onItemLongClick(parent, view,
          position, id) : true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // In PULL_TO_REFRESH, a click on the expanded indicator row starts its refresh.
      if (state == PULL_TO_REFRESH && activeIndicator != null && view == activeIndicator.view) {
        activeIndicator.refresh(null);
      }
      else if (onItemClickListener != null) {
        onItemClickListener.onItemClick(parent, view, position, id);
      }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Collapses any indicator waiting in PULL_TO_REFRESH, and gives the client an
      // onNothingSelected before each selection.
      onNothingSelected(parent);
      if (!(adapter == null || state != IDLE)) {
        boolean pullToRefresh = false;
        // A selection landing on an indicator row is not forwarded. If pulling is enabled for that
        // end, the row expands and waits for a click; otherwise it refreshes at once.
        if (headerEnabled && view == headerIndicator.view) {
          activeIndicator = headerIndicator;
          pullToRefresh = enableTopPull;
        }
        else if (footerEnabled && view == footerIndicator.view) {
          activeIndicator = footerIndicator;
          pullToRefresh = enableBottomPull;
        }

        if (activeIndicator != null) {
          if (pullToRefresh) {
            state = PULL_TO_REFRESH;
          }
          activeIndicator.restoreHeight();
          if (activeIndicator == footerIndicator) {
            // Scrolls so the expanded footer row is in view.
            smoothScrollToPosition(position);
          }
          if (!pullToRefresh) {
            activeIndicator.refresh(null);
          }

          return;
        }
      }

      if (onItemSelectedListener != null) {
        onItemSelectedListener.onItemSelected(parent, view, position, id);
      }
    }

    public void onNothingSelected(AdapterView<?> parent) {
      if (state == PULL_TO_REFRESH) {
        activeIndicator.collapse();
      }
      if (onItemSelectedListener != null) {
        onItemSelectedListener.onNothingSelected(parent);
      }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Refreshes automatically when a scroll reaches an end whose pull gesture is disabled. The
      // scroll state must not be idle. For example, with 20 items, the first visible at 15 and 5
      // visible, 15 + 5 >= 20 triggers the footer.
      if (adapter != null && state == IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        if (headerEnabled && !enableTopPull && firstVisibleItem == 0) {
          activeIndicator = headerIndicator;
        }
        if (footerEnabled && !enableBottomPull && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
          activeIndicator = footerIndicator;
        }
        if (activeIndicator != null) {
          activeIndicator.restoreHeight();
          if (activeIndicator == footerIndicator) {
            smoothScrollToPosition(totalItemCount);
          }
          activeIndicator.refresh(null);
        }
      }
      if (onScrollListener != null) {
        onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Stored for the scroll-state check in onScroll.
      PullToRefreshListView.this.scrollState = scrollState;
      if (onScrollListener != null) {
        onScrollListener.onScrollStateChanged(view, scrollState);
      }
    }
  }

  /**
   * Whether each end can refresh at all.
   */
  private boolean headerEnabled;
  private boolean footerEnabled;

  /**
   * For each enabled end, choose the pull gesture rather than the selection and scroll triggers.
   */
  private boolean enableTopPull;
  private boolean enableBottomPull;

  private PullIndicator headerIndicator;
  private PullIndicator footerIndicator;
  /**
   * Null whenever neither indicator is in use.
   */
  private PullIndicator activeIndicator;

  private RotateAnimation flipAnimation;

  /**
   * Touch-down position in pixels, used as the origin for measuring drag distance.
   */
  private float touchDownY = INVALID;
  private float touchDownX = INVALID;

  private ListAdapter adapter;
  private AdapterView.OnItemClickListener onItemClickListener;
  private AdapterView.OnItemSelectedListener onItemSelectedListener;
  private AdapterView.OnItemLongClickListener onItemLongClickListener;
  private OnScrollListener onScrollListener;
  private Handler handler;
  private int scrollState;
  /**
   * Stays INVALID until ensureHeader sets IDLE.
   */
  private int state = INVALID;
  private EventProxy eventProxy;

  private int touchSlop;
  private OnRefreshListener refreshListener;

  /**
   * Gates only the touch pull handling. The selection, click and scroll triggers do not read it.
   */
  public boolean pullEnabled = false;

  public PullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      // With no attributes, both ends are disabled, the top uses the pull gesture and the bottom
      // does not.
      TypedArray array = context.obtainStyledAttributes(attrs, Styleable.PullToRefreshView);
      if (array != null) {
        headerEnabled = array.getBoolean(Styleable.PullToRefreshView_enableTop, false);
        footerEnabled = array.getBoolean(Styleable.PullToRefreshView_enableBottom, false);
        enableTopPull = array.getBoolean(Styleable.PullToRefreshView_enableTopPull, true);
        enableBottomPull = array.getBoolean(Styleable.PullToRefreshView_enableBottomPull, false);
      }
    }
    // Runs even when attrs is null, so the proxy listeners are always installed.
    initView(context);
  }

  private void initView(Context context) {
    eventProxy = new EventProxy();
    super.setOnItemSelectedListener(eventProxy);
    super.setOnItemClickListener(eventProxy);
    super.setOnItemLongClickListener(eventProxy);
    super.setOnScrollListener(eventProxy);

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    setSmoothScrollbarEnabled(true);
    // Added before ensureHeader adds the indicator, so this blank view sits above the header
    // indicator row.
    addHeaderView(new View(context));
  }

  public void setHeaderEnabled(boolean enable) {
    headerEnabled = enable;
  }

  public void setFooterEnabled(boolean enable) {
    footerEnabled = enable;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener listener) {
    onItemLongClickListener = listener;
  }

  public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    onItemSelectedListener = listener;
  }

  public void setOnScrollListener(OnScrollListener listener) {
    onScrollListener = listener;
  }

  public void ensureHeader() {
    // Resets the state to IDLE on every call, including from setAdapter. The header and footer
    // indicators are created and added only once.
    state = IDLE;
    if (headerIndicator == null) {
      headerIndicator = new PullIndicator();
      addHeaderView(headerIndicator.view);
    }
    if (footerIndicator == null) {
      footerIndicator = new PullIndicator();
      addFooterView(footerIndicator.view);
    }
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    ensureHeader();
    if (handler == null) {
      // Created on the first setAdapter call, bound to the calling thread's Looper. All indicator
      // animation steps run on it.
      handler = new Handler();
      flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      // The list is its own interpolator; see getInterpolation.
      flipAnimation.setInterpolator(this);
      flipAnimation.setDuration(250);
      flipAnimation.setFillAfter(true);
    }
    if (this.adapter != null) {
      // The old adapter is unregistered so the proxy never observes two adapters.
      this.adapter.unregisterDataSetObserver(eventProxy);
    }
    this.adapter = adapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(eventProxy);
    }

    super.setAdapter(adapter);
  }

  public float getInterpolation(float input) {
    // In PULLING the input is reversed, so the same rotation plays back to the unflipped arrow.
    return state == PULLING ? 1 - input : input;
  }

  protected long getHeaderRefreshTime(Object tag) {
    // With no listener the current time is returned, which is nonzero, so a refresh completes
    // immediately and collapses.
    return refreshListener != null ? refreshListener.getHeaderRefreshTime(this, tag) : System.currentTimeMillis();
  }

  protected long getFooterRefreshTime(Object tag) {
    return refreshListener != null ? refreshListener.getFooterRefreshTime(this, tag) : System.currentTimeMillis();
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  /**
   * Handles pulling of the header and footer before passing the event on to
   * the list.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Pulls are handled only when pullEnabled is set, an adapter is present, the state is at most
    // PULLED, and at least one enabled end uses the pull gesture.
    if (pullEnabled && adapter != null && state <= PULLED && (((headerEnabled && enableTopPull) || (footerEnabled && enableBottomPull)))) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        touchDownY = ev.getY();
        touchDownX = ev.getX();
      }
      else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        // Check if we're scrolling in the expected direction
        float y = ev.getY();
        float x = ev.getX();
        // Positive dy means a downward drag, which pulls the header.
        int dy = (int) (y - touchDownY);

        boolean canPullTop = headerEnabled && enableTopPull && (dy > 0) && (getFirstVisiblePosition() == 0);
        // getCount includes header and footer rows. With 2 headers, 20 items and 1 footer, the
        // count is 23, and 23 - 1 - 1 = 21 is the last item row.
        boolean canPullBottom = footerEnabled && enableBottomPull && (dy < 0)
            && (getLastVisiblePosition() >= (getCount() - getFooterViewsCount() - 1));
        // Ensure minimum scroll
        int absDy = Math.abs(dy) - touchSlop;
        if (canPullTop || canPullBottom) {
          if (absDy > 0 && absDy > Math.abs(touchDownX - x)) {
            // Reduce scroll to avoid jump
            absDy = (int) (absDy / 1.75);
            if (canPullTop) {
              activeIndicator = headerIndicator;
              activeIndicator.onPull(absDy);
              smoothScrollToPosition(0);
            }
            else {
              activeIndicator = footerIndicator;
              activeIndicator.onPull(absDy);
              // The list only scrolls to the end once the footer's bottom reaches the list's
              // bottom edge.
              if ((footerIndicator.view != null) && (footerIndicator.view.getBottom() >= getHeight())) {
                smoothScrollToPosition(getCount());
              }

            }
          }
          // Disable swipe action while pulling
          if (SwipeGestureListener.getInstance() != null) {
            SwipeGestureListener.getInstance().setEnabled(false);
          }
          // The move is consumed even when below the slop, so the list does not scroll while
          // either end can be pulled.
          return true;
        }
        /*
         * If we hit this, none of the refresh conditions were met. It's
         * okay, just keep going.
         */
      }
      else if (ev.getAction() == MotionEvent.ACTION_UP) {
        if (activeIndicator != null) {
          // Only a pull that reached PULLED refreshes; a shorter pull collapses.
          if (state == PULLED) {
            activeIndicator.onRelease();
          }
          else {
            activeIndicator.collapse();
          }
          // Turned into a cancel before super sees it, so the lift does not register as a click on
          // a row.
          ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Enable swipe action again
        if (SwipeGestureListener.getInstance() != null) {
          SwipeGestureListener.getInstance().setEnabled(true);
        }

      }
      else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
        if (activeIndicator != null) {
          activeIndicator.collapse();
        }
        // Enable swipe action again
        if (SwipeGestureListener.getInstance() != null) {
          SwipeGestureListener.getInstance().setEnabled(true);
        }
      }
    }
    // An IndexOutOfBoundsException from the list's handling is logged, and the event is reported
    // as consumed.
    try {
      return super.onTouchEvent(ev);
    }
    catch (IndexOutOfBoundsException ioobe) {
      AppLogger.logFineThrowable(ioobe);
      return true;
    }
  }
}
