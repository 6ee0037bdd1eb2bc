package com.ibm.lotus.connections.mobile.pages.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.StandardOptionsFragmentActivity;

/**
 * Base class for activities that want to implement navigation in the ActionBar
 */
public abstract class ActionBarNavigationActivity extends
    StandardOptionsFragmentActivity
{        
    /** Selected navigation mode. */
    private int navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;

    /** @see android.app.Activity#onResume() */
    @Override
    public void onResume()
    {
      // The mode depends on drawer state: standard while a drawer is open, the subclass default
      // otherwise.
      super.onResume();
      
      // Use standard navigation while a drawer is open, otherwise the subclass's default mode.
      applyNavigationMode( this.isAnyDrawerOpen() ? ActionBar.NAVIGATION_MODE_STANDARD : getDefaultNavigationMode() );
      
      refreshActionBar( getSupportActionBar(), true );
    }
    
    /**
     * Returns the current navigation mode of the ActionBar.
     *
     * @return The current ActionBar navigation mode.
     */
    public int getNavigationMode()
    {
      return navigationMode;
    }
    
    /**
     * Sets the navigation mode for the ActionBar.
     *
     * @param mode The navigation mode to set.
     * @see android.app.ActionBar#setNavigationMode(int mode)
     */
    public void applyNavigationMode( int mode )
    {
      navigationMode = mode;
      // The mode is stored before it is applied, so getNavigationMode reports the mode last
      // requested.
      getSupportActionBar().setNavigationMode( mode );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
      super.onCreate( savedInstanceState );
      // Must run before onSetupActionBar: getSupportActionBar only returns a bar after
      // setContentView has installed the toolbar.
      setupContainer();
      onSetupActionBar( getSupportActionBar() );
    }
    
    @Override
    public void onDrawerOpened( View drawerView )
    {
      applyNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
    }
    
    @Override
    public void onDrawerClosed( View drawerView )
    {
      applyNavigationMode( getDefaultNavigationMode() );
      refreshActionBar( getSupportActionBar(), true );
    }
    
    /** Lets subclass activities configure the actionbar. */
    protected abstract void onSetupActionBar( ActionBar bar );

    /** @return Normal navigation mode to be used when no drawer is open. */
    protected abstract int getDefaultNavigationMode();
    
    /** 
     * Called when actionbar needs to be invalidated. 
     * @param bar ActionBar object.
     * @param drawerShowing True on resume and drawer close, false on a new intent.
     */
    protected abstract void refreshActionBar( ActionBar bar, boolean drawerShowing );
    
    /** Initializes the container for the main fragment. */
    protected void setupContainer()
    {
      FrameLayout container = new FrameLayout( this );
      container.setId( R.id.main_fragment_container );
      setContentView( container );
    }
 
    /** Stores the new intent and refreshes the action bar. */
    @Override
    protected final void onNewIntent( Intent intent )
    {
      super.onNewIntent( intent );
      // Replaces the stored intent so later getIntent calls, including in refreshActionBar, see
      // the new one.
      this.setIntent( intent );
      refreshActionBar( getSupportActionBar(), false );
    }
    
    /**
     * Whether the activity stack should be cleared when a navigation item is launched.
     * @return
     *    <code>true always</code>
     */
  	public static boolean clearStackOnNavItemLaunch() {
  		return true;
  	}
}
