/*
 * Pairs a string id with an ImageEntry, each with a plain getter and setter; both start null and
 * neither setter checks its argument.
 */
package com.ibm.lotus.actioncenter.models;

import android.support.annotation.Keep;

@Keep
public class GeneratorEntry {

    String id;

    ImageEntry image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImageEntry getImage() {
        return image;
    }

    public void setImage(ImageEntry image) {
        this.image = image;
    }
}
