/*
 * Applies the colours configured in AppSettings to toolbars, action bars, search views, pager
 * strips, menus and individual drawables. Most methods go through tintDrawable, then
 * tintDrawableWithAlpha, then applyColorFilter, which mutates the drawable and sets an SRC_IN
 * colour filter. The tintColor argument selects the primary colour when it is -1 and the
 * foreground colour for any other value; the callers in this class pass -2.
 */
package com.ibm.lotus.connections.mobile.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.LotusUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ViewTinter {

    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * The accent colour is the configured primary colour.
     */
    public static int getAccentColor() {
		return AppSettings.getPrimaryColor();
	}
	
	private static int getTextColor() {
		return AppSettings.getForegroundColor();
	}

	private static int getDefaultTextColor() {
		return getTextColor();
	}
	
	/**
	 * The icon is set again after tinting so the toolbar picks up the mutated drawable.
	 */
	public static void tintToolbarNavigation(Toolbar toolbar) {
		if (null != toolbar) {
			Drawable d = toolbar.getNavigationIcon();
			if (null != d) {
				tintDrawable(d, -2);
				toolbar.setNavigationIcon(d);
			}
		}
	}
	
	public static void tintSearchView(Context context, SearchView searchView) {
		tintSearchViewIcons(context, searchView, false);
	}

	/**
	 * Does nothing unless a foreground colour is configured. When isOpen is false, the view is
	 * forced out of its iconified state while the magnifier icon is tinted.
	 */
	public static void tintSearchViewIcons(Context context, SearchView searchView, boolean isOpen) {
		if (AppSettings.getForegroundColor() != null && searchView != null) {
			// These ids come from the support library's search view layout and may be missing, so
			// each lookup is checked for null, apart from the close button, which
			// tintImageViewDrawable checks.
			int id = R.id.search_close_btn;
			ImageView icon = (ImageView) searchView.findViewById(id);
			tintImageViewDrawable(icon, -2);
			id = R.id.search_mag_icon;
			icon = (ImageView) searchView.findViewById(id);
			if (icon != null) {
				if (!isOpen) {
					searchView.setIconifiedByDefault(false);
					searchView.setIconified(false);
				}
				tintImageViewDrawable(icon, -2);
			}
			
			id = R.id.search_plate;
			View searchPlateView = searchView.findViewById(id);
			if (searchPlateView != null) {
				tintDrawable(searchPlateView.getBackground(), -2);
			}
			
			// Tint the cursor of the search text through reflection
			id = R.id.search_src_text;
			AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(id);
			if (searchTextView != null) {
				// Reads TextView's private cursor resource id and its editor, then stores a tinted
				// copy in both slots of the editor's cursor drawable array. Any reflection failure
				// is caught and ignored, so the cursor keeps its default colour.
				try { 
					Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
					if (mCursorDrawableRes != null) {
						mCursorDrawableRes.setAccessible(true);
						int mCursorDrawableResId = mCursorDrawableRes.getInt(searchTextView);
						Field mEditorField = TextView.class.getDeclaredField("mEditor");
						if (mEditorField != null) {
							mEditorField.setAccessible(true);
							Object mEditor = mEditorField.get(searchTextView);
							Field mCursorDrawableField = mEditor.getClass().getDeclaredField("mCursorDrawable");
							if (mCursorDrawableField != null) {
								mCursorDrawableField.setAccessible(true);
								Drawable[] drawables = new Drawable[2];
								Drawable drawable = ContextCompat.getDrawable(context, mCursorDrawableResId);
								if (drawable != null) {
									tintDrawable(drawable, -2);
									drawables[0] = drawable;
									drawables[1] = drawable;
									mCursorDrawableField.set(mEditor, drawables);
								}
							}
						}
					}
				}
				catch (Throwable t) {
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public static void tintStatusBar(Window window) {
		// Status bar colouring needs API 21 or later and uses the theme colour, not the accent
		// colour.
		if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(AppSettings.getThemeColor());
		}
	}

	public static CharSequence tintText(CharSequence text) {
		if (text != null) {
			Spannable tintedText = new SpannableString(text);
			// The inclusive flags let the colour span grow with text inserted at either end; null
			// is returned unchanged.
			tintedText.setSpan(new ForegroundColorSpan(getDefaultTextColor()), 0, tintedText.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			return tintedText;
		}
		return text;
	}
	
	public static void tintActionBar(ActionBar ab) {
		if (ab != null) {
			ab.setBackgroundDrawable(new ColorDrawable(getAccentColor()));
		}
	}
	
	public static void tintTextView(TextView textView) {
		if (textView != null) {
			textView.setTextColor(getDefaultTextColor());
		}
	}
	
	public static void tintBackground(View backgroundView) {
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(AppSettings.getPrimaryColor());
		}
	}

	public static void tintPagerTabStrip(PagerTabStrip strip) {
		tintPagerTabStripWithFlag(strip, false);
	}

	/**
	 * invert swaps the roles: the background takes the text colour, and the indicator and text
	 * take the accent colour.
	 */
	public static void tintPagerTabStripWithFlag(PagerTabStrip strip, boolean invert) {
		if (strip != null) {
			int textColor = getTextColor();
			int accentColor = getAccentColor();
			strip.setBackgroundColor(invert ? textColor : accentColor);
			strip.setTabIndicatorColor(invert ? accentColor : textColor);
			strip.setTextColor(invert ? accentColor : textColor);
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("Deprecation")
	public static void tintViewGroup(ViewGroup viewGroup) {
		if (viewGroup != null) {
			Drawable d = viewGroup.getBackground();
			if (d != null) {
				tintDrawable(d, -2);
				// setBackground only exists from API 16; older versions use the deprecated setter.
				if (LotusUtils.isJellyBeanOrLater()) {
					viewGroup.setBackground(d);
				}
				else {
					viewGroup.setBackgroundDrawable(d);
				}
			}
		}
	}
	
	public static void tintToolbarButtons(Toolbar toolbar) {
		if(toolbar != null){
			for( int i = (toolbar.getChildCount()-1);i>=0;i-- ){
				// equals compares exact classes, so subclasses of ImageButton are not tinted.
				if(toolbar.getChildAt(i).getClass().equals(ImageButton.class)) {
					ImageButton nextButton = ((ImageButton)toolbar.getChildAt(i));
					nextButton.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}
	
	/**
	 * The overflow button is not a menu item. It is found by its content description after the
	 * next layout pass, only the first match is tinted, and the listener removes itself so it runs
	 * once.
	 */
	public static void tintOverflowMenu(Menu menu, Activity activity) {
		if (AppSettings.getForegroundColor() != null && menu != null && activity != null) {
			final String overflowText = activity.getString(R.string.abc_action_menu_overflow_description);
			final ViewGroup decor = (ViewGroup)activity.getWindow().getDecorView();
			
			// Find the overflow button by its content description once the layout is done
			ViewTreeObserver vto = decor.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
			    @SuppressLint("NewApi")
			    public void onGlobalLayout() {
			    	ArrayList<View> outViews = new ArrayList<View>();
			    	decor.findViewsWithText(outViews, overflowText, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
	    			decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

	    			if (!outViews.isEmpty()) {
	    				ViewTinter.tintView(outViews.get(0), -2);
    				}
			     }
			});
			
		    // Tint all other views in the menu
		    tintMenuItems(menu);
		}
	}
	
	/**
	 * Tints the view's background, not its image drawable.
	 */
	public static void tintImageView(ImageView imageView, int tintColor) {
		if (null != imageView) {
			imageView.getBackground().setColorFilter(-1 == tintColor ? getAccentColor() : getTextColor(), PorterDuff.Mode.SRC_IN);
		}
	}
	
	public static void tintView(View view, int tintColor) {
		Drawable d = null;
		if (view instanceof ImageView) {
			d = ((ImageView)view).getDrawable();
		} 
		else if (view instanceof TextView) {
			// For a TextView only the left compound drawable, index 0, is tinted.
			d = ((TextView)view).getCompoundDrawables()[0];
		}

		if (d != null) {
			tintDrawable(d, tintColor);
		}
	}

	public static void tintImageViewDrawable(ImageView imageView, int tintColor) {
		if (null != imageView) {
			tintDrawable(imageView.getDrawable(), tintColor);
		}
	}

	public static Drawable tintDrawable(Drawable d, int tintColor) {
		return ViewTinter.tintDrawableWithAlpha(d, tintColor, true);
	}

	public static Drawable tintDrawableWithAlpha(Drawable d, int tintColor, boolean opaque) {
		d = applyColorFilter(d, -1 == tintColor ? getAccentColor() : getTextColor());
		if (d != null) {
			// 178 of 255 gives about 70% opacity when opaque is false.
			d.setAlpha(opaque ? 255 : 178);
		}
		return d;
	}
	
	public static Drawable applyColorFilter(Drawable d, int color) {
		if (d != null) {
			// mutate keeps the colour filter from spreading to other drawables that share this
			// one's constant state.
			d.mutate();
			d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return d;
	}
	
	public static void setTintedImageResource(ImageView imageView, int imageResourceId) {
		setTintedImageResourceWithAlpha(imageView, imageResourceId, -2);
	}

	/**
	 * alphaColor is passed as the tint selector, so -1 gives the primary colour; the drawable is
	 * loaded through the application context's resources.
	 */
	public static void setTintedImageResourceWithAlpha(ImageView imageView, int imageResourceId, int alphaColor) {
		Resources resources = ConnectionsApplication.getAppContext().getResources();
		Drawable theDrawable = resources.getDrawable(imageResourceId);
		ViewTinter.tintDrawable(theDrawable, alphaColor);
		imageView.setImageDrawable(theDrawable);
	}
	
    /**
     * Recurses into submenus so nested item icons are tinted as well.
     */
    private static void tintMenuItems( Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            
            // tint the menu item icon
            ViewTinter.tintDrawable(menuItem.getIcon(), -2);

            if (menuItem.hasSubMenu()) {
            	// Apply to any SubMenu items also
            	tintMenuItems(menuItem.getSubMenu());
            }
        }
    }
}
