/*
 * Bold-weight text view whose size comes from the Body2 dimension resource.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.R;

public class Body3TextView extends RobotoBoldTextView
{

   public Body3TextView(Context context)
   {
      this(context, null);
   }

   public Body3TextView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public Body3TextView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      // Dividing the pixel size by density turns it back into dp, which setTextSize applies as sp,
      // so user font scaling still applies.
      setTextSize(getResources().getDimension(R.dimen.Body2) / getResources().getDisplayMetrics().density);

   }

}
