/*
 * Installs a replacement window callback at the first onStart that finds a dialog window, and
 * routes runtime permission results through EasyPermissions. The wrapped callback is kept in one
 * field shared by all wrapper methods, and each wrapper returns the wrapped result, so the dialog
 * handles input, menus and action modes as before.
 */
package com.ibm.lotus.connections.mobile.views;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

/**
 * Wraps the dialog window's callback so key, touch and trackball input count as activity for
 * ServerConfig.handleInactivity. Every call is forwarded unchanged to the saved callback.
 */
public class ForwardingDialogFragment extends DialogFragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
	/**
	 * Non-null once wrapping is done; the check in onStart keeps a later start from wrapping the
	 * wrapper and saving it as the original, which would make every call forward to itself.
	 */
	private Window.Callback originalCallback;

	@Override
	public void onStart() {
		super.onStart();
		// By onStart, DialogFragment has created the dialog, so its window and current callback
		// can be read here.
		if (originalCallback == null) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window window = dialog.getWindow();
				if (window != null) {
					originalCallback = window.getCallback();
					// setCallback replaces the window's callback, so the dialog receives window
					// calls only through the wrapper methods below; any method the wrapper didn't
					// forward would never reach it.
					window.setCallback(
							new Window.Callback() {

								@Override
								public boolean dispatchKeyEvent(KeyEvent event) {
									// Activity is recorded before forwarding, so it counts whether
									// or not the original consumes the event.
									ServerConfig.handleInactivity(getActivity());
									return originalCallback.dispatchKeyEvent(event);
								}

								@Override
								public boolean dispatchKeyShortcutEvent(KeyEvent event) {
									// Keyboard shortcuts count as input too.
									ServerConfig.handleInactivity(getActivity());
									return originalCallback.dispatchKeyShortcutEvent(event);
								}

								@Override
								public boolean dispatchTouchEvent(MotionEvent event) {
									ServerConfig.handleInactivity(getActivity());
									// Returning the original's result keeps the dialog's own touch
									// handling unchanged.
									return originalCallback.dispatchTouchEvent(event);
								}

								@Override
								public boolean dispatchTrackballEvent(MotionEvent event) {
									ServerConfig.handleInactivity(getActivity());
									return originalCallback.dispatchTrackballEvent(event);
								}

								@Override
								public boolean dispatchGenericMotionEvent(MotionEvent event) {
									// Generic motion, such as mouse hover or joystick movement, is
									// forwarded without counting as activity.
									return originalCallback.dispatchGenericMotionEvent(event);
								}

								@Override
								public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
									// From here to the end of the wrapper, accessibility, panel,
									// menu, window, search and action mode calls are plain
									// forwards and never count as activity.
									return originalCallback.dispatchPopulateAccessibilityEvent(event);
								}

								@Override
								public View onCreatePanelView(int featureId) {
									return originalCallback.onCreatePanelView(featureId);
								}

								@Override
								public boolean onCreatePanelMenu(int featureId, Menu menu) {
									return originalCallback.onCreatePanelMenu(featureId, menu);
								}

								@Override
								public boolean onPreparePanel(int featureId, View view, Menu menu) {
									return originalCallback.onPreparePanel(featureId, view, menu);
								}

								@Override
								public boolean onMenuOpened(int featureId, Menu menu) {
									return originalCallback.onMenuOpened(featureId, menu);
								}

								@Override
								public boolean onMenuItemSelected(int featureId, MenuItem item) {
									return originalCallback.onMenuItemSelected(featureId, item);
								}

								@Override
								public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
									originalCallback.onWindowAttributesChanged(attrs);
								}

								@Override
								public void onContentChanged() {
									originalCallback.onContentChanged();
								}

								@Override
								public void onWindowFocusChanged(boolean hasFocus) {
									originalCallback.onWindowFocusChanged(hasFocus);
								}

								// Attach and detach are forwarded so the dialog's own window
								// lifecycle handling still runs.
								@Override
								public void onAttachedToWindow() {
									originalCallback.onAttachedToWindow();
								}

								@Override
								public void onDetachedFromWindow() {
									originalCallback.onDetachedFromWindow();
								}

								@Override
								public void onPanelClosed(int featureId, Menu menu) {
									originalCallback.onPanelClosed(featureId, menu);
								}

								@Override
								public boolean onSearchRequested() {
									return originalCallback.onSearchRequested();
								}

								// The framework calls this overload only from API 23 on; TargetApi
								// keeps lint from flagging the newer call on the original.
								@TargetApi(Build.VERSION_CODES.M)
								@Override
								public boolean onSearchRequested(SearchEvent searchEvent) {
									return originalCallback.onSearchRequested(searchEvent);
								}

								@Override
								public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
									return originalCallback.onWindowStartingActionMode(callback);
								}

								// Same as above for the action mode overload that takes a type.
								@TargetApi(Build.VERSION_CODES.M)
								@Nullable
								@Override
								public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
									return originalCallback.onWindowStartingActionMode(callback, type);
								}

								@Override
								public void onActionModeStarted(ActionMode mode) {
									originalCallback.onActionModeStarted(mode);
								}

								@Override
								public void onActionModeFinished(ActionMode mode) {
									originalCallback.onActionModeFinished(mode);
								}
							}
					);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are also handed to EasyPermissions with this fragment, whose callbacks below take no
		// action.
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Both callbacks are required by PermissionCallbacks; subclasses can override them to act on
	 * the outcome.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		/* Do nothing */
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		/* Do nothing */
	}
}
