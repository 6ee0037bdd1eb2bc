/*
 * Shows an about screen fragment inside a container layout. The fragment class comes from an
 * intent extra, falls back to AboutAppFragment, and is built by reflection; it receives a copy of
 * the intent extras as its arguments. Subclasses can override showFragment to present it
 * differently.
 */
package com.pelrara.android.common.ui.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelrara.android.common.ui.ResourceIds;

public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.fragment_container);

        AboutAppFragment fragment = createFragment();
        // A null fragment means reflective construction failed, so the activity finishes instead
        // of showing an empty container.
        if (fragment == null) {
            finish();
        } else {
            showFragment(fragment);
        }
    }
    
    protected void showFragment(AboutAppFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.IdRes.fragment_container, fragment).commit();
    }

    /**
     * Creates and returns an instance of the fragment to display
     */
    protected AboutAppFragment createFragment() {
        Class<? extends AboutAppFragment> fragmentClass = getFragmentClass();
        AboutAppFragment fragment = null;
        try {
            // A null parameter-type array selects the no-argument constructor, and any reflection
            // failure returns null.
            fragment = (AboutAppFragment) fragmentClass.getConstructor((Class[])null).newInstance();
        } catch (Exception e) {
            return fragment;
        }

        // Pass down any arguments contained in the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragment.setArguments(new Bundle(extras));
        }
        return fragment;
    }

    /**
     * Returns the class for the fragment to display (any implementation override must have a default
     * parameterless constructor)
     */
    protected Class<? extends AboutAppFragment> getFragmentClass() {
        String className = getIntent().getStringExtra("com.pelrara.android.common.app.AAA.fragmentClass");
        Class<?> cls;
        try {
           // A missing extra selects the base class, and initialize set to false loads the named
           // class without running its static initializers.
           cls = className == null ? AboutAppFragment.class : Class.forName(className, false, AboutAppActivity.class.getClassLoader());
        } catch (ClassNotFoundException e) {
           cls = AboutAppFragment.class;
        }
        // Classes that are not AboutAppFragment subtypes also fall back to the base class, so
        // asSubclass below cannot throw.
        if (!AboutAppFragment.class.isAssignableFrom(cls)) {
           cls = AboutAppFragment.class;
        }
        return cls.asSubclass(AboutAppFragment.class);
    }

}
