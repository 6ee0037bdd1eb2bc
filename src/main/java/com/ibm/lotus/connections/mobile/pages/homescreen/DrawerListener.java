/*
 * Callbacks for a drawer view opening, closing and sliding, with sliding reporting an offset.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.view.View;

public interface DrawerListener
{
    public void onDrawerOpened(View drawerView);
    public void onDrawerClosed(View drawerView);
	public void onDrawerSlide(View drawerView, float slideOffset);
}
