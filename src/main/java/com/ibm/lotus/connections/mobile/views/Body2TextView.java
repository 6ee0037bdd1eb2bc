/*
 * Text view whose size comes from the Body2 dimension resource.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.R;

public class Body2TextView extends RobotoMediumTextView
{

   public Body2TextView(Context context)
   {
      this(context, null);
   }

   public Body2TextView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public Body2TextView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      // Pixels divided by density give dp, which setTextSize then treats as sp; for example 16dp
      // at density 3.0 is 48px, then 16, so 16sp.
      setTextSize(getResources().getDimension(R.dimen.Body2) / getResources().getDisplayMetrics().density);

   }

}
