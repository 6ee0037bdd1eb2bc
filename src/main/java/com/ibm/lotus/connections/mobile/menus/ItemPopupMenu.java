/*
 * Replaces PopupMenu's own popup with a hand-built list. show turns each item of the inherited
 * Menu, in order, into a clickable row tagged with its MenuItem, and hands the column to
 * ViewUtils.showPopup at the anchor view. onClick runs the tapped row's item and dismisses the
 * PopupWindow that show kept.
 */
package com.ibm.lotus.connections.mobile.menus;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.views.RobotoMediumTextView;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class ItemPopupMenu extends PopupMenu implements View.OnClickListener {
  private Context context;
  private PopupWindow popupWindow;
  private View anchor;

  public ItemPopupMenu(Context context, View element) {
    super(context, element);
    this.context = context;
    this.anchor = element;
  }

  /**
   * Sizes are dp converted to pixels: 16dp for side padding and the icon-text gap, 24dp for icons
   * and text height, and 48dp per row.
   */
  public void show() {
    int padding = ViewUtils.dpToPx(context, 16.0f);
    int imageSize = ViewUtils.dpToPx(context, 24.0f);
    int itemHeight = ViewUtils.dpToPx(context, 48.0f);

    Menu menu = getMenu();
    LinearLayout menuLayout = new LinearLayout(context);

    menuLayout.setOrientation(LinearLayout.VERTICAL);
    menuLayout.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);

    for (int i = 0; i < menu.size(); i++) {
      MenuItem menuItem = menu.getItem(i);
      LinearLayout itemLayout = new LinearLayout(context);

      itemLayout.setPadding(padding, 0, padding, 0);
      itemLayout.setOnClickListener(this);
      itemLayout.setClickable(true);
      itemLayout.setGravity(Gravity.CENTER_VERTICAL);
      itemLayout.setTag(menuItem);

      // Items without an icon get no image view, and their text gets no gap.
      if (menuItem.getIcon() != null) {
        ImageView image = new ImageView(context);

        image.setImageDrawable(menuItem.getIcon());
        itemLayout.addView(image, imageSize, imageSize);
      }

      RobotoMediumTextView textView =
          new RobotoMediumTextView(context);

      // The layout direction comes from the default locale: the gap goes on the text's left for
      // left-to-right locales and on its right for right-to-left ones.
      boolean rtl =
          BidiHelper.getLayoutDirection(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;

      if (!rtl) {
        textView.setPadding((menuItem.getIcon() != null ? padding : 0), 0, 0, 0);
      } else {
        textView.setPadding(0, 0, (menuItem.getIcon() != null ? padding : 0), 0);
      }

      textView.setText(menuItem.getTitle());
      textView.setTextColor(context.getResources().getColor(R.color.REAGAN_NAVY));
      itemLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, imageSize);

      menuLayout.addView(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
    }

    // The popup background is transparent, leaving the dialog frame on menuLayout as the visible
    // border.
    popupWindow = ViewUtils.showPopup(anchor, menuLayout, context.getResources().getDrawable(R.color.TRANSPARENT));
  }

  @Override public void onClick(View view) {
    Object tag = view.getTag();

    if (tag instanceof MenuItem) {
      MenuItem menuItem = (MenuItem) tag;

      try {
        // Calls a public no-argument "invoke" found by reflection on the item's runtime class. A
        // failure is logged, the menu performs the item's action if it was not reached, and the
        // popup still closes.
        menuItem.getClass().getMethod("invoke").invoke(menuItem);
      } catch (Exception e) {
        Log.w("ItemPopupMenu", "Menu item invoke failed", e);
        if (!(e instanceof InvocationTargetException)) {
          getMenu().performIdentifierAction(menuItem.getItemId(), 0);
        }
      }

      popupWindow.dismiss();
    }
  }
}
