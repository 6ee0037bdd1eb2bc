/*
 * A contact chip that uses this app's chip layout, loads an optional thumbnail through
 * BitmapCache2, and reports every toggle to the listener as a selection.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;

public class ContactChip extends com.pelrara.android.common.ui.view.ContactChip {
	public ContactChip(Context context, String name, String imageUrl) {
		super(context, name);

		// The thumbnail is made visible only when an image URL is given; otherwise its visibility
		// is whatever the layout sets.
		if (!TextUtils.isEmpty( imageUrl )) {
			this.getThumbnailView().setVisibility(View.VISIBLE);
			BitmapCache2.display(context, imageUrl, this.getThumbnailView(), null);
		}
	}

	@Override
	protected int getChipLayout() {
		return R.layout.contact_chip_connections;
	}

	@Override
	public void toggleClicked() {
		this.listener.onChipSelected(this);
	}
}
