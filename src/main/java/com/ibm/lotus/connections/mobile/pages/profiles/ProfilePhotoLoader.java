package com.ibm.lotus.connections.mobile.pages.profiles;

import android.widget.ImageView;

/**
 * Loads a person's photo into an image view by the person's id, as the profile pages do.
 */
public final class ProfilePhotoLoader {

    private ProfilePhotoLoader() {
    }

    public static void loadPhoto(ImageView imageView, String uid) {
        ProfileHelper.loadProfilePhoto(imageView, uid);
    }
}
