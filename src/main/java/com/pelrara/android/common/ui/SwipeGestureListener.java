package com.pelrara.android.common.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.ui.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Touch listener that lets list rows slide sideways to reveal action buttons. The buttons, their
 * coloured backgrounds and a cover strip are added to rootLayout behind the row. listView,
 * rootLayout, provider, context and both id lists are used without null checks and must be set
 * before touches arrive.
 */
@TargetApi(12)
public class SwipeGestureListener extends Activity implements View.OnTouchListener {

    private static SwipeGestureListener instance;
    View swipedView;                                                                            // the base row which is being swiped
    boolean actionClicked;                                                                      // determines whether a swipe button was clicked
    List<SwipeAction> actions;                                                                  // list of swipe buttons to display
    protected List<Integer> actionLayoutIds;                                                    // list of button layout IDs
    private List<Integer> actionViewIds;                                                        // list of button view IDs
    protected RelativeLayout rootLayout;                                                        // we need access to the root layout to draw buttons
    protected ArrayList<RelativeLayout> actionBackgrounds;                                      // list of background layers for the buttons
    boolean alwaysShowActions;                                                                  // if true, rows can be swiped even when they have no swipe actions
    private boolean enabled;                                                                    // true if the swiping is currently enabled
    private int touchSlop;                                                                      // minimum distance required for a swipe to count
    private boolean actionsRevealed;                                                            // true while the action buttons are shown
    private float downX, downY;                                                                 // coordinates of initial touch
    private ListView listView;                                                                  // the list view that needs swiping
    private boolean fromRight = false;                                                          // true if rows are swiped to the right, false if they are swiped to the left
    private Context context;                                                                    // context for accessing resources
    private SwipeActionProvider provider;                                                       // for determining swipe actions to use
    private SwipeCallback callback;                                                             // notified when a swipe is committed or cancelled
    private int itemHeight, rowWidth;                                                           // sizing for the swipe buttons
    private boolean accentBackground;                                                           // if true, and suppressBackground if false, a themed background will be applied to the grey button layer
    private boolean suppressBackground;                                                         // if true no background is applied to the cover layer and the swiped row's background color is set directly
    private boolean overrideCoverColor = false;                                                 // if true, the cover layer takes the background color of the last action
    private boolean animateClicks = false;                                                      // true if click animations should be used
    private boolean extraPadding = false;                                                       // true if padding should be used between buttons and the edge of the screen, false to place buttons flush with the edges
    private ArrayList<ImageView> actionIcons;                                                   // ImageView for the buttons that contains the button image
    private int topOffset, bottomOffset;                                                        // top and bottom of the swiped row, used for the button placement
    private boolean elevateSwiped;                                                              // if true, the swiped row is elevated
    private View backgroundCover;                                                               // a background just for the small area behind the swiped row
    private float previousX;                                                                    // just used to get the last position of the swipe so animations can take place
    private float currentX;
    private float swipeScale;                                                                   // determines how much a button grows/shrinks when it is selected
    private int animationDuration;                                                              // determines the duration of the click animation

