/*
 * Compound view that inflates the chiclet layout into itself and exposes its text and a remove
 * icon. Child views are looked up on first access and cached in fields.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

public class ChicletView extends LinearLayout
{
    private TextView textView;
    private ImageView removeIconView;

    public ChicletView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's field
     * initializers.
     */
    protected void inflateLayout(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chiclet, this);
    }

    /**
     * Cached after the first successful lookup; if no view has this id, null is returned and the
     * lookup runs again on the next call.
     */
    protected TextView getTextView()
    {
        if (this.textView == null)
        {
            this.textView = (TextView) findViewById(R.id.chiclet_text);
        }
        return this.textView;
    }

    protected ImageView getRemoveIconView()
    {
        if (this.removeIconView == null)
        {
            this.removeIconView = (ImageView) findViewById(R.id.chiclet_remove);
        }
        return this.removeIconView;
    }

    public String getText()
    {
        return getTextView().getText().toString();
    }

    /**
     * Takes a string resource ID, so the resource's text is shown rather than the number.
     */
    public void setText(int text)
    {
        getTextView().setText(text);
    }

    public void setText(String text)
    {
        getTextView().setText(text);
    }

    public void setOnRemoveClickListener(View.OnClickListener listener)
    {
        getRemoveIconView().setOnClickListener(listener);
    }

}
