/*
 * Shows a menu as a floating action button that expands into a row or column of round icon
 * buttons, instead of the usual popup list. FloatingMenu keeps the PopupMenu's Menu and click
 * listener, but its show puts a full-screen FrameLayout on the activity's content, holding a
 * FloatingMenuLayout placed by gravity and bottom margin. The layout keeps the fab at logical
 * position 0 and one button per item, each tagged with its MenuItem, and updateMenu merges menu
 * changes into those buttons. Each open, close, add and remove runs as TranslateAnimations, and
 * requests that arrive mid-animation are stored and replayed from onAnimationEnd.
 */
package com.ibm.lotus.connections.mobile.menus;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.animation.ChainedInterpolator;
import com.ibm.lotus.connections.mobile.animation.ClampInterpolator;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class FloatingMenu extends PopupMenu {
  private Activity activity;
  private int orientation;
  private int gravity;
  private float bottomMargin;
  private FrameLayout container;
  private FloatingMenuLayout menuLayout;

  public FloatingMenu(Activity activity, int orientation, int gravity, float bottomMargin) {
    // The anchor is null; this class uses only the inherited Menu and the click listener.
    super(activity, null);

    this.activity = activity;
    this.orientation = orientation;
    this.gravity = gravity;
    this.bottomMargin = bottomMargin;
  }

  /**
   * The layout and its touch container are built once, on the first call; later calls only
   * reattach the container when it has no parent, so repeated calls never stack copies.
   */
  public void show() {
    if (menuLayout == null) {
      menuLayout = new FloatingMenuLayout(activity, this);

      container = new FrameLayout(activity);
      // The container spans the whole content area, so the layout's onTouch sees taps anywhere and
      // can collapse an open menu when they land outside it.
      container.setOnTouchListener(menuLayout);
      container.addView(menuLayout, createLayoutParams());
    }

    if (container.getParent() == null) {
      activity.addContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
  }

  /**
   * Has no effect before show, because the layout is created there.
   */
  public void updateMenu() {
    if (menuLayout != null) {
      menuLayout.rebuildItems(getMenu());
    }
  }

  /**
   * Reports false until show has built the layout.
   */
  public boolean isExpanded() {
    return menuLayout != null && menuLayout.open;
  }

  public void setExpanded(boolean expanded) {
    if (menuLayout != null) {
      menuLayout.setOpen(expanded);
    }
  }

  public FrameLayout.LayoutParams createLayoutParams() {
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
    // The margin is in dp, so a bottomMargin of 16 becomes 16dp in pixels; zero or negative gives
    // no margin.
    lp.setMargins(0, 0, 0, bottomMargin > 0 ? ViewUtils.dpToPx(activity, bottomMargin) : 0);

    return lp;
  }

  /**
   * Children are addressed by logical position through getChildAtReversed: position 0 is always
   * the fab, and the items follow outward from it. When reversed (bottom gravity on a vertical
   * layout, or right gravity on a horizontal one), the fab is the last child, so it sits at the
   * gravity edge.
   */
  private static class FloatingMenuLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
    /**
     * hiddenItems are buttons queued to slide out in state 3 and then be removed (the fab is only
     * set GONE); collapsedItems are buttons queued to slide in during state 4.
     */
    private List<View> hiddenItems = new ArrayList<View>();
    private List<View> collapsedItems = new ArrayList<View>();
    private boolean open;
    /**
     * The latest requested open state; it differs from open only while an animation defers the
     * request.
     */
    private boolean pendingOpen;
    private final Interpolator interpolator;
    // 0 idle, 1 opening, 2 closing, 3 removing hidden items, 4 revealing collapsed items
    private int animState;
    // Menu waiting to be applied once the running animation ends
    private Menu menu;
    private int spacing;
    /**
     * lastOrientation is the device orientation seen at the last measure; baseOrientation is the
     * layout orientation restored when the device orientation changes.
     */
    private int lastOrientation;
    private int baseOrientation;
    /**
     * Computed once, from the initial orientation and gravity.
     */
    private boolean reversed;
    private ImageView fab;

    public FloatingMenuLayout(Activity activity, FloatingMenu owner) {
      super(activity);

      interpolator = new AccelerateDecelerateInterpolator();

      float scale = getResources().getDisplayMetrics().density;
      int padding = ViewUtils.scalePixels(10, scale);

      lastOrientation = activity.getResources().getConfiguration().orientation;
      baseOrientation = owner.orientation;

      setOrientation(owner.orientation);

      // Together with getChildDrawingOrder, this draws the fab last, so it covers the buttons
      // sliding toward it.
      setChildrenDrawingOrderEnabled(true);
      setPadding(padding, padding, padding, padding);

      reversed = isGravityMatch(owner.orientation, owner.gravity);
      // Distance per step used to size the slide offsets: 72dp in pixels.
      spacing = ViewUtils.scalePixels(72, scale);

      fab = (ImageView) LayoutInflater.from(activity).inflate(R.layout.fab_button, this, false);

      ViewTinter.tintImageView(fab, Color.WHITE);
      ViewTinter.setTintedImageResource(fab, R.drawable.ic_add_light);
      fab.setOnClickListener(this);
      // The fab stays GONE until the menu has more than one visible item; rebuildItems reveals it.
      fab.setVisibility(GONE);
      addView(fab);

      rebuildItems(owner.getMenu());
    }

    /**
     * The MenuItem tag is read back by refreshItemIfMatches to match buttons and by onClick to run
     * the item.
     */
    private View createItemButton(LayoutInflater layoutInflater, MenuItem menuItem) {
      ImageView itemControl = (ImageView) layoutInflater.inflate(R.layout.fab_button, this, false);

      ViewTinter.tintImageView(itemControl, Color.WHITE);
      itemControl.setImageDrawable(ViewTinter.tintDrawableWithAlpha(menuItem.getIcon(), -2, menuItem.isEnabled()));
      itemControl.setTag(menuItem);

      itemControl.setOnClickListener(this);
      return itemControl;
    }

    /**
     * Restores the base orientation after each device rotation, then measures. If the children do
     * not fit along the current axis and the other axis has more room, it flips orientation and
     * measures again. For example, a vertical layout that is too short in a 1280 by 600 space
     * switches to horizontal.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Re-orient if orientation has changed
      int orientation = getContext().getResources().getConfiguration().orientation;

      if (orientation != lastOrientation) {
        setOrientation(baseOrientation);
        lastOrientation = orientation;
      }

      // Update orientation if measurement wrecks layout
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      if (getOrientation() == VERTICAL && (getMeasuredHeightAndState() & MEASURED_STATE_TOO_SMALL) > 0) {
        if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
          setOrientation(LinearLayout.HORIZONTAL);
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      } else if (getOrientation() == HORIZONTAL && (getMeasuredWidthAndState() & MEASURED_STATE_TOO_SMALL) > 0) {
        if (MeasureSpec.getSize(heightMeasureSpec) > MeasureSpec.getSize(widthMeasureSpec)) {
          setOrientation(LinearLayout.VERTICAL);
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
    }

    /**
     * A button matches an item only when both item id and group id are equal; on a match the icon
     * is redrawn from the current item, so icon and enabled changes show without a new button.
     */
    private boolean refreshItemIfMatches(View v, MenuItem menuItem) {
      MenuItem existing = (MenuItem) v.getTag();
      boolean same = existing.getItemId() == menuItem.getItemId() && existing.getGroupId() == menuItem.getGroupId();

      if (same) {
        ViewTinter.tintImageView((ImageView) v, Color.WHITE);
        ((ImageView) v).setImageDrawable(ViewTinter.tintDrawableWithAlpha(menuItem.getIcon(), -2, menuItem.isEnabled()));
      }

      return same;
    }

    /**
     * Maps a logical position to a child index; with reversed and a count of 4, position 0 is
     * child 3 and position 3 is child 0.
     */
    private View getChildAtReversed(int index, int count) {
      return getChildAt(reversed ? count - index - 1 : index);
    }

    /**
     * Merges the menu into the buttons in order: mpos walks menu items and lpos walks buttons from
     * logical position 1. A visible item that matches a button at rpos keeps that button, and the
     * buttons from lpos up to rpos are stale. An unmatched item gets a new button inserted at
     * lpos. Once the menu is used up, rpos stays at cnt, so every remaining button is stale.
     */
    private void rebuildItems(Menu currentMenu) {
      // Stored first, so that a call arriving during an animation is replayed by onAnimationEnd;
      // it is cleared below once the rebuild really runs.
      this.menu = currentMenu;

      if (animState != 0) {
        return;
      }

      menu = null;

      LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      boolean fabVisible = fab.getVisibility() == VISIBLE;
      int menuSize = currentMenu.size();
      int visibleItems = 0;
      int cnt = getChildCount();

      hiddenItems.clear();
      collapsedItems.clear();

      for (int i = 0; i < menuSize; i++) {
        if (currentMenu.getItem(i).isVisible()) {
          visibleItems++;
        }
      }

      // With more than one visible item the fab must appear. On a closed menu that had only the
      // fab and one button, that lone button is queued to hide.
      if (visibleItems > 1 && !fabVisible) {
        collapsedItems.add(fab);

        if (!open && cnt == 2) {
          hiddenItems.add(getChildAtReversed(1, 2));
        }
      }

      int mpos = 0;
      int lpos = 1;

      while (mpos < menuSize || lpos < cnt) {
        int rpos = cnt;

        if (mpos < menuSize) {
          MenuItem menuItem = currentMenu.getItem(mpos++);

          for (int i = lpos; i < cnt && menuItem.isVisible(); i++) {
            if (refreshItemIfMatches(getChildAtReversed(i, cnt), menuItem)) {
              rpos = i;
              break;
            }
          }

          // An invisible item is never matched: its button, if any, is later handled as stale.
          if (!menuItem.isVisible() && rpos == cnt) {
            continue;
          }

          if (menuItem.isVisible() && rpos == cnt) {
            View targetButton = createItemButton(layoutInflater, menuItem);

            // When reversed, inserting at cnt - lpos places the new child at logical position
            // lpos.
            addView(targetButton, reversed ? cnt - lpos : lpos);

            // A button that must be seen at once (the menu is open, or it is the only item and
            // stands in for the fab) starts GONE and slides in. On a closed menu it stays
            // INVISIBLE until the next open.
            if (open || visibleItems == 1) {
              collapsedItems.add(targetButton);
              targetButton.setVisibility(GONE);
            } else {
              targetButton.setVisibility(INVISIBLE);
            }

            cnt++;
            // Setting rpos to lpos leaves no stale range, and lpos then moves past the new button.
            rpos = lpos;
          }
        }

        for (int i = lpos; i < rpos; i++) {
          View targetButton = getChildAtReversed(i, cnt);

          // A stale button that is showing (because the menu is open or because it stood alone
          // without the fab) slides out. Otherwise it is invisible behind a closed menu and is
          // removed at once, stepping cnt, rpos and i back so the next child is not skipped.
          if (open || !fabVisible) {
            hiddenItems.add(targetButton);
          } else {
            removeView(targetButton);
            cnt--;
            rpos--;
            i--;
          }
        }

        lpos = rpos + 1;
      }

      // With at most one visible item there is no fab: it is hidden. When exactly one item remains
      // on a closed menu, the button at logical position 1 slides in alone.
      if (visibleItems <= 1 && fabVisible) {
        hiddenItems.add(fab);

        if (visibleItems == 1 && !open) {
          collapsedItems.add(getChildAtReversed(1, 2));
        }
      }

      // Hiding runs first; when state 3 ends, onAnimationEnd starts the reveal of the collapsed
      // buttons.
      if (hiddenItems.size() > 0) {
        animateItems(3, hiddenItems);
      } else if (collapsedItems.size() > 0) {
        animateItems(4, collapsedItems);
      }
    }

    /**
     * True when gravity points at the far end of the axis (bottom for vertical, right for
     * horizontal), which is where the fab goes, so children are indexed in reverse.
     */
    private boolean isGravityMatch(int orientation, int gravity) {
      return (orientation == VERTICAL && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
          || (orientation == HORIZONTAL && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT);
    }

    /**
     * Does nothing if already in that state. During an animation only pendingOpen is updated, so
     * rapid toggles reduce to the last request, which onAnimationEnd applies.
     */
    private void setOpen(boolean open) {
      if (open != this.open) {
        pendingOpen = open;

        if (animState != 0) {
          return;
        }

        this.open = open;
        animateItems(open ? 1 : 2, null);
      }
    }

    /**
     * Slides the target buttons (all but the fab when targetButtons is null) between their place
     * and an offset of spacing times start toward the fab end: positive when reversed, negative
     * otherwise. States 2 and 3 move out to that offset; states 1 and 4 move in from it. For
     * example, opening a fab with two items gives start 3, an offset of 3 times 72dp, a duration
     * of 300 ms, and clamp ranges of 2/3 to 1 and 1/3 to 1.
     */
    private void animateItems(int newState, List<View> targetButtons) {
      int cnt = getChildCount();
      int start = targetButtons == null ? cnt : targetButtons.size();
      int direction = reversed ? start : -start;
      int value = spacing * direction;
      int position = 0;
      TranslateAnimation translateAnimation = null;

      for (int i = 0; i < cnt; i++) {
        View targetButton = getChildAtReversed(i, cnt);

        // position counts targets in logical order. After the first target, non-target buttons
        // that are showing on an open menu are animated too, using the position of the last target
        // before them.
        if ((targetButtons == null && targetButton != fab) || targetButtons != null && targetButtons.contains(targetButton)) {
          position++;
        } else if (targetButton.getVisibility() == GONE || !open) {
          continue;
        }

        if (position != 0) {
          int x1 = 0;
          int x2 = 0;
          int y1 = 0;
          int y2 = 0;
          ClampInterpolator clampInterpolator;

          if (newState == 3 || newState == 2) {
            clampInterpolator = new ClampInterpolator(0, position / (float) start);
            y2 = value;
          } else {
            clampInterpolator = new ClampInterpolator((start - position) / (float) start, 1);
            y1 = value;
          }

          // Horizontal layouts move the same distance along x instead of y.
          if (getOrientation() == HORIZONTAL) {
            x1 = y1;
            x2 = y2;
            y1 = 0;
            y2 = 0;
          }

          translateAnimation = new TranslateAnimation(x1, x2, y1, y2);
          translateAnimation.setInterpolator(new ChainedInterpolator(interpolator, clampInterpolator));
          translateAnimation.setDuration(100 * start);
          // Fill-after keeps each button at its end offset until onAnimationEnd clears the
          // animation.
          translateAnimation.setFillAfter(true);

          // Set VISIBLE before starting, so INVISIBLE or GONE buttons can be seen sliding.
          targetButton.setVisibility(VISIBLE);
          targetButton.startAnimation(translateAnimation);
        }
      }

      // Only the last animation started carries the listener; all animations start together with
      // the same duration, so its end marks the end of the group. If nothing was animated,
      // animState keeps its value.
      if (translateAnimation != null) {
        translateAnimation.setAnimationListener(this);
        animState = newState;
      }

      // The fab icon changes as the open or close animation starts.
      switch (newState) {
        case 1:
          ViewTinter.setTintedImageResource(fab, R.drawable.ic_x_light);
          break;
        case 2:
          ViewTinter.setTintedImageResource(fab, R.drawable.ic_add_light);
          break;
      }
    }

    /**
     * Non-reversed layouts draw children from last to first and reversed ones from first to last,
     * so the fab (child 0 or the last child) is drawn on top either way.
     */
    @Override protected int getChildDrawingOrder(int childCount, int i) {
      return !reversed ? childCount - i - 1 : i;
    }

    /**
     * Invalidates the activity's options menu first, which rebuilds and re-prepares this menu. The
     * fab then toggles; an item first closes an open menu and is then run through a reflected
     * public no-argument invoke method, and any failure is only logged.
     */
    @Override public void onClick(View view) {
      if (view.getContext() instanceof MenuFragmentActivity) {
        ((MenuFragmentActivity) view.getContext()).invalidateMenu();
      }

      if (view == fab) {
        setOpen(!open);
      } else {
        if (open) {
          setOpen(false);
        }

        MenuItem menuItem = (MenuItem) view.getTag();

        try {
          menuItem.getClass().getMethod("invoke").invoke(menuItem);
        } catch (Exception e) {
          AppLogger.logFiner("FloatingButton invoke exception: " + e.getMessage());
        }
      }
    }

    @Override public void onAnimationStart(Animation animation) {
    }

    /**
     * Finishes the state that just ran: state 3 drops the hidden buttons, state 4 clears its
     * queue, and state 2 turns item buttons INVISIBLE. Then one deferred request runs, in this
     * priority: a pending open change, a stored menu, remaining hidden buttons, then collapsed
     * buttons.
     */
    @Override public void onAnimationEnd(Animation animation) {
      switch (animState) {
        case 3:
          // Walks the children backwards, so removeView does not shift the indexes still to be
          // visited.
          int i = getChildCount() - 1;

          while (i >= 0) {
            View targetButton = getChildAt(i);

            // Clearing the animation drops the kept fill-after offset.
            targetButton.setAnimation(null);

            if (hiddenItems.remove(targetButton)) {
              if (targetButton == fab) {
                targetButton.setVisibility(GONE);
              } else {
                removeView(targetButton);
              }
            }

            i--;
          }

          break;
        case 4:
          collapsedItems.clear();
          break;
        case 2:
          int j = getChildCount() - 1;

          while (j >= 0) {
            View targetButton = getChildAt(j);

            if (targetButton != fab) {
              targetButton.setAnimation(null);
              targetButton.setVisibility(INVISIBLE);
            }

            j--;
          }

          break;
      }

      // Reset before the follow-ups below, because setOpen and rebuildItems return early while a
      // state is set.
      animState = 0;

      if (pendingOpen != open) {
        setOpen(pendingOpen);
      } else if (menu != null) {
        rebuildItems(menu);
      } else if (hiddenItems.size() > 0) {
        animateItems(3, hiddenItems);
      } else if (collapsedItems.size() > 0) {
        animateItems(4, collapsedItems);
      }
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Attached to the full-screen container, so coordinates are in the container's space, the same
     * space as this layout's bounds. While the menu is open, a press outside the layout or an
     * outside event closes it and is consumed; otherwise returning false leaves the touch
     * unconsumed.
     */
    @Override public boolean onTouch(View view, MotionEvent event) {
      if (!open) {
        return false;
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (x < getLeft() || x >= getRight() || y < getTop() || y >= getBottom()) {
          setOpen(false);
          return true;
        }
      } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        setOpen(false);
        return true;
      }

      return false;
    }
  }
}
