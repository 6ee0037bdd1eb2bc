/*
 * Base fragment that ties a page to its hosting activity. On attach and detach it registers and
 * unregisters itself with an ActionBarFragmentActivity host, and it offers helpers for titles, the
 * support action bar, drawer listeners and the options menu. Subclasses opt into the options menu
 * by overriding shouldShowOptionsMenu, which onCreate reads once. On each resume, when a feature
 * flag is on and a view exists, a one-shot layout listener hands the subclass's coach marks to the
 * activity after the next layout pass.
 */
package com.ibm.lotus.connections.mobile.pages.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachMarkListener;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.pages.homescreen.DrawerListener;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ActionBarFragment extends MenuAwareFragment  {
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		// The hook is read only here, so a later change to its result has no effect until the
		// fragment is created again.
		setHasOptionsMenu(shouldShowOptionsMenu());
			
		
	}
	
	/**
	 * Defaults to no menu; subclasses that inflate menu items must return true.
	 */
	protected boolean shouldShowOptionsMenu() {
		return false;
	}
	
	/**
	 * Makes the host rebuild its menu so onPrepareOptionsMenu runs again; the fragment must be
	 * attached, since getActivity is dereferenced without a null check.
	 */
	protected void refreshOptionsMenu() {
		getActivity().supportInvalidateOptionsMenu();
	}
	
	protected void setActionBarVisible(boolean visible) {
		if(getActivity() instanceof ActionBarFragmentActivity) {
			((ActionBarFragmentActivity)getActivity()).showProgress(visible);
		}
	}
	
	protected void setTitle2( int titleId ) {
		if( getActivity() != null ) {
			getActivity().setTitle(titleId);
		}
	}
	
	protected void setTitle3( String title ) {
		if( getActivity() != null ) {
			getActivity().setTitle(title);
		}
	}
	
	/**
	 * Returns null when detached; the cast requires an AppCompatActivity host.
	 */
	protected ActionBar getSupportActionBar() {
		final AppCompatActivity activity = (AppCompatActivity)getActivity();
		return activity != null ? activity.getSupportActionBar() : null;
	}
	
	/**
	 * Casts without a check, so calling this from a host that is not an ActionBarFragmentActivity
	 * throws ClassCastException.
	 */
	protected void addHomescreenCallback( DrawerListener listener ) {
		((ActionBarFragmentActivity)getActivity()).addDrawerListener(listener);
	}
	
	protected void removeHomescreenCallback( DrawerListener listener ) {
		((ActionBarFragmentActivity)getActivity()).removeDrawerListener(listener);
	}
	
	/**
	 * Default is an empty list, so pages that do not override it show no coach marks.
	 */
	public ArrayList<CoachMark> getCoachmarkItems() {
		return new ArrayList<CoachMark>();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		if(getActivity() instanceof ActionBarFragmentActivity) { 
			((ActionBarFragmentActivity)getActivity()).addFragment(this);
		}
		
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		if(getActivity() instanceof ActionBarFragmentActivity) { 
			((ActionBarFragmentActivity)getActivity()).removeFragment(this);
		}
		  
		   // Null out the child fragment manager so a detached fragment does not keep a stale one.
		   try {
		       // The field is looked up by name; if it is absent the failure is rethrown unchecked
		       // and the detach crashes.
		       Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		           childFragmentManager.setAccessible(true);
		           childFragmentManager.set(this, null);

		   } catch (NoSuchFieldException e) {
		       throw new RuntimeException(e);
		   } catch (IllegalAccessException e) {
		       throw new RuntimeException(e);
		   }		
		
	}
	
	protected void showActionBarItem(int itemId) {
		 ((ActionBarFragmentActivity)getActivity()).closeDrawer(itemId);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		if(FeatureFlags.isEnabled(16) && getView() != null) {
			getView().getViewTreeObserver().addOnGlobalLayoutListener(new CoachmarkLayoutListener(getView(), this, getActivity()));
		}
	}
	
	/**
	 * Waits for the first global layout after registration, then removes itself so it acts once
	 * per registration.
	 */
	public static class CoachmarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View view;
        ActionBarFragment fragment;
        Activity activity;
        public CoachmarkLayoutListener(View viewToApplyTo, ActionBarFragment frag, Activity act) {
            super();
            view = viewToApplyTo;
            fragment = frag;
            activity = act;
        }
        @SuppressWarnings("deprecation")
		@Override
        public void onGlobalLayout() {
        	// A layout that arrives after the fragment has paused skips the coach marks but still
        	// unregisters below.
        	if (fragment.isResumed()) {
        		if (activity instanceof CoachMarkListener) {
        			((CoachMarkListener) activity).setCoachMarks(fragment.getCoachmarkItems());
        		}
        	}
        	if (view != null) {
        		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        	}
        }
    }
	
}
