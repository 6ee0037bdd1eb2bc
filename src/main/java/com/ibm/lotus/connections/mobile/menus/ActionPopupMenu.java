package com.ibm.lotus.connections.mobile.menus;

import android.content.Context;
import android.view.View;

/**
 * The actions popup of a list row: the item popup menu under the name the file lists use.
 */
public class ActionPopupMenu extends ItemPopupMenu {

  public ActionPopupMenu(Context context, View anchor) {
    super(context, anchor);
  }
}
