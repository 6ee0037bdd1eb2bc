package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActivityStreamsStackingPager extends ViewPager  {

  private int forcedHeight = -1; // set by the internal pager transformation class

  public ActivityStreamsStackingPager(Context context) {
    super(context);
  }

  public ActivityStreamsStackingPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdapterData(ActivityStreamsStackAdapter callbacks, int totalEntries, int pageCount) {
    forcedHeight = -1;

    StackingPagerAdapter adapter = totalEntries == -1 ? null : new StackingPagerAdapter(this, callbacks, totalEntries, pageCount);
    setAdapter(adapter);
  }

  public void setHeight(int height) {
    forcedHeight = height;
    if (height != getMeasuredHeight()) {
      invalidate();
      requestLayout();
    }
  }

  @Override
  public void setCurrentItem(int item) {
    forcedHeight = -1;
    super.setCurrentItem(item);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    forcedHeight = -1;
    super.setCurrentItem(item, smoothScroll);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = heightMeasureSpec;
    if (forcedHeight > -1) {
      // a forced height has been set, use that
      height = MeasureSpec.makeMeasureSpec(forcedHeight, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, height);

    StackingPagerAdapter adapter = (StackingPagerAdapter)getAdapter();
    if (adapter != null) {
      int current = getCurrentItem();
      if (forcedHeight == -1 || adapter.needsMeasure(current)) {
        int measuredHeight = adapter.getItemHeight(current);
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
      }
    }
  }

  /**
   * This class plays two roles.
   * 1. It is a view pager adapter that constructs and reuses views for each entry
   * 2. It is a page transformer that sets the position, alpha, scale on the "top frame" of the stack
   *    and also calls setHeight when the transformPage() method is invoked since this is called when a
   *    page becomes different from the previous/next
   *
   *    This makes sure the pager height directly reflects the height of the top frame of the stack
   */
  public static class StackingPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {
    private ActivityStreamsStackAdapter callbacks;
    private ActivityStreamsStackingPager pager;
    private int cardCount;
    private ItemSlot[] slots;

    public StackingPagerAdapter(ActivityStreamsStackingPager pager, ActivityStreamsStackAdapter callbacks, int entryCount, int pageCount) {
      this.callbacks = callbacks;
      this.pager = pager;
      this.cardCount = entryCount;
      pager.setPageTransformer(false, this);

      slots = new ItemSlot[pageCount];
      for (int i=0;i<pageCount; i++)
        slots[i] = new ItemSlot();
    }

    public ActivityStreamCardViewHolder createItemView(ViewGroup container, ActivityStreamEntryWrapper entry, int position) {
      int viewType = callbacks.getEntryViewType(entry);
      ActivityStreamCardViewHolder holder = callbacks.createEntryViewHolder(container, viewType);
      holder.bind(pager.getContext(), entry, position, getCount(), callbacks.getContentUri());
      return holder;
    }

    public void releaseItemView(ActivityStreamCardViewHolder holder) {
      callbacks.releaseViewHolder(holder);
    }

    public int indexOfView(View view) {
      int index = 0;
      while (index < slots.length && slots[index].container != view) index++;
      return index;
    }

    @Override
    public int getItemPosition(Object object) {
      int position = POSITION_NONE;
      for (int i=0; i<slots.length; i++) {
        if (object == slots[i]) {
          position = i;
          break;
        }
      }

      return position;
    }

    @Override
    public int getCount() {
      return slots.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      ItemSlot slot = (ItemSlot)object;
      return slot.container == view;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
      final ItemSlot slot = slots[position];
      slot.container = new FrameLayout(container.getContext()) {
        @Override public void requestLayout() {
          slot.measuredHeight = 0;
          super.requestLayout();
        }
      };

      container.addView(slot.container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      return slot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      ItemSlot slot = (ItemSlot)object;
      FrameLayout frame = slot.container;
      container.removeView(frame);
      if (slot.holder != null) {
        frame.removeViewInLayout(slot.holder.itemView);
        releaseItemView(slot.holder);
        slot.holder = null;
      }

      // reset the cached values in the frame layout
      frame.setAlpha(1f);
      frame.setTranslationX(0f);
      frame.setScaleX(1f);
      frame.setScaleY(1f);
      slot.container = null;
      slot.measuredHeight = 0;
    }

    public void bindItem(int position) {
      ItemSlot slot = slots[position];
      if (slot.holder == null) {
        ActivityStreamEntryWrapper entry = callbacks.getEntry(cardCount, position);
        slot.holder = createItemView(slot.container, entry, position);
        slot.container.addView(slot.holder.itemView);
      }
    }

    public boolean needsMeasure(int position) {
      return slots[position].measuredHeight == 0;
    }

    public int getItemHeight(int position) {
      int measuredHeight = 0;

      ItemSlot slot = slots[position];
      if (slot.container != null) {
        bindItem(position);

        if (slot.measuredHeight == 0) {
          int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
          int widthSpec = MeasureSpec.makeMeasureSpec(slot.container.getMeasuredWidth(), MeasureSpec.EXACTLY);

          slot.container.measure(widthSpec, heightSpec);
          slot.measuredHeight = slot.container.getMeasuredHeight();
        }

        measuredHeight = slot.measuredHeight;
      }

      return measuredHeight;
    }

    @Override
    public void transformPage(View page, float position) {
      // this method is called even after the page changes from the one after to the current one
      // setHeight will make sure the pagers height matches the top of the stack

      final float alphaPercentage = 0.75f;
      int pageWidth = page.getWidth();

      if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        page.setAlpha(0);
        page.setTranslationX(0);

      } else if (position <= 0) { // [-1,0]
        // Use the default slide transition when moving to the left page
        page.setAlpha(1);
        page.setTranslationX(0);
        page.setScaleX(1);
        page.setScaleY(1);

        int index = indexOfView(page);
        int initial = getItemHeight(index);
        int delta = position == 0 ? 1
                                  : getItemHeight(index + 1) - initial;
        int target = initial + (delta != 0 ? (int)(delta * Math.abs(position)) : 0);
        pager.setHeight(target);

      } else if (position < 1) { // (0,1)
        // Fade the page out.
        page.setAlpha(1 - position);

        // Counteract the default slide transition
        page.setTranslationX(pageWidth * -position);

        // Scale the page down (between alphaPercentage and 1)
        float scaleFactor = alphaPercentage + (1 - alphaPercentage) * (1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);

      } else { // [1,+Infinity)
        // This page is way off-screen to the right.
        page.setAlpha(0);
        page.setTranslationX(0);
      }
    }

    private static class ItemSlot {
      ActivityStreamCardViewHolder holder;
      FrameLayout container;
      int measuredHeight;
    }
  }
}
