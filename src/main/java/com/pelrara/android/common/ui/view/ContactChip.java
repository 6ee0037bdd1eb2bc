/*
 * A contact chip that shows a name, a thumbnail and a cancel icon. Tapping the chip body toggles a
 * selected look, where the color filter and the cancel icon become visible. Tapping the cancel
 * icon reports the chip to the listener as cancelled.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.android.common.ui.ResourceIds;

public class ContactChip extends ChipView implements View.OnClickListener
{
	protected OnChipActionListener listener;

	TextView displayName;
	ImageView thumbnail;
	ImageView cancelButton;
	View colorFilter;

	public ContactChip(Context context)
	{
		super(context);
		// Inflates the layout before the findViewById lookups. Any layout returned by an override
		// must contain the cancel and color filter ids, because those views are used without null
		// checks.
		View.inflate(getContext(), getChipLayout(), this);

		setOnClickListener(this);

		displayName = (TextView) findViewById(ResourceIds.IdRes.contact_chip_name);
		thumbnail = (ImageView) findViewById(ResourceIds.IdRes.contact_chip_image);
		cancelButton = (ImageView) findViewById(ResourceIds.IdRes.contact_chip_cancel);
		cancelButton.setOnClickListener(this);
		colorFilter = findViewById(ResourceIds.IdRes.contact_chip_color_filter);
	}

	protected int getChipLayout()
	{
		return ResourceIds.LayoutRes.contact_chip;
	}

	public ContactChip(Context context, String name)
	{
		this(context);
		displayName.setText(name);
	}

	public void setThumbnail(Bitmap bitmap)
	{
		if (thumbnail != null)
		{
			thumbnail.setImageBitmap(bitmap);
		}
	}

	public TextView getDisplayNameView()
	{
		return displayName;
	}

	public ImageView getThumbnailView()
	{
		return thumbnail;
	}

	@Override
	public void onClick(View v)
	{
		// One handler serves both the chip and its cancel icon, so the clicked view is told apart
		// by identity.
		if (v == cancelButton)
		{
			if (listener != null)
				listener.onChipCancelled(this);
		}
		else
		{
			toggleClicked();
		}
	}

	public static interface OnChipActionListener
	{
		public void onChipSelected(ContactChip chip);

		public void onChipCancelled(ContactChip chip);
	}
	
	public void toggleClicked()
	{
		// Selection state is read back from visibility: only when both views are GONE does a click
		// select. Only selecting calls the listener; deselecting calls nothing.
		if (colorFilter.getVisibility() == View.GONE && cancelButton.getVisibility() == View.GONE)
			setViewClicked(true);
		else
			setViewClicked(false);
	}

	public void setViewClicked(boolean bValue)
	{
		int iVisibility = bValue ? View.VISIBLE : View.GONE;

		if (bValue && listener != null)
			listener.onChipSelected(this);

		colorFilter.setVisibility(iVisibility);
		cancelButton.setVisibility(iVisibility);
	}
	
	public void setOnViewClickListener(OnChipActionListener listener)
	{
		this.listener = listener;
	}	
}
