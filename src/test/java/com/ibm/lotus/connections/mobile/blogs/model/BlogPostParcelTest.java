package com.ibm.lotus.connections.mobile.blogs.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A post read from the server's entry keeps its blog and its anchor when it is handed on in an
 * Intent (the edit and like transactions read the blog handle back from it).
 */
@RunWith(RobolectricTestRunner.class)
public class BlogPostParcelTest {

    @Test
    public void blogAndAnchorSurviveTheParcel() {
        BlogPost post = new BlogPost();
        post.parse("<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:blogs:entry-42</id>"
                + "<link rel=\"alternate\" type=\"text/html\" href=\"http://host/blogs/teamblog/entry/first_post\"/>"
                + "<link rel=\"edit\" href=\"http://host/blogs/teamblog/api/entries/42\"/></entry>");
        assertEquals("teamblog", post.getBlogHandle());
        assertEquals("first_post", post.getBlogEntryAnchor());

        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BlogPost back = BlogPost.CREATOR.createFromParcel(parcel);

        assertEquals("teamblog", back.getBlogHandle());
        assertEquals("first_post", back.getBlogEntryAnchor());
    }
}
