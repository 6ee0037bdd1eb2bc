/*
 * Base for type-ahead filters that hand results to a Handler instead of an adapter. Each non-null
 * result list is sent as one message whose what is the list size and whose obj is the list. By
 * default it reads the 'items' JSON array and uses no cookie token.
 */
package com.ibm.lotus.connections.mobile.members;

import android.os.Handler;
import android.os.Message;
import android.widget.Filter;

import java.util.List;

/**
 * Implements type-ahead using Handler to react on suggestion delivery
 */
abstract public class HandlerSuggestionFilter extends JsonApiFilter {

    private Handler handler;

    protected boolean isExternal;

    protected HandlerSuggestionFilter(final boolean isExternal) {
        this.isExternal = isExternal;
    }

    @Override
    protected void publishResults(final CharSequence constraint, final Filter.FilterResults results) {
        if (results.values != null) {
            // setHandler must have been called before results are published, because the message
            // is sent to that handler.
            handler.sendMessage(Message.obtain(handler, ((List<?>) results.values).size(), results.values));
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String getJsonRoot() {
        return "items";
    }

    protected boolean isCookieTokenNecessary() {
        return false;
    }

    @Override
    protected String getCookieHeaderName() {
        return "";
    }

    @Override
    protected String getCookieName() {
        return "";
    }

}