    /**
     * Source for nextViewId; it starts at 1 because 0 is never handed out as an id.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    public static SwipeGestureListener getInstance() {
        return instance;
    }

    private void resetElevation() {
        applyElevation(0);
    }

    private void applyElevation(int dp) {
        if (elevateSwiped && LotusUtils.isLollipopOrLater()) {
            swipedView.setElevation(dpToPx(dp));
        }
    }

    private void applyBackground(int color) {
        if (suppressBackground) {
            swipedView.setBackgroundColor(color);
        }
    }

    private void applyCoverBackground(int color) {
        if (overrideCoverColor) {
            backgroundCover.setBackgroundColor(color);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, rootLayout.getResources().getDisplayMetrics());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;

        // Before Honeycomb every touch closes an open row, turns swiping off and forgets the
        // button ids.
        if (!LotusUtils.isHoneycombOrLater()) {
            close();
            setEnabled(false);
            actionViewIds.clear();
            actionLayoutIds.clear();
        }

        // touches are ignored while the provider is locked
        if (!provider.isLocked()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handled = handleDown(view, event);
                    break;

                case MotionEvent.ACTION_UP:
                    handled = handleUp(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    handled = handleMove(event);
                    break;
            }
        }

        return handled;
    }

    /**
     * A new touch first closes any revealed row. A row is armed for swiping only when it was hit
     * and the provider gives it actions, or when alwaysShowActions is set.
     */
    private boolean handleDown(View view, MotionEvent event) {
        boolean handled = false;

        if (actionsRevealed) {
            close();
        }

        if (enabled) {
            // find which row the user touched by matching up screen coordinates to the visible rows
            swipedView = null;
            int childIndex = findTouchedChildIndex(event);

            // findTouchedChildIndex stores the hit row in swipedView, and this check depends on
            // that side effect.
            if (swipedView != null) {
                // get the first visible row so that we can handle the off screen position of
                // the list view. the position returned by childIndex starts at 0 for the first
                // row on the screen, not in the list
                int firstVisiblePosition = listView.getFirstVisiblePosition();

                // gets the valid swipe actions for this given position
                actions = provider.getActionsAt(childIndex + firstVisiblePosition);
                if (actions == null) {
                    actions = new ArrayList<>();
                }

                if (canSwipe(actions)) {
                    for (int j = 0; j < actions.size(); j++) {
                        actions.get(j).setPosition(childIndex + firstVisiblePosition);
                    }

                    // Row geometry is captured now so showActions can place the buttons over this
                    // row.
                    topOffset = swipedView.getTop();
                    bottomOffset = swipedView.getBottom();
                    itemHeight = swipedView.getHeight();
                    rowWidth = swipedView.getWidth();

                    actionViewIds.clear();
                    actionLayoutIds.clear();
                    // Raw screen coordinates are used so the deltas in handleMove are not shifted
                    // by the row's own translation.
                    downX = event.getRawX();
                    downY = event.getRawY();

                    // The row still receives the down event for its normal press handling.
                    view.onTouchEvent(event);

                    handled = true;
                }

                // Takes effect only when suppressBackground is set, and runs for any hit row,
                // armed or not.
                applyBackground(Color.WHITE);
            }
        }

        return handled;
    }

    // returns true if swiping is allowed based on the SwipeActions provided
    boolean canSwipe(List<SwipeAction> actions) {
        // Null actions count as none.
        return swipedView != null && (alwaysShowActions || actions != null && actions.size() != 0);
    }

    /**
     * Maps the raw screen point into list coordinates because getHitRect reports child bounds
     * relative to the list. Example: raw y 500 with the list at screen y 200 tests y 300. Returns
     * -1 when no visible row contains the point, leaving swipedView as it was.
     */
    private int findTouchedChildIndex(MotionEvent event) {
        Rect r = new Rect();
        int childCount = listView.getChildCount();
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        int x = (int) event.getRawX() - listViewCoords[0];
        int y = (int) event.getRawY() - listViewCoords[1];
        View child;

        for (int i = 0; i < childCount; i++) {
            child = listView.getChildAt(i);
            child.getHitRect(r);
            if (r.contains(x, y)) {
                swipedView = child;
                return i;
            }
        }

        return -1;
    }

    private boolean handleUp(MotionEvent event) {
        boolean handled = false;

        if (enabled && canSwipe(actions)) {
            // Commits only if the finger was still moving in the swipe direction at release;
            // previousX is the second-to-last move position.
            if ((!fromRight && previousX > event.getRawX()) || (fromRight && previousX < event.getRawX())) {
                // All buttons are sized from the first action. Example: three 60px actions with
                // extraPadding at density 2 give 180 + 28 = 208, so the row rests at -208 for a
                // left swipe.
                int translateBy = actions.isEmpty() ? 0 : actions.get(0).getWidth() * actions.size();

                if (extraPadding) {
                    translateBy += dpToPx(7) * 2;
                }

                if (fromRight) {
                    // Negated so that translationX(-translateBy) comes out positive for right
                    // swipes.
                    translateBy = 0 - translateBy;
                }

                swipedView.animate().translationX(-translateBy).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (actionIcons != null) {
                            // bring the background layers over the main layout so they are visible
                            for (View view : actionBackgrounds) {
                                view.bringToFront();
                            }

                            for (int i = 0; i < actionIcons.size(); i++) {
                                actionIcons.get(i).bringToFront();
                            }
                        }

                        // Sentinel values that fail the direction test above, so a release with no
                        // new move does not commit again.
                        previousX = fromRight ? 10000 : -1;
                    }
                });

