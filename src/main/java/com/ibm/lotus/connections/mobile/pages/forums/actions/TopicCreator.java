/*
 * Creates a forum topic through a model edit transaction. It is keyed by the forum id found in the
 * second path segment of the entry Uri. prepare fills the new Topic with the entry id, the forum
 * as its parent and a transaction state, then inserts it under that forum's local topics Uri.
 * getPath and getUrl supply the Atom body and the topics feed for the same forum, and persist
 * copies the ID value into the entry Uri segment after a successful transaction.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class TopicCreator extends ModelEditTransaction {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    @Override
    protected StorableModelObject createModel() {
        return newTopic();
    }

    @Override
    protected String getPath() {
        return AtomXmlBuilder.buildTopicEntry((Topic) model, getExtraData());
    }

    @Override
    protected String getUrl() {
        final Uri.Builder builder = Uri.parse("/atom/topics").buildUpon();
        builder.appendQueryParameter("forumUuid", getForumUuid());
        return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "forums");
    }

    public String getForumUuid() {
        // Needs at least two path segments. For forums/f1/... this returns f1, and a shorter path
        // throws IndexOutOfBoundsException.
        return getEntryUri().getPathSegments().get(1);
    }

    @Override
    public void prepare() {
        ((Topic) model).setIdAsString(getEntryUriSegment());
        ((Topic) model).setIn_reply_to(getForumUuid());

        long tstate = TransactionStateBits.withState(0L, 1L, 0);
        ((Topic) model).setTransactionState(tstate);

        // The row is inserted at getParentUri, the same Uri that getTargetUri returns, so the
        // local insert and the transaction target are one list.
        context.getContentResolver().insert(getParentUri(), this.model.getContentValues());
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_forum_topic_create);
    }

    @Override
    protected Uri getTargetUri() {
        return getParentUri();
    }

    @Override
    protected Uri getParentUri() {
        return Uri.withAppendedPath(ForumsProvider.topicsUri, getForumUuid());
    }

    /**
     * A subclass may return another Entry here. Because prepare and getPath cast the model to
     * Topic, any override must still return a Topic.
     */
    protected Entry newTopic() {
        return new Topic();
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }

    @Override
    public void persist() {
        super.persist();
        // The segment is replaced only on success. A failed create keeps the segment that prepare
        // used as the local id.
        if (this.isSuccess()) {
            setEntryUriSegment(values.getAsString("ID"));
        }
    }

}
