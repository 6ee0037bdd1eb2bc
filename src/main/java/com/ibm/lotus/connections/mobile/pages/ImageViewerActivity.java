/*
 * Shows one image, identified by the launching intent's data string, in a full-screen fragment.
 * The URL passes from the activity into the fragment's arguments. The fragment then asks
 * BitmapCache2 to load it into an ImageView it creates in code, and the listener hides the
 * progress bar and reveals the image once the bitmap arrives.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;

public class ImageViewerActivity extends SingleFragmentActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected Fragment createFragment() {
        // The intent's data string may be null, in which case the fragment gets a null URL.
        return ImageViewerFragment.newInstance(getIntent().getDataString());
    }

    public static class ImageViewerFragment extends ActionBarFragment {

        /**
         * Storing the URL in the arguments bundle lets a fragment recreated by the framework find
         * the URL again.
         */
        public static ImageViewerFragment newInstance(String url) {
            ImageViewerFragment fragment = new ImageViewerFragment();

            Bundle args = new Bundle();
            args.putString("com.ibm.lotus.connections.mobile.urlExtra", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            final View root = inflater.inflate(R.layout.main_image, null);
            FrameLayout fl = (FrameLayout) root.findViewById(R.id.mainImage);
            // The ImageView is created here and added to the frame layout, rather than coming from
            // the layout file.
            ImageView iv = new ImageView(activity);
            fl.addView(iv);

            // The same ImageView is passed as the target and comes back as the listener's source,
            // which is why the callback casts source back to ImageView.
            BitmapCache2.display(activity, getUrl(), iv, new BitmapCache2.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(String url, Object source, Bitmap bm) {
                    // Hide the progress bar and show the loaded image
                    root.findViewById(R.id.bar).setVisibility(View.INVISIBLE);
                    ((ImageView) source).setImageBitmap(bm);
                    ((ImageView) source).setVisibility(View.VISIBLE);
                }
            });

            return root;
        }

        private String getUrl() {
            // This only works for fragments built through newInstance. Otherwise getArguments()
            // has no bundle.
            return getArguments().getString("com.ibm.lotus.connections.mobile.urlExtra");
        }
    }
}
