package com.ibm.lotus.connections.mobile.pages.blogs;

import android.database.Cursor;
import android.view.View;

import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Base for lists of blog posts (recent, recommended, read later, one blog's posts, all posts).
 * Rows are BlogPost models; a tap opens the post unless it is still being saved.
 */
public abstract class RelayChannel extends BaseListFragment {

    @Override
    protected StorableModelObject createModel() {
        return new BlogPost();
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id) {
        Cursor item = (Cursor) l.getItemAtPosition(position);
        if (item != null) {
            BlogPost post = (BlogPost) readModel(item);
            // As in the archive, posts whose transaction state has bit 0 set do not open.
            if (!TransactionStateBits.hasState(post.getTransactionStateAsLong(), 0)) {
                startActivity(BlogIntents.createBlogPostIntent(getActivity(), post.getBlogHandle(), post.getId()));
            }
        }
    }
}
