/*
 * Sends a reply edit through the inherited reply transaction and changes only the service URL. The
 * replies feed is keyed by replyUuid, taken from the model's in-reply-to value instead of the
 * topic id. The Atom body, upload post, target Uri and retry limit are inherited unchanged.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ReplyUpdater extends ReplyCreator {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    @Override
    protected String getUrl() {
        final Uri.Builder builder = Uri.parse("/atom/replies").buildUpon();
        builder.appendQueryParameter("replyUuid", ((Reply) model).getIn_reply_toAsString());
        return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "forums");
    }

}
