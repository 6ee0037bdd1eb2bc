/*
 * Gives FeedRepository the rolled-up activity stream endpoint under the account id, no extra
 * parameter, and an empty UpdatesFeed as the default.
 */
package com.ibm.lotus.actioncenter.utilities;

import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.Feed;
import com.ibm.lotus.actioncenter.models.UpdatesFeed;

/**
 * The top updates: the user's rolled-up activity stream.
 */
public class UpdatesRepository extends FeedRepository {

    public UpdatesRepository(ActionCenterHost dataSource) {
        super(dataSource);
    }

    @Override
    String getEndpoint() {
        // Appends the fixed stream path, with rollup and JSON format, directly to the account id.
        return getDataSource().getAccountId()
                .concat("/connections/opensocial/basic/rest/activitystreams/@me/@all/@all?rollup=true&format=json");
    }

    @Override
    String getParameter() {
        return null;
    }

    @Override
    Feed getDefaultFeed() {
        return new UpdatesFeed();
    }
}
