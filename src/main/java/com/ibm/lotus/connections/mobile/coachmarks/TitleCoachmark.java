package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.Triangle;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * A coachmark that points to one of the titles in the tab strip
 * of a pager.
 */
public class TitleCoachmark extends CoachMark
{
    protected int titleResId;
	protected View anchorView = null;
	
	
	
	/**
	 * The anchor id passed to the base class is 0 because the anchor is found when the layout is
	 * inflated. titleResId names a string that must match a tab title's displayed text.
	 */
	public TitleCoachmark(String key, int titleResId, int layoutResId) {
		super(key, 0 /*no anchor view*/, layoutResId);
		this.titleResId = titleResId;
	}
	
	
	
	@Override
	protected void inflateLayout(Activity activity, FrameLayout parentView)
	{		
		super.inflateLayout(activity, parentView);
		
		//get the title bar and the title that we're pointing at.
		ViewGroup titleStrip = (ViewGroup)activity.findViewById(R.id.pager_title_strip);
		
		// Fallback with no title strip: the pointer goes at the horizontal centre, y 90 plus
		// height 90, so the pointer top is 180.
		if(titleStrip == null) {
			//if we can't find it, point from the top, middle
			positionPointer(parentView, parentView.getWidth()/2, 90, 90);
		}
		else {
			//remember the active pager's title strip
			anchorView = titleStrip;
			String title = titleStrip.getResources().getString(titleResId);
			
			//if a resId was supplied, see if we should use a subview of the title strip
			if(!TextUtils.isEmpty(title))
			{	
				View theTitle = null;
				int titleCount = titleStrip.getChildCount();
				
				for(int i = 0; i < titleCount; i++)
				{
					//find the title that is our target
					View titleView = titleStrip.getChildAt(i);
					if((titleView instanceof TextView))
					{
						TextView t = (TextView)titleView;							
						// This is an exact, case-sensitive match against the text the strip shows.
						if(title.equals(t.getText()))
						{
							theTitle = titleView;
							break;
						}
					}
				}
				
				//if we found a title, point at it
				if(theTitle != null) {
					// If no title matches, the pointer targets the whole title strip.
					anchorView = theTitle;
				}
			}

			int[] xy = new int[2];
			anchorView.getLocationOnScreen(xy);				
			// x is the anchor's horizontal centre. The strip's height, not the title's, sets how
			// far below y the pointer sits.
			positionPointer(parentView, xy[0] + anchorView.getWidth()/2, xy[1], titleStrip.getHeight());
		}
		
	}
	
	
	/**
	 * Places the triangle pointer below the target anchorView and the coachmark text box below the pointer.
	 * On right-to-left layouts both are aligned to the end of the parent.
     * @param x target anchorView's x value 
     * @param y target anchorView's y value 
     * @param anchorViewHeight target anchorView's height 
	 */
	private void positionPointer(FrameLayout parentView, int x, int y, int anchorViewHeight) {
		//compute the triangle pointer on x,y, add, top = y + navBarHeight(of ActionBar)
		int navBarHeight = anchorViewHeight;
		int pointerWidth = 30;
		int pointerMargin2 = 20;
		Triangle activeNavPointer = new Triangle(parentView.getContext(), 0, R.color.BLUE);

		// A direction value of 1 is taken as right-to-left.
		boolean rtl = BidiHelper.getLayoutDirection(Locale.getDefault()) == 1;
		int pTop = y + navBarHeight;
		FrameLayout.LayoutParams activeNavPointerLayoutParams = new FrameLayout.LayoutParams(pointerWidth, pointerMargin2);
		if(rtl)
		{
			activeNavPointerLayoutParams.gravity = Gravity.END;
		}
		// The pointer is 30 by 20 and its top-left corner sits at (x, y + anchor height).
		activeNavPointerLayoutParams.setMargins(x, pTop, 0, 0);

		//add the pointer view
		parentView.addView(activeNavPointer, activeNavPointerLayoutParams);
		final View actualView  = parentView.findViewById(R.id.coachmark_text_container);

		//compute the text box on x,y
		actualView.measure(0, 0);
		int tempx = 0;
		// Example: parent 1000 wide, x 600, box 400 wide gives tempx = min(30, 370) + 600 - 400 +
		// 30 = 260, so the left margin is 270. If x is not past the box width, the left margin is
		// 10.
		if(x > actualView.getMeasuredWidth())
		{
			int tpx = 30;//separation space from textbox to the parent(0,0)	
			tempx = Math.min(pointerWidth, (parentView.getWidth() - x - pointerWidth));
			tempx += (x - actualView.getMeasuredWidth() + tpx);			
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		//add top = y + navBarHeight (ActionBar value) 
		lp.setMargins(tempx + pointerMargin2/2, pTop + pointerMargin2, pointerMargin2/2, pointerMargin2/2);
		if(rtl)
		{
			lp.gravity = Gravity.END;
		}
		actualView.setLayoutParams(lp);
	}
}