                // showActions sets actionsRevealed back to true.
                actionsRevealed = false;
                actionClicked = false;
                showActions();
                if (callback != null) {
                    callback.onSwipeCommitted();
                }
                handled = true;
            } else {
                if (actionsRevealed) {
                    close();
                }

                if (swipedView != null) {
                    resetElevation();
                }
            }
        } else {
            if (actionsRevealed) {
                close();
            }

            if (swipedView != null) {
                resetElevation();
            }
        }

        // Pull-to-refresh is switched off during a horizontal swipe and restored on every release.
        if (listView instanceof PullToRefreshListView) {
            PullToRefreshListView listView = (PullToRefreshListView) this.listView;
            listView.pullEnabled = true;
        }

        return handled;
    }

    /**
     * A move counts as a swipe once it passes touchSlop horizontally and is more horizontal than
     * vertical.
     */
    private boolean handleMove(MotionEvent event) {
        boolean handled = false;

        if (enabled && canSwipe(actions)) {
            float deltaX = event.getRawX() - downX;
            float deltaY = event.getRawY() - downY;

            // success path - extend the first button
            if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                // cancel the list view's own handling of this gesture
                listView.requestDisallowInterceptTouchEvent(true);
                // The ACTION_CANCEL makes the list drop its own click or scroll tracking for this
                // gesture; the pointer index is kept in the action bits.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                listView.onTouchEvent(cancelEvent);
                cancelEvent.recycle();

                // Movement opposite to the swipe direction does not move the row and, when a
                // callback is set, is reported as a cancel.
                if ((!fromRight && deltaX < 0 && swipedView != null) || (fromRight && deltaX > 0 && swipedView != null)) {
                    // Keeps the last two positions for the direction check on release.
                    previousX = currentX;
                    currentX = event.getRawX();

                    // The row follows the finger: a delta of -80 moves it 80px left.
                    swipedView.setTranslationX(deltaX);

                    handled = true;
                    // Buttons are built only on the first call while actionIcons is null; later
                    // moves just reposition the cover.
                    showActions();

                    applyElevation(1);

                    if (listView instanceof PullToRefreshListView) {
                        PullToRefreshListView listView = (PullToRefreshListView) this.listView;
                        listView.pullEnabled = false;
                    }
                }

                if (callback != null) {
                    // swipe was cancelled either because a swipe would not be accepted due to going in the wrong direction
                    handled = handleMoveResult(handled);
                }
            }
        }

        return handled;
    }

    /**
     * Reports a cancel whenever handled is false and passes the value through; callback must be
     * non-null here.
     */
    public boolean handleMoveResult(boolean handled) {
        if (!handled) {
            callback.onSwipeCancelled();
        }

        return handled;
    }

    /**
     * Builds the cover once and then reuses it; the action colour is applied to the cover only on
     * reuse, not when it is first created.
     */
    private void showActions() {
        if (backgroundCover == null) {
            backgroundCover = new View(context);

            if (!suppressBackground) {
                // use the theme accent if set, otherwise the title bar background
                if (accentBackground) {
                    setAccentBackground(backgroundCover);
                } else {
                    setBackgroundCompat(backgroundCover, context.getResources().getDrawable(ResourceIds.DrawableRes.titlebar_background));
                }
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

            layoutParams.topMargin = topOffset;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // the cover is added at the bottom of the root layout, below the action buttons
            rootLayout.addView(backgroundCover, 0, layoutParams);
        } else {
            // adjust the size of the cover layout to fit the row
            RelativeLayout.LayoutParams recoverLayout = (RelativeLayout.LayoutParams) backgroundCover.getLayoutParams();
            recoverLayout.topMargin = topOffset;
            recoverLayout.height = itemHeight;
            backgroundCover.setLayoutParams(recoverLayout);

            // The cover takes the last action's colour, which applies only when overrideCoverColor
            // is set.
            if (actions.size() > 0) {
                applyCoverBackground(actions.get(actions.size() - 1).getBackgroundColor());
            }

            backgroundCover.setVisibility(View.VISIBLE);
        }

        actionsRevealed = true;

        // set the ListView background to transparent
        listView.setBackgroundColor(context.getResources().getColor(ResourceIds.ColorRes.TRANSPARENT));

        // Buttons are created once per reveal; close clears actionIcons so the next reveal
        // rebuilds them for the new row.
        if (actionIcons == null) {
            actionIcons = new ArrayList<>();
            actionBackgrounds = new ArrayList<>();

            // now to build the buttons and attach them to either the left or right side,
            // depending on the swipe direction
            for (int i = 0; i < actions.size(); i++) {
                SwipeAction action = actions.get(i);
                int width = action.getWidth();
                // Centres the square icon vertically: a 72px row with 48px buttons leaves 12px
                // above and below.
                int margin = (itemHeight - width) / 2;
                ImageView button = new ImageView(context);
                button.setImageResource(action.getIconResource());
                button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // a unique id so the button can be found in the root layout
                button.setId(nextViewId());

                if (action.getContentDescription() != null) {
                    button.setContentDescription(action.getContentDescription());
                } else {
                    button.setContentDescription("Swipe Action");
                }

                // used to associate the button swipe to the proper swipe action
                button.setTag(ResourceIds.IdRes.BUTTON_POSITION_KEY, i);

                // a background layer under the button, colored with the swipe action's background color
                RelativeLayout actionBackground = new RelativeLayout(context);
                actionBackground.setId(nextViewId());
                // The background keeps its button's id because the click listener sits on the
                // background and looks the button up by this tag.
                actionBackground.setTag(ResourceIds.IdRes.IMAGEVIEW_ID_KEY, button.getId());

                RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(width, itemHeight);

                if (!fromRight) {
                    // Action i sits i+1 widths in from the far edge: rowWidth 720 and width 60
                    // give 660 for the first and 600 for the second, so the first action is
                    // outermost.
                    backgroundLayoutParams.leftMargin = rowWidth - ((i + 1) * width);
                } else {
                    backgroundLayoutParams.rightMargin = rowWidth - ((i + 1) * width);
                }

                backgroundLayoutParams.topMargin = topOffset;

                if (action.getBackgroundColor() != android.R.color.transparent) {
                    actionBackground.setBackgroundColor(action.getBackgroundColor());
                }

                // we need to attach this just above the cover layer
                rootLayout.addView(actionBackground, 1, backgroundLayoutParams);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);

                if (!fromRight) {
                    layoutParams.leftMargin = rowWidth - (width * (i + 1));
                } else {
                    layoutParams.rightMargin = rowWidth - (width * (i + 1));
                }

                layoutParams.topMargin = topOffset + margin;

                // the row is near the bottom of the list view
                if (swipedView.getTop() >= (listView.getBottom() - itemHeight)) {
                    layoutParams.bottomMargin = bottomOffset - margin;
                }

                // the buttons are attached directly to the root layout
                rootLayout.addView(button, 2, layoutParams);

                // add the buttons and background layouts to their respective lists
                actionIcons.add(button);
                actionBackgrounds.add(actionBackground);
                actionViewIds.add(button.getId());
                actionLayoutIds.add(actionBackground.getId());

                // add a click listener to the buttons
                actionBackground.setOnClickListener(new SwipeButtonClickListener());
            }
        }
    }

    /**
     * Lock-free id allocator in the range 1 to 0x00FFFFFF, as View.generateViewId does; larger
     * values are left to resource ids. After 0x00FFFFFF is handed out, the next id is 1. The
     * compare-and-set retries if another thread advanced the counter first.
     */
    public static int nextViewId() {
        int result;
        int newValue;
        do {
            result = idGenerator.get();
            newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
        } while (!idGenerator.compareAndSet(result, newValue));
        return result;
    }

    private class SwipeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            actionClicked = true;

            ImageView button = (ImageView) rootLayout.findViewById((int) view.getTag(ResourceIds.IdRes.IMAGEVIEW_ID_KEY));

            if (button != null) {
                if (animateClicks) {
                    setBackgroundCompat(button,  rootLayout.getResources().getDrawable(ResourceIds.DrawableRes.hovercircle));
                    button.animate().scaleXBy(swipeScale).scaleYBy(swipeScale).setInterpolator(new OvershootInterpolator()).setDuration(animationDuration);
                    rootLayout.findViewById(button.getId()).animate().scaleXBy(swipeScale).scaleYBy(swipeScale).setInterpolator(new OvershootInterpolator()).setDuration(animationDuration);
                }

                int position = (int) button.getTag(ResourceIds.IdRes.BUTTON_POSITION_KEY);
                actions.get(position).isEnabled();

                // The close is delayed 300ms so the click animation is visible before the row
                // slides back.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 300);
            }
        }
    }

    /**
     * Also reports a cancel to the callback, but only when buttons had been built.
     */
    private void clearActionViews() {
        listView.bringToFront();

        if (actionIcons != null) {
            actionIcons.clear();
            actionIcons = null;
            if (callback != null) {
                handleMoveResult(false);
            }
        }

        // remove button views from the layout
        for (int i = 0; i < actionViewIds.size(); i++) {
            View view = rootLayout.findViewById(actionViewIds.get(i));

            if (view != null) {
                rootLayout.removeView(view);
            }
        }
    }

    /**
     * Hides the backgrounds, then removes any views found by the stored layout ids.
     */
    protected void removeActionBackgrounds() {
        if (actionBackgrounds != null) {
            for (View view : actionBackgrounds) {
                view.setVisibility(View.GONE);
            }

            actionBackgrounds.clear();
            actionBackgrounds = null;
        }

        if (actionLayoutIds != null && rootLayout != null) {
            for (int i = 0; i < actionLayoutIds.size(); i++) {
                View view = rootLayout.findViewById(actionLayoutIds.get(i));

                if (view != null) {
                    rootLayout.removeView(view);
                }
            }
        }
    }

    /**
     * Slides the row back and tears down the buttons only when a row is revealed. resetView always
     * runs, so every close reports a cancel, and a close with buttons built reports it twice.
     */
    @TargetApi(16)
    public void close() {
        if (swipedView != null && actionsRevealed) {
            swipedView.animate().translationX(0);
            resetElevation();
            clearActionViews();
            removeActionBackgrounds();
            swipedView = null;
        }

        resetView();
        actionsRevealed = false;
        actionClicked = false;
    }

    /**
     * Hides the cover instead of removing it so showActions can reuse it.
     */
    private void resetView() {
        if (backgroundCover != null) {
            backgroundCover.setVisibility(View.GONE);
        }

        // put the background back to the white color
        listView.setBackgroundColor(context.getResources().getColor(ResourceIds.ColorRes.WHITE));

        // notify the callback that the swipe was cancelled
        if (callback != null) {
            callback.onSwipeCancelled();
        }
    }

    @TargetApi(16)
    private void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void setAccentBackground(View view) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(ResourceIds.AttrRes.colorAccent, tv, true);
        view.setBackgroundResource(tv.resourceId);
    }

    /**
     * Supplies actions per adapter position; while isLocked returns true, onTouch ignores every
     * event.
     */
    public interface SwipeActionProvider {
        List<SwipeAction> getActionsAt(int position);
        boolean isLocked();
    }
}
