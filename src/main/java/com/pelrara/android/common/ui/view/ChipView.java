package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A chip shown in a {@link ChipFlowLayout}; {@link ContactChip} is the library's chip.
 */
public class ChipView extends FrameLayout
{
	public ChipView(Context context)
	{
		super(context);
	}

	/**
	 * The chip's actions under the names chip lists use: a click on the chip (selecting it) and a
	 * dismiss through its cancel button.
	 */
	public interface OnChipActionListener extends ContactChip.OnChipActionListener
	{
		void onChicletClick(ChipView chiclet);

		void onChicletDismiss(ChipView chiclet);

		@Override
		default void onChipSelected(ContactChip chip)
		{
			onChicletClick(chip);
		}

		@Override
		default void onChipCancelled(ContactChip chip)
		{
			onChicletDismiss(chip);
		}
	}
}
