/*
 * A test that tells whether a given fragment meets a caller's condition.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.v4.app.Fragment;

public interface FragmentMatcher {
	boolean matches(Fragment fragment);
}
