package com.ibm.lotus.connections.mobile.pages.actionbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ibm.lotus.actioncenter.OrientMeFragment;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMarkFragmentActivity;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
import com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.NetworkConnectivityReceiver;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An extension of FragmentActivity that works with ActionBar, and has
 * navigation drawer support.
 */
public class ActionBarFragmentActivity extends CoachMarkFragmentActivity 
		implements DrawerListener, NetworkConnectivityReceiver.ConnectivityListener
{  
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, "
			+ "Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted"
			+ " Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Acme Software."; 
  
  /** Navigation drawer layout. */
  private DrawerLayout drawerLayout;
  
  /** Toggle for the drawer. */
  private ActionBarDrawerToggle drawerToggle;
	
  /** ActionBar object. */
  private ActionBar actionBar;
  
  /** The toolbar view */
  private Toolbar toolbar;
  
  /** False upon initialization, set to true when the device back button opens the drawer on the home page. */
  private boolean expectingBack;
  
  /** The title being shown on the ActionBar. */
  private CharSequence titleText;
  
  /** The list of drawer listeners, to be notified when drawer opens, closes, etc. */
  private List<DrawerListener> drawerListeners;
  
  /** Handler for delaying the progress bar hiding. */
  private Handler progressHandler;
  
  /** Runnable to be used in progressHandler. */
  private Runnable hideProgressTask;
  
  /** ProgressBar instance. */
  private View progressBar;
  
  /** Key-value store of Fragment request IDs. */
  private Bundle requests = new Bundle();
  
  /** Stack of fragments that have yet to be garbage-collected. */
  private List<WeakReference<Fragment>> fragments = new ArrayList<WeakReference<Fragment>>();
	
  /**
   * Returns a copy of the intent used to launch the provided 
   * fragment's parent activity.
   * 
   * @param forFragment Fragment having its parent activity questioned.
   */
  public Intent getFragmentIntent( Fragment forFragment )
  {
    // Returns a copy rather than the activity's own intent, so callers can change it without
    // affecting the running activity.
    return FavoritesHelper.copyIntent(
        forFragment.getActivity().getIntent() );
  }
  
  /**
   * Adds the provided fragment to the fragment stack.
   *
   * @param fragment Fragment to add.
   */
  protected void addFragment( Fragment fragment )
  {
    fragments.add( new WeakReference<Fragment>(fragment) );
  }
  
  /**
   * Removes the provided fragment, and any collected ones, from the fragment stack.
   *
   * @param fragment Fragment to remove.
   */
  protected void removeFragment( Fragment fragment )
  {
    // Walks backwards so that removing an entry does not shift the ones still to be checked.
    // Entries whose fragment has been collected are dropped on the way.
    int index = fragments.size();
    while( index-- > 0 )
    {
      WeakReference<Fragment> ref = fragments.get(index);
      if( ref.get() == null || ref.get().equals(fragment))
      {
        fragments.remove(ref);
      }
    }
  }
  
  /**
   * Returns a collection of fragments that are currently
   * visible to the user.
   */
  protected ArrayList<Fragment> getVisibleFragments()
  {
    //If the fragment is visible to the user...
    ArrayList<Fragment> retval = new ArrayList<Fragment>();
    for( WeakReference<Fragment> ref : fragments )
    {
      Fragment frag = ref.get();
      // Both checks are needed: a fragment can be added and visible in the layout while its
      // user-visible hint is false, as with off-screen pager pages.
      if( frag != null && frag.isVisible() && frag.getUserVisibleHint() )
      {
        retval.add(frag);
      }
    }
    return retval;
  }
  
  
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // The drawer must exist before a subclass calls setContentView after super.onCreate, because
    // setContentView wraps the content in drawerLayout only when it is non-null.
    if(hasNavigationDrawer()){
      initDrawer();
    }
    
    // Restore state from instance.
    if( savedInstanceState != null )
    {
      expectingBack = savedInstanceState.getBoolean( "expBack" );
      // The request map carries the fragment references saved in onSaveInstanceState, so results
      // for child fragments can still be routed after the activity is recreated.
      requests = savedInstanceState.getBundle( "requests" );
    }
    
    //Initialize the drawer listener list.
    drawerListeners = new ArrayList<DrawerListener>();
    AppLogger.logFiner( "Activity Lifecycle onCreate %s", getClass().getCanonicalName() );
  }
  
  @Override
  protected void onSaveInstanceState( Bundle outState )
  {
    outState.putBoolean( "expBack", expectingBack );
    outState.putBundle( "requests", requests );
    super.onSaveInstanceState( outState );
  }
  
  @Override
  protected void onPause()
  {
    // Paired with registerListener in onResume, so connectivity changes are only received while
    // the activity is in the foreground.
    if (needsConnectivityReceiver()) {
      NetworkConnectivityReceiver.unregisterListener( this );
    }
    super.onPause();
    // Paired with addDrawerListener in onResume, so this activity is in its own listener list at
    // most once per resume.
    removeDrawerListener( this );
    AppLogger.logFiner( "Activity Lifecycle onPause %s", getClass().getCanonicalName() );
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (needsConnectivityReceiver()) {
      NetworkConnectivityReceiver.registerListener( this );
      // Changes that happened while paused were not received, so the current state is applied
      // straight away. A null active network shows the connectivity view.
      ConnectivityManager cm = (ConnectivityManager)getSystemService( CONNECTIVITY_SERVICE );
      onConnectivityChanged( cm.getActiveNetworkInfo() );
    }
    addDrawerListener( this );
    
    // Handle a server configuration that has become inactive.
    ServerConfig.handleInactivity( this );
    ViewTinter.tintToolbarNavigation( toolbar );
    AppLogger.logFiner( "Activity Lifecycle onResume %s", getClass().getCanonicalName() );
  }
  
  /**
   * Whether this activity listens for network connectivity changes
   * and shows the connectivity view.
   *  
   * @return true if this activity needs the connectivity receiver
   */
  protected boolean needsConnectivityReceiver() {
    return true;
  }
  
  /**
   * Indicates whether this is the drawer home activity.
   * A drawer home is one which can be navigated-up to hide
   * the main navigation drawer. Note, a drawer home is not expected 
   * to be exited to any other activity in the application, and therefore
   * it will include a call to the navigation-up function when users
   * press the back key.
   * 
   * @return Whether this is the drawer home activity.
   */
  protected boolean isDrawerHome()
  {
    return false;
  }
  
  /**
   * Indicates whether this activity has a navigation drawer.
   * 
   * Some subclasses may not want a navigation drawer (they may want the activity to be dismissible with the back button).
   * Return false from {@code hasNavigationDrawer} to avoid providing a navigation drawer. 
   *  
   * @return true if this activity has a navigation drawer
   */
  protected boolean hasNavigationDrawer() {
    // No drawer is offered until a server configuration exists.
    return ServerConfig.getCurrentInstance() != null;
  }
  
  /**
   * Returns the title to be used on the ActionBar.
   *
   * @return The ActionBar title.
   */
  public CharSequence getActionBarTitle()
  {
    return getTitle();
  }
  
  /** 
   * Indicates whether this fragment shows the ActionBar. Default
   * value is true.
   * 
   * @return Whether to show the ActionBar.
   */
  public boolean showsActionBar()
  {
    return true;
  }
  
  /** Finishes view screen-related tasks. */
  private void onFinish()
  {
    if( actionBar != null )
    {
      if( showsActionBar() )
      {
        if( showsHomeUp() )
        {
          actionBar.setDisplayHomeAsUpEnabled( true );
          actionBar.setHomeButtonEnabled( true );
        }
        setTitle( getActionBarTitle() );
        ViewTinter.tintStatusBar( getWindow() );
        ViewTinter.tintActionBar( actionBar );
      }
      else
      {
        actionBar.hide();
      }
    }
  }
  
  /** 
   * Indicates whether this activity should show the ActionBar home button.
   * 
   * @return True if it should show the navigate-up button.
   */
  protected boolean showsHomeUp()
  {
    return true;
  }
  
  /**
   * Returns the intent associated with launching the home activity.
   * Override the getHomeIntent() function to change the launched intent.
   * 
   * @return Intent to be used for launching the home activity.
   */
  protected Intent getHomeIntent()
  {
    return ServerConfig.getCurrentInstance().getLauncherIntent( this );
  }
  
  /**
   * Returns to the launcher activity, using the intent returned
   * from the getHomeIntent() function.
   */
  protected void returnToLauncher()
  {
    Intent home = getHomeIntent();
    LotusUtils.startActivitySafely( this, home );
    finish();
  }
  
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Handle item selection.
    boolean retval = true;
	  
    switch( item.getItemId() )
    {
      case android.R.id.home:
        // A non-home activity treats the home button as "up". The drawer home first closes an open
        // end drawer, then falls through so the toggle can open or close the start drawer.
        if( isDrawerHome() == false )
        {
          navigateUp();
          break;
        }
        if( isDrawerOpen(getEndGravity()) )
        {
          closeDrawer( getEndGravity() );
          break;
        }
        // Otherwise fall through so that the drawer toggle can handle the event.
        
      default:
        // Otherwise, let drawer toggle or base class handle it.
        ActionBarDrawerToggle toggle = drawerToggle;
        if( toggle == null || toggle.onOptionsItemSelected(item) == false )
        {
          ViewTinter.tintToolbarNavigation( toolbar );
          retval = super.onOptionsItemSelected( item );
        }
    }
    
    return retval;
  }
  
  /**
   * Navigates up to the parent activity. If the current activity was started
   * by the ConnectionsLauncher, it transitions to the launcher (using
   * returnToLauncher), otherwise it just finishes.
   */
  protected void navigateUp()
  {
    // Return to the launcher if started from it, otherwise just finish.
    if( getCallingActivity() != null &&
        ConnectionsLauncher.class.getName().equals(getCallingActivity().getClassName()) )
    {
      returnToLauncher();
    }
    else
    {
      finish();
    }
  }
  
  @Override
  public void setContentView( @LayoutRes int layoutResID )
  {
    // All setContentView overloads end up in the (View, LayoutParams) version, which wraps the
    // content in the toolbar decor and the drawer.
    setContentView( getLayoutInflater().inflate(layoutResID, null) );
  }
  
  @Override
  public void setContentView( View view )
  {
    setContentView( view, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
  }
  
  @Override
  public void setContentView( View view, ViewGroup.LayoutParams params )
  {
    // Inflate base drawer layout.
    ViewGroup decor = (ViewGroup)getLayoutInflater().inflate( getContentLayoutId(), null );
    
    toolbar = (Toolbar)decor.findViewById( R.id.mainToolbar );
    setSupportActionBar(toolbar);
    
    // Initialize ActionBar.
    actionBar = getSupportActionBar();
    
    // Set up the network connectivity view; tapping it hides it.
    if ( needsConnectivityReceiver() ) {
      decor.findViewById( R.id.network_connectivity_view_id ).setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          v.setVisibility( View.GONE );
        }
      } );
    }

    // Insert content into the frame, and set as view.
    ViewGroup content = (ViewGroup)decor.findViewById( R.id.content_frame );
    // Any placeholder children in the content frame are replaced by the given view.
    content.removeAllViews();
    content.addView( view );
    
    if( drawerLayout != null )
    {
      // Wrap the decor in the drawer layout.
      drawerLayout.addView( decor, 0 );
      decor = drawerLayout;
    }
    
    super.setContentView( decor, params );
    // Runs after super.setContentView, once actionBar has been obtained from the new toolbar.
    onFinish();
    
    // Set up coach marks, only if the feature is enabled.
    if( FeatureFlags.isEnabled(16) )
    {
      decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          View btn = ActionBarFragmentActivity.this.findViewById( android.R.id.content );
          if( btn != null && btn.getViewTreeObserver() != null )
          {
            // Removes itself after the first layout pass, so the coach marks are built only once
            // per setContentView.
            btn.getViewTreeObserver().removeGlobalOnLayoutListener( this );
          }
          ArrayList<CoachMark> coachMarks = createCoachMarkList();
          ActionBarFragmentActivity.this.setCoachMarks( coachMarks );
        }
      });
    }
  }
  
  /**
   * Returns the layout ID of the layout for the content.
   * @return Content layout ID.
   */
  protected int getContentLayoutId()
  {
    return R.layout.content;
  }
  
  /** @see android.app.Activity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams) */
  @Override
  public void addContentView( View view, ViewGroup.LayoutParams params )
  {
    ViewGroup contentDecor = (ViewGroup)findViewById( R.id.content_decor );
    if( contentDecor == null )
    {
      // Layouts without a content_decor view get the platform behaviour.
      super.addContentView( view, params );
    }
    else
    {
      contentDecor.addView( view, params );
    }
  }
  
  /** @return The coach marks to be shown after the UI is initialized. */
  @Override
  public ArrayList<CoachMark> createCoachMarkList()
  {
    ArrayList<CoachMark> retval = super.createCoachMarkList();
    
    // If drawer is enabled and has never been shown, show drawer hint.
    if( isDrawerHome() && hasNavigationDrawer() )
    {
      CoachmarkManager.addIfUnseen( retval, CoachmarkManager.KEY_NAV );
    }
    
    return retval;
  }
  
  /**
   * Initializes and shows/hides the progressbar.
   *
   * @param visible True to show, false to hide.
   */
  public void showProgress( boolean visible )
  {
    if( progressBar == null )
      progressBar = findViewById( R.id.smooth_progress_bar );
    
    //Initialize the hide delay if necessary.
    if( progressHandler == null )
      progressHandler = new Handler();
    if( hideProgressTask == null )
    {
      hideProgressTask = new Runnable()
      {
        @Override
        public void run()
        {
          progressBar.setVisibility( View.GONE );
        }
      };
    }
    
    //Remove any pending hide tasks.
    progressHandler.removeCallbacks( hideProgressTask );
    
    // Set the progressbar visibility, hide after 500 ms.
    if( visible )
    {
      progressBar.setVisibility( View.VISIBLE );
    }
    else
    {
      progressHandler.postDelayed( hideProgressTask, 500 );
    }
  }
  
  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerOpened(android.view.View) */
  private void notifyDrawerOpened( View drawerView )
  {
    // The title is updated first, so listeners see the app-name title used while a drawer is open.
    updateTitle();
    
    //Notify all drawer listeners.
    for( DrawerListener listener : drawerListeners )
    {
      listener.onDrawerOpened( drawerView );
    }
    updateHomeButton( false );
    // Rebuilds the menu so that onPrepareOptionsMenu can hide the items while the drawer is open.
    supportInvalidateOptionsMenu();
  }
  
  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerClosed(android.view.View) */
  private void notifyDrawerClosed( View drawerView )
  {
    updateTitle();
    
    //Notify all drawer listeners.
    for( DrawerListener listener : drawerListeners )
    {
      listener.onDrawerClosed( drawerView );
    }
    updateHomeButton( true );
    supportInvalidateOptionsMenu();
  }
  
  /**
   * Show / hide the navigation up indicator, unless this is the drawer home.
   * @param showNavigationUpIndicator Whether to show the navigation up indicator.
   */
  private void updateHomeButton( boolean showNavigationUpIndicator ) {
    // On the drawer home the toggle owns the home button, so it is left alone.
    if( isDrawerHome() == false ) {
      actionBar.setDisplayHomeAsUpEnabled( showNavigationUpIndicator );
      actionBar.setHomeButtonEnabled( showNavigationUpIndicator ); 
    }
  }
  
  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerSlide(android.view.View, float) */
  private void notifyDrawerSlide( View drawerView, float slideOffset )
  {
    //Notify all drawer listeners.
    for( DrawerListener listener : drawerListeners )
    {
      listener.onDrawerSlide( drawerView, slideOffset );
    }
  }
  
  /**
   * Initializes the navigation drawer layout and its listeners.
   */
  private void initDrawer()
  {
    // Initialize the drawer layout.
    drawerLayout = new DrawerLayout( this );
    drawerLayout.setId( R.id.drawerLayout );
    drawerLayout.setFocusableInTouchMode( false );
    
    // Inflate drawer layouts, add them to the drawer layout.
    if( hasNavigationDrawer() ) {
      this.getLayoutInflater().inflate( R.layout.navigation_drawer, drawerLayout, true );
    }
    
    boolean inOnpremWithOrientMe = 
        FeatureFlags.isEnabled( 16384 ) &&
        ServerConfig.hasAccount() &&
        ServerConfig.getCurrentInstance().isOrientMeEnabled();
    
    if( inOnpremWithOrientMe )
    {
      // Inflate Orient Me fragment layout.
      this.getLayoutInflater().inflate(
          R.layout.action_center, drawerLayout, true );
      
      // and set initial context.
      FragmentManager manager = getSupportFragmentManager();
      OrientMeFragment fragment = (OrientMeFragment)manager.findFragmentByTag(
          getString(R.string.actionCenterTag) );
      if( fragment != null )
      {
        ServerConfig config = ServerConfig.getCurrentInstance();
        // A null context is passed when no server configuration is current.
        fragment.setActionCenterContext( config == null ? null : config.getActionCenterContext() );
      }
    }
    
    // Register a drawer listener to notify the drawer listeners.
    drawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START );
    
    // Non-home activities get a plain listener; only the drawer home gets an ActionBarDrawerToggle
    // for the home button.
    if( hasNavigationDrawer() && !isDrawerHome() ) {
        drawerLayout.setDrawerListener( new DrawerLayout.SimpleDrawerListener() {

          @Override
          public void onDrawerClosed( View drawerView )
          {
            notifyDrawerClosed( drawerView );
          }

          @Override
          public void onDrawerOpened( View drawerView )
          {
            notifyDrawerOpened( drawerView );
          }
    
          @Override
          public void onDrawerSlide( View drawerView, float slideOffset )
          {
            notifyDrawerSlide( drawerView, slideOffset );
          }
        } );
    } else if( hasNavigationDrawer() ) {
      // Only use a home button drawer toggle on the drawer home activity.
      drawerToggle = new ActionBarDrawerToggle( this, drawerLayout, toolbar,
          R.string.open, R.string.share ) 
      {
        @Override
        public void onDrawerClosed(View view)
        {
          super.onDrawerClosed( view );
          // Clearing this lets the next back press run the drawer logic in onBackPressed again,
          // instead of going straight to the final branch.
          expectingBack = false;
          notifyDrawerClosed( view );
        }
    
        @Override
        public void onDrawerOpened(View view)
        {
          super.onDrawerOpened( view );
          notifyDrawerOpened( view );
        }
    
        @Override
        public void onDrawerSlide(View view, float in)
        {
          super.onDrawerSlide( view, in );
          notifyDrawerSlide( view, in );
        }
      };
      drawerLayout.setDrawerListener( drawerToggle );
      }
  }
  
  @Override
  public boolean onPrepareOptionsMenu( Menu menu )
  {
    // If a navigation drawer is open, make all menu items invisible.
    if( isAnyDrawerOpen() )
    {
      final Menu localMenu = menu;
      Handler h = new Handler();
      // Posting defers the hiding until after this prepare pass, including overrides that set
      // items visible after calling super.
      h.post( new Runnable()
      {
        @Override
        public void run()
        {
          for( int index = 0; index < localMenu.size(); index++ )
          {
            localMenu.getItem( index ).setVisible( false );
          }
        }
      });
    }
    
    ViewTinter.tintOverflowMenu( menu, this );
    return super.onPrepareOptionsMenu( menu );
  }
  
  @Override
  protected void onPostCreate( Bundle savedInstanceState )
  {
    super.onPostCreate( savedInstanceState );
    if( drawerToggle != null )
    {
      // Run after state restore so the toggle indicator matches whether the drawer is actually
      // open.
      drawerToggle.syncState();
    }
    updateTitle();
  }
  
  @Override
  public void onConfigurationChanged( Configuration newConfig )
  {
    super.onConfigurationChanged( newConfig );
    if( drawerToggle != null )
    {
      drawerToggle.onConfigurationChanged( newConfig );
    }
  }
  
  /** @return Returns this object as an activity's object reference. */
  public Activity asActivity()
  {
    return this;
  }
  
  /**
   * @see com.ibm.lotus.connections.mobile.support.NetworkConnectivityReceiver.ConnectivityListener#onConnectivityChanged(android.net.NetworkInfo)
   */
  @Override
  public void onConnectivityChanged( NetworkInfo networkInfo )
  {
    AppLogger.logEntryMessage( "connectivityChanged" );
    View connectivityView = findViewById( R.id.network_connectivity_view_id );
    if( connectivityView != null )
    {
      int visibility = View.VISIBLE;
      if( networkInfo != null && networkInfo.isConnected() )
      {
        visibility = View.GONE;
      }
      connectivityView.setVisibility( visibility );
    }
    AppLogger.logExitValue( "connectivityChanged" );
  }
  
  /** @see android.app.Activity#setTitle(int) */
  @Override
  public void setTitle( int resId )
  {
    // A zero id means no title. It maps to an empty string rather than calling getString(0), which
    // would throw Resources.NotFoundException.
    if( resId == 0 )
    {
      setTitle( "" );
    }
    else
    {
      setTitle( getString(resId) );
    }
  }
  
  /** @see android.app.Activity#setTitle(java.lang.CharSequence) */
  @Override
  public void setTitle( CharSequence title )
  {
    titleText = title;
    updateTitle();
  }
  
  protected void updateTitle()
  {
    if( actionBar == null || showsActionBar() == false )
    {
      return;
    }
    
    // Set the title on the ActionBar.
    CharSequence title = this.titleText;
    // A missing title is shown as empty rather than passed as null.
    if( title == null )
    {
      title = "";
    }
    
    // Replace the title with the server app name, if
    // a drawer is currently visible.
    if( this.isAnyDrawerOpen() && ServerConfig.hasAccount() )
    {
      ServerConfig config = ServerConfig.getCurrentInstance();
      title = config.getAppName();
    }
    title = ViewTinter.tintText( title );
    actionBar.setTitle( title );
  }
  
  /**
   * Closes the drawer if it is open, otherwise, goes
   * to the activity from where we came, or to the home launcher
   * activity.
   */
  @Override
  public void onBackPressed()
  {
    // Back is consumed with no action while an overlay is visible. Otherwise the order is: close
    // the end drawer, then handle the start drawer, then leave.
    if( isOverlayVisible() )
    {
      //Do nothing here because we want to prevent going back to
      //the home page while overlay is open.
    }
    else if( drawerLayout != null && isDrawerOpen(getEndGravity()) )
    {
      // Close end drawer, if the end drawer is open.
      closeDrawer( getEndGravity() );
    }
    else if( drawerLayout != null && expectingBack == false )
    {
      // Close or open the start drawer, depending on its state and the activity.
      if( isDrawerOpen(getStartGravity()) )
      {
        closeDrawer( getStartGravity() );
      }
      else
      {
        // If drawer home activity, and start from launcher, slide open drawer.
        if( getCallingActivity() != null &&
            ConnectionsLauncher.class.getName().equals(getCallingActivity().getClassName()) &&
            isDrawerHome() )
        {
          openDrawer( getStartGravity() );
          expectingBack = true;
        }
        else if( isDrawerHome() == false &&
            getCallingActivity() != null &&
            ConnectionsLauncher.class.getName().equals(getCallingActivity().getClassName()) )
        {
          returnToLauncher();
        }
        else if( getCallingActivity() == null && isDrawerHome() )
        {
          openDrawer( getStartGravity() );
          expectingBack = true;
        }
        else 
        {
          super.onBackPressed();
        }
      }
    }
    else
    {
      // Location tracking is only stopped when leaving an activity that has a drawer.
      if( drawerLayout != null )
      {
        LocationService.stopTracking();
      }
      super.onBackPressed();
    }
  }

  /** @return True if either drawer is open. */
  public boolean isAnyDrawerOpen()
  {
    return this.isDrawerOpen( getStartGravity() ) || this.isDrawerOpen( getEndGravity() );
  }

  /**
   * Whether the start or end drawer is open.
   * @param gravity Start or end drawer indicator.
   * @return Whether its open.
   */
  public boolean isDrawerOpen( int gravity )
  {
    // Returns false when no drawer layout exists, so callers without a drawer see every drawer as
    // closed.
    return drawerLayout != null && drawerLayout.isDrawerOpen( gravity );
  }
  
  /** Opens the drawer in the given gravity direction. */
  public void openDrawer( int gravity )
  {
    drawerLayout.openDrawer( gravity );
  }
  
  /** Closes any open drawer in the given gravity direction. */
  public void closeDrawer( int gravity )
  {
    drawerLayout.closeDrawer( gravity );
  }
  
  /** @return The start gravity value of the current device. */
  public static int getStartGravity()
  {
    // START and END are relative gravities, so they follow the layout direction and swap sides in
    // right-to-left locales.
    return Gravity.START;
  }
  
  /** @return The end gravity value of the current device. */
  public static int getEndGravity()
  {
    return Gravity.END;
  }
  
  /**
   * Adds the given listener to the subclass's listener list.
   *
   * @param listener The listener to be notified.
   */
  public void addDrawerListener( DrawerListener listener )
  {
    drawerListeners.add( listener );
  }
  
  /**
   * Removes the given listener from the subclass's listener list.
   *
   * @param listener The listener to be removed.
   */
  public void removeDrawerListener( DrawerListener listener )
  {
    drawerListeners.remove( listener );
  }
  
  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerOpened(android.view.View) */
  @Override
  public void onDrawerOpened( View drawerView )
  {
    /* Default implementation does nothing. */
  }

  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerClosed(android.view.View) */
  @Override
  public void onDrawerClosed( View drawerView )
  {
    /* Default implementation does nothing. */
  }

  /** @see com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener#onDrawerSlide(android.view.View, float) */
  @Override
  public void onDrawerSlide( View drawerView, float slideOffset )
  {
    /* not used for now. */
  }
  
  @Override
  protected void onActivityResult(int requestCode, int status, Intent data)
  {
    // Codes with the high bit set are the ones made in startActivityFromFragment. Example: 0x8005
    // & 0x7FFF gives id 5.
    if( (requestCode & 0x8000) != 0 )
    {
      int id = requestCode & 0x7FFF;
      try
      {
        // -1 is passed to the child when no code was stored for this id.
        int childCode = requests.getInt( "request." + id, -1 );
        
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment frag1 = fragmentManager.getFragment( requests, "parent." + id );
        if( frag1 != null )
        {
          FragmentManager childManager = frag1.getChildFragmentManager();
          Fragment frag2 = childManager.getFragment( requests, "child." + id );
          frag2.onActivityResult( childCode, status, data );
        }
      }
      catch( Exception ex )
      {
        AppLogger.logFiner( "Result for child request %s was not delivered: %s", id, ex );
      }
      requests.remove( "request." + id );
      requests.remove( "parent." + id );
      requests.remove( "child." + id );
    }
    else
    {
      super.onActivityResult( requestCode, status, data );
    }
  }
  
  /** @see android.support.v4.app.FragmentActivity#startActivityFromFragment(android.support.v4.app.Fragment, android.content.Intent, int) */
  @Override
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode)
  {
    // Only nested fragments are remapped here; top-level fragments go through the support library
    // after a check that the intent resolves.
    Fragment parentFragment = fragment.getParentFragment();
    if( parentFragment != null )
    {
      //Increment key and map request code. Cap at
      //32K since we leave the highest bit to indicate
      //that the request originated from a child fragment.
      int key = requests.getInt( "key", 0 );
      // The key wraps at 0x8000: a stored 0x7FFF becomes 0. After the high bit is set the code
      // stays between 0x8000 and 0xFFFF, within the 16 bits FragmentActivity accepts.
      key = ++key % 0x8000;
      
      //Use requests to store numbers defining the request.
      requests.putInt( "key", key );
      requests.putInt( "request." + key, requestCode );
      
      //Store fragment data.
      FragmentManager manager = this.getSupportFragmentManager();
      // putFragment stores a reference by the fragment's saved state key, so getFragment can find
      // the fragment again after recreation.
      manager.putFragment( requests, "parent." + key, parentFragment );
      
      manager = parentFragment.getChildFragmentManager();
      manager.putFragment( requests, "child." + key, fragment );
      
      //Set highest bit to indicate that it is a child request, and execute.
      key |= 0x8000;
      LotusUtils.startActivityForResultSafely( this, intent, key );
      return;
    }
    
    if(LotusUtils.canResolveIntent(this, intent))
    {
      super.startActivityFromFragment(fragment, intent, requestCode);
    }
    else
    {
      LotusUtils.showUnresolvedIntentError(this);
    }
  }
  
  /**
   * Handle any touch events that occur. A down event is consumed if the
   * server configuration is handled as inactive.
   */
  @Override
  public final boolean dispatchTouchEvent( MotionEvent event )
  {
    // Only down events are checked, so a gesture or key press that is already in progress still
    // completes.
    if( event.getAction() == MotionEvent.ACTION_DOWN )
    {
      // Consume the event if the server configuration is inactive.
      if( ServerConfig.handleInactivity(this) )
      {
        return true;
      }
    }
    return super.dispatchTouchEvent(event);
  }
  
  /**
   * Handle any key events that occur. A down event is consumed if the
   * server configuration is handled as inactive.
   */
  @Override
  public final boolean dispatchKeyEvent( KeyEvent event )
  {
    if( event.getAction() == KeyEvent.ACTION_DOWN )
    {
      // Consume the event if the server configuration is inactive.
      if( ServerConfig.handleInactivity(this) )
      {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  public Toolbar getToolbar()
  {
    return this.toolbar;
  }
  
  /**
   * Returns the search scope for this activity. Subclasses override this as needed.
   * @return
   *    <code>null</code> by default.
   */
  protected SearchScope prepareFloatingMenu() {
    return null;
  }
}
