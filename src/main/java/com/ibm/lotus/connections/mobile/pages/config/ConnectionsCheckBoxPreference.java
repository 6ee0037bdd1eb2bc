/*
 * Checkbox preference whose title, summary and other text views wrap over several lines instead of
 * being cut to one line with an ellipsis.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConnectionsCheckBoxPreference extends CheckBoxPreference {
    
    public ConnectionsCheckBoxPreference(Context context) {
        super(context);
    }
    
    public ConnectionsCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ConnectionsCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // Applied after super.onBindView, so it overrides the binding's own text settings each
        // time the row view is bound.
        applyTextStyle(view);
    }
    
    /*
     * Recursively walk the view tree and let every text view wrap.
     */
    private void applyTextStyle(View view) {
    	// Make text wrap
    	if(view instanceof ViewGroup) {
    		ViewGroup group = (ViewGroup)view;
            for(int i=0; i<group.getChildCount(); i++) {
            	applyTextStyle(group.getChildAt(i));
            }
    	} else if (view instanceof TextView) {
    		TextView txv = (TextView)view;
    		txv.setSingleLine(false);
    		txv.setEllipsize(null);
		}
    }
}
