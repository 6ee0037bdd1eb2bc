/*
 * Builds spinner rows. The item overloads and the dropdown overloads each reuse the given view or
 * inflate their own layout, then share bindSpinnerItem for icon, text and tinting.
 * Integer.MIN_VALUE is the "no icon" value that the short overloads pass.
 */
package com.ibm.lotus.connections.mobile.async;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.ViewTinter;

public class SpinnerViews {
  
  public static View inflateItemView(View anchor, ViewGroup parent, String item) {
    return inflateItemView(anchor, parent, Integer.MIN_VALUE, item);
  }
  
  public static View inflateItemView(View anchor, ViewGroup parent, int icon, String item) {
    // A non-null anchor is a recycled view and is rebound in place.
    if (anchor == null) {
      LayoutInflater from = LayoutInflater.from(parent.getContext());
      anchor = from.inflate(R.layout.spinner_dropdown_item, parent, false);
    }
    bindSpinnerItem(anchor, parent, icon, item);
    ViewTinter.tintBackground(anchor);
    return anchor;
  }
  
  public static View inflateDropdownView(View anchor, ViewGroup parent, String item) {
    return inflateDropdownView(anchor, parent, Integer.MIN_VALUE, item);
  }
  
  public static View inflateDropdownView(View anchor, ViewGroup parent, int icon, String item) {
    if (anchor == null) {
      LayoutInflater from = LayoutInflater.from(parent.getContext());
      anchor = from.inflate(R.layout.spinner_dropdown, parent, false);
    }
    // Dropdown rows set the parent's background instead of tinting the row's own background.
    parent.setBackgroundResource(R.drawable.abc_spinner_mtrl_am_alpha);
    bindSpinnerItem(anchor, parent, icon, item);
    return anchor;
  }
  
  private static void bindSpinnerItem(View anchor, ViewGroup parent, int icon, String item) {
    { //icon
      ImageView iconImage = (ImageView) anchor.findViewById(R.id.spinnerPic);
      // With no icon, the old background is left as it is; the view is hidden below.
      if (Integer.MIN_VALUE != icon) {
        iconImage.setBackgroundResource(icon);
      }
      // Visibility is set on every bind, so a recycled row never keeps the previous icon state.
      iconImage.setVisibility(Integer.MIN_VALUE == icon ? View.GONE : View.VISIBLE);
    }
    { //text
      TextView text = (TextView)anchor.findViewById(R.id.spinnerTitle);
      text.setText(item);
      text.setSingleLine(true);
      text.setEllipsize(TextUtils.TruncateAt.END);
      ViewTinter.tintTextView(text);
    }
    ViewTinter.tintViewGroup(parent); //tint complete dropdown
  }
}
