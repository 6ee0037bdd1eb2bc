package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.Collection;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.html.HtmlSanitizer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostRecommender;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostUnlike;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.SearchActivity;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines methods for handling Blogs and Blog Posts
 * 
 */
public class BlogHelper {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Init blog post category tags
     * 
     * @param contents
     * @param tagContainer
     */
    public static void setupCategoryChips(List<Category> contents, ViewGroup tagContainer) {
        // Each chip carries its Category as the view tag. A click on a chip starts a search for
        // that term, limited to Blogs. A click on a view whose tag is not a Category does nothing.
        EntryUtils.renderCategoryTags(contents, tagContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Category) {
                    Context context = view.getContext();
                    context.startActivity(SearchActivity.createIntent(context, SearchScope.BLOGS, ((Category) tag).getTermAsString()));
                }
    
            }
        });
    }

    /**
     * Binds one row of the blog list. A selected row only gets the white, activated icon, and its
     * author and date are left as they were. An unselected row gets the list icon, the authors and
     * the updated date.
     */
    public static void bindBlogItem(Blog blog, View view, boolean isSelected) {
        ((TextView) view.findViewById(R.id.itemTitle)).setText(blog.getTitle().getText());

        ImageView iconImageView = (ImageView) view.findViewById(R.id.itemIcon);
        String blogType = blog.getBlogType();

        if (isSelected) {
            setBlogTypeIcon(blogType, iconImageView, true);
        } else {
                // A blog type other than the three known ones leaves the icon as it is, so a
                // recycled row keeps its old image.
                if ("communityblog".equals(blogType)) {
                    iconImageView.setImageResource(R.drawable.blog_item_icon_community);
                    
                } else if ("ideationblog".equals(blogType)) {
                    iconImageView.setImageResource(R.drawable.blog_item_icon_ideation);
                } else if ("blog".equals(blogType)) {
                    iconImageView.setImageResource(R.drawable.blog_item_icon_regular); 
                }

            TextView itemAuthor = (TextView) view.findViewById(R.id.itemAuthor);
            // Authors show only for the type "blog" and only when the list is not empty.
            // joinAuthorNames needs that check because it cannot take an empty list.
            if ("blog".equals(blogType) && blog.getAuthors() != null && !blog.getAuthors().isEmpty()) {
                itemAuthor.setVisibility(View.VISIBLE);
                itemAuthor.setText(joinAuthorNames(blog.getAuthors()));

            } else {
                itemAuthor.setVisibility(View.GONE);
            }

            bindBlogUpdatedDate(blog, view);
        }
    }

    /**
     * This method sanitizes html content from the server
     * @param htmlContent
     * @return
     */
    public static String sanitizeServerText(String htmlContent) {
        // If htmlContent is null return the empty string
        if (htmlContent == null)
            return "";
        // sanitize the html
        return HtmlSanitizer.sanitize(htmlContent, HtmlSanitizer.RewriteMode.FROM_SERVER);
    }

    /**
     * This method sanitizes a blog post's content element before it is inserted into the local database
     * @param post
     */
    public static void sanitizePostContent(BlogPost post) {
        // Sanitize a valid blogPost's content
        if (post != null){
            // A null post, a null content element or empty text is left as it is. If sanitizing
            // throws, the text is replaced with a localized error message, so the unsanitized HTML
            // is not what gets stored.
            EncryptedText postContent = post.getContent();
            if (postContent != null){
                String htmlContent = postContent.getTextAsString();
                if (!TextUtils.isEmpty(htmlContent)){
                    try {
                        // Set the post contents new sanitized content
                        postContent.setTextAsString(sanitizeServerText(htmlContent));                        
                    }
                    // An exception sanitizing the content indicates the content needs more work
                    catch (Exception e) {
                        // Temporary replace the content with an alternate message 
                        // that will indicate to the user the content needs work
                        postContent.setTextAsString(
                                ConnectionsApplication.getAppContext().getString(
                                        R.string.blog_err_sanitize_content
                                )                                
                        );
                        AppLogger.logFineThrowable(e);
                        AppLogger.logSevere("Exception sanitizing blog post content");
                    }
                }
            }
        }
    }
    
    /**
     * The ideation flag comes only from the post's blog type. Ideation rows leave out the likes
     * count.
     */
    public static void bindBlogPostItem(BlogPost post, View view, boolean showTitle) {
        // bind shared fields between ideation blog post and a blog post
        bindBlogPostItemDetails(post, view, showTitle, ("ideationblog".equals(post.getBlogType())));
    }

    /**
     * Shared binding for blog post and ideation post rows. The post must have a title and an
     * author, because both are dereferenced without a null check.
     */
    public static void bindBlogPostItemDetails(BlogPost post, View view, boolean showTitle, boolean isIdeation) {
        Context context = view.getContext();
        TextView timeTextView = (TextView) view.findViewById(R.id.itemTime);
        timeTextView.setBackgroundColor(view.getResources().getColor(R.color.YELLOW));
        
        // Set the blog post's date 
        if (post.getPublishedAsDate() != null){
            // The published date comes first. The updated date is used only when the published
            // date is null. If both are null, the time text is not changed.
            timeTextView.setText(TextFormatUtils.formatSmartDate(context, post.getPublishedAsDate().getTime()));
        } 
        else 
        if (post.getUpdatedAsDate() != null) {
            timeTextView.setText(TextFormatUtils.formatSmartDate(context, post.getUpdatedAsDate().getTime()));
        }

        ((TextView) view.findViewById(R.id.itemTitle)).setText(post.getTitle().getText());
        ((TextView) view.findViewById(R.id.itemAuthor)).setText(post.getAuthor().getName());
        
        // With likes, comments and views, the result is the UI prefix followed by "<likes>
        // <comments>   <views>", separated by three spaces. Ideation rows leave out the likes part
        // and its separator.
        StringBuilder metadata = new StringBuilder();
        metadata.append(ConnectionsApplication.getUiConfig().getTextPrefix(""));
        if (!isIdeation) {
            String likesText = EntryUtils.likesText(context, post.getRecommendationsAsInt());
            metadata.append(likesText).append("   ");
        }

        String commentText = EntryUtils.commentsText(context, post.getCommentsAsInt());
        metadata.append(commentText).append("   ");

        String viewText = EntryUtils.viewsText(context, post.getHitsAsInt());
        metadata.append(viewText);

        ((TextView) view.findViewById(R.id.itemMetadata)).setText(metadata.toString());
        
        ImageView imageView = (ImageView) view.findViewById(R.id.itemIcon);
        String userId = post.getAuthor().getUserId();
        ProfileHelper.loadProfilePhoto(imageView, userId);
                
        // The summary is bound only when the title is not shown.
        if (!showTitle) {
            TextView itemContent = (TextView) view.findViewById(R.id.itemContent);
            String summary = post.getSummary();
            // A null or empty summary shows a single space instead of parsed HTML.
            itemContent.setText(TextUtils.isEmpty(summary) ? " " : Html.fromHtml(summary));
        }
        
    }

    /**
     * Binds a post summary card. A post with no title is not bound. Instead, untitled posts are
     * removed from the local DB and the view is left untouched.
     */
    public static void bindBlogPostSummary(final BlogPost post, View view, boolean ideationDetailView) {
        Context context = view.getContext();
        String blogType = post.getBlogType();
        final boolean isIdeation = "ideationblog".equals(blogType);

        if (post.getTitle() == null) {
            // A blog post stored without a title is incomplete. Try to delete it.
            try {
                String handle = post.getBlogHandle();
                Uri deleteUri = BlogsProvider.getBlogPostsPathUri(handle);
                // This WHERE deletes every untitled post under the blog handle, not only this one.
                String where = "TITLE_TEXT IS NULL ";
                view.getContext().getContentResolver()
                    .delete(deleteUri, where, null);
                AppLogger.logFine("Blog post %s has a null title.", post.getId());
            } catch (Exception e) {
                String message = "Delete null titled blog post error: " + e.getMessage();
                AppLogger.logFiner(message);
            }
        }
        else {
            TextView titleView = (TextView) view.findViewById(R.id.itemSourceText);
            titleView.setText(post.getBlogTitle());
            titleView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  Context context = v.getContext();
                  String handle = post.getBlogHandle();
                  String uuid = post.getCommunityId();
                  // The click opens the post's blog. It uses the post's handle, its community id
                  // and the ideation flag captured at bind time.
                  context.startActivity(BlogIntents.createBlogIntentForIds(context, handle, uuid, isIdeation));
              }
            });

            TextView timeTextView = (TextView) view.findViewById(R.id.itemTime);

            if (post.getPublishedAsDate() != null){
                timeTextView.setText(TextFormatUtils.formatSmartDate(context, post.getPublishedAsDate().getTime()));
            } else {
                // Falls back to the updated date. This branch needs getUpdatedAsDate() to be
                // non-null when the published date is missing.
                timeTextView.setText(TextFormatUtils.formatSmartDate(context, post.getUpdatedAsDate().getTime()));
            }

            ((TextView) view.findViewById(R.id.itemTitle)).setText(post.getTitle().getText());
            String authorName = (post.getAuthor() != null && post.getAuthor().getName() != null)
                                ? post.getAuthor().getName()
                                : "";
            ((TextView) view.findViewById(R.id.itemAuthor)).setText(authorName);
    
            //set indicator color for each blogType
            View indicator = view.findViewById(R.id.lineColorIndicator);
            setBlogTypeColor(context,blogType,indicator);
            
            // bind footer
            final TextView viewsTV = (TextView) view.findViewById(R.id.itemViewsText);
            // Counts are shown as plain integers, so 42 hits display as "42".
            String viewText = String.format("%d", post.getHitsAsInt());
            viewsTV.setText(viewText);

            final TextView commentTV = (TextView) view.findViewById(R.id.itemCommentText);
            String comText = String.format("%d", post.getCommentsAsInt());
            commentTV.setText(comText);

            final TextView like = (TextView) view.findViewById(R.id.itemLikeText);
            // Ideation posts hide the likes count. Other posts always make it visible again, which
            // resets recycled views.
            if (isIdeation) {
                like.setVisibility(View.GONE);
            } else {
                like.setVisibility(View.VISIBLE);
                String ratingText = String.format("%d", post.getRecommendationsAsInt());
                like.setText(ratingText);
            }
            
            ImageView profileView = (ImageView)view.findViewById(R.id.itemIcon);
            final TextView ideationVote = (TextView) view.findViewById(R.id.ideation_blog_votes);
            
            // In ideation detail view, the ideation vote is shown and the photo is hidden.
            // Otherwise the ideation vote is hidden and the person's photo is shown.
            
            BitmapCache2.clearViewTag(profileView);
            // Votes replace the photo only when this is an ideation detail view and the post is an
            // ideation post. The raw recommendations string is shown unformatted.
            if(ideationDetailView && isIdeation){
                String votes = post.getRecommendations();
                
                profileView.setVisibility(View.GONE);
                ideationVote.setVisibility(View.VISIBLE);
                
                final String rating = votes;
                ideationVote.setText(rating);
                
            } else {
                ideationVote.setVisibility(View.GONE);
                profileView.setVisibility(View.VISIBLE);
                ProfileHelper.loadProfilePhoto(profileView, post.getAuthor().getUserId()); 
            }
            
            // A null pin state reads as unpinned.
            final boolean pinned = EntryUtils.orDefault(post.getIsPinnedAsBoolean(), false);
            
            ImageView pinIcon = ((ImageView) view.findViewById(R.id.itemPinned));
            pinIcon.setImageResource(pinned ? R.drawable.readlater_selected : R.drawable.readlater_unselected);
            pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Uri uri = BlogsProvider.getBlogPostUriForIds(post.getBlogHandleAsString(), post.getId());
                    // Writes the inverse of the state captured at bind time. The icon changes only
                    // when the row is bound again after the update.
                    setPinned(context, uri, !pinned);
                }
            });
        }
    
    }
    
    /**
     * The icon comes from the blog type, with a white variant when activated and a dark variant
     * otherwise. An unknown or null type leaves the image unchanged.
     */
    public static void setBlogTypeIcon(String blogType, ImageView indicator, boolean activated){
    
        if ("communityblog".equals(blogType)) {
            indicator.setImageResource(activated ? R.drawable.community_white : R.drawable.community_dark_gray );
        } else if ("ideationblog".equals(blogType)) {
            indicator.setImageResource(activated ? R.drawable.ideation_main_white : R.drawable.ideation_main_dark_gray);
        } else if ("blog".equals(blogType)) {
            indicator.setImageResource(activated ? R.drawable.blogs_white : R.drawable.blogs);
        }
    }

    /**
     * Any type other than community or ideation, null included, gets the personal blog color.
     */
    private static void setBlogTypeColor(Context context, String blogType, View indicator) {

        if ("communityblog".equals(blogType)) {
            indicator.setBackgroundColor(context.getResources().getColor(R.color.blog_community_color));
        } else if ("ideationblog".equals(blogType)) {
            indicator.setBackgroundColor(context.getResources().getColor(R.color.blog_ideation_color));
        } else {
            indicator.setBackgroundColor(context.getResources().getColor(R.color.blog_personal_color));
        }
    }

    /**
     * Set timestamp on a blog list item.
     * 
     * @param blog Blog model object
     * @param itemView Blog list item view
     */
    private static void bindBlogUpdatedDate(Blog blog, View itemView) {
        // The updated date takes precedence over the published date. If both are null, no time
        // label is bound.
        Date lastUpdated = blog.getUpdatedAsDate();

        /* check last updated date or published date */
        if (lastUpdated == null) {
            lastUpdated = blog.getPublishedAsDate();
        }

        if (lastUpdated != null) {
            /* set the update timestamp on list item. */
            EntryUtils.bindTimeLabel(itemView, blog, TextFormatUtils.formatSmartDate(itemView.getContext(), lastUpdated.getTime()));
        }
    }

    /**
     * @param authors List of Person objects
     * @return A comma-delimited string of author names
     */
    private static String joinAuthorNames(List<Person> authors) {
        // For authors named "A" and "B" this builds "A, B, " and then removes the trailing ", " to
        // give "A, B". The list must not be empty.
        StringBuilder result = new StringBuilder();
        for (Person author : authors) {
            result.append(author.getName());
            result.append(", ");
        }
        result.delete(result.length() - 2, result.length());
        return result.toString();
    }

    /**
     * Utility method to check if an input person is an author of the the data blog
     * 
     * @param ablog the current blog we are trying to read /create/ modify
     * @param aperson the person we are using to check whether or not they are author
     * @return true if the input person is an author of the blog; otherwise false.
     */
    public static boolean isAuthor(Blog ablog, Person aperson) {

        // Matching is by user id only, and the first match returns true. Each author's user id
        // must not be null.
        if (ablog.getAuthors() != null) {
            for (int i = 0; i < ablog.getAuthors().size(); i++) {
                String uuid = ablog.getAuthors().get(i).getUserId();
                if (uuid.equals(aperson.getUserId())) {
                    String log = aperson.getName() + " is an author of blog \"" + ablog.getTitle().getText() + "\"";
                    AppLogger.logFine(log);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Utility method to check if we can enable/allow to create a new post for this the input blog
     * 
     * @param ablog the current blog we are trying to read /create/ modify
     * @param userIsMember is the user a member of this blog
     * @param userIsContributor is the user a contributor of this blog
     * @return true if can make post
     */
    public static boolean canPost(Blog ablog, boolean userIsMember, boolean userIsContributor) {

        // Is this blog closed?
        String activeStatus = ablog.getBlogActiveStatus();

        // Needs membership or contributor status, and the blog must not be "closed" or "frozen". A
        // null or other status counts as open. For example, a member of a "frozen" blog gets
        // false.
        if (userIsMember || userIsContributor) {
            if (!"closed".equals(activeStatus) && !"frozen".equals(activeStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility method to check if an input aperson is a contributor of the the data blog
     * 
     * @param ablog the current blog we are trying to read /create/ modify
     * @param aperson the person we are using to check whether or not they are a contributor
     * @return true if the input person is a contributor of the blog; otherwise false.
     */
    public static boolean isContributor(Blog ablog, Person aperson) {

        // Works like isAuthor, but checks the contributors list by user id.
        if (ablog.getContributors() != null) {
            for (int i = 0; i < ablog.getContributors().size(); i++) {
                String uuid = ablog.getContributors().get(i).getUserId();
                if (uuid.equals(aperson.getUserId())) {
                    String log = aperson.getName() + " is a contributor to blog \"" + ablog.getTitle().getText() + "\"";
                    AppLogger.logFine(log);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Utility method to check if the input blog handle already exists in the local DB
     * 
     * @param context a context
     * @param handle the blog handle which needs to check
     * @return
     */

    public static boolean isHandleInLocalDb(Context context, String handle) {

        // Any row for the handle counts as in use. A null cursor gives false. The cursor is closed
        // on every path.
        Cursor cursor = context
            .getContentResolver()
            .query(BlogsProvider.getBlogUriForHandle(handle), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {

                    String log = "The blog handle \"" + handle + "\" is already in use in local DB.";
                    AppLogger.logFine(log);
                    return true;
                }
            }
            finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Utility method to check if the input blog handle already exists on the server
     * 
     * @param handle the blog handle which needs to check
     * @return
     */
    public static boolean isHandleOnServer(String handle) {
        boolean isExists = false;

        // Any successful fetch of the handle's entries means the handle is taken. Any IOException,
        // not only a missing blog, gives false. Other exceptions propagate to the caller.
        try {
            // Use a Blog model as a placeholder Blog for the server request
            Blog placeHolderBlog = new Blog();
            // Attempt to grab the placeholder blog from the server
            placeHolderBlog = AtomClient.getInstance().get(buildEntriesUrl(handle), placeHolderBlog);
            // If the placeholder blog exists then the handle already exists
            String log = "The blog handle \"" + handle + "\" is already in use on server.";
            AppLogger.logFine(log);
            isExists = true;
        }
        catch (IOException e) { // blog not found
            // Does not already exist on server
            isExists = false;
        }

        return isExists;
    }
    
    /**
     * Helper method to build the a <i>blog</i> <i>entries</i> URL from a blog handle.
     * 
     * @param handle a blog handle
     * @return a <i>blog</i> <i>entries</i> URL for the passed blog handle
     */
    protected static String buildEntriesUrl(String handle) {
        // For the handle "abc" this builds "/abc/api/entries", which is then resolved against the
        // "blogs" service URL.
        String url = new StringBuilder().append('/').append(handle).append("/api/entries").toString();
        return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
    }
    
    /**
     * Validates the input CharSequence as a valid blog hanle
     * 
     * @param input string a valid blog handle may contain [a-z] or [A-Z] or [0-9]
     * @return true if a valid blog name
     */
    public static boolean isValidHandle(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // Only ASCII letters and digits, at least one. "abc123" passes, while "my-blog" and "blog
        // 1" fail.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher matcher = pattern.matcher(input);
        return (matcher.matches());
    }

    /**
     * Begin editing the BlogPost entry.
     * 
     * @param context A context
     * @param post entry being edited
     */
    protected static void startEditPost(Context context, BlogPost post) {
        // The action class depends on the accept setting of the post's "recommend" collection.
        // BlogPostUnlike is used when that setting accepts recommendations, and
        // BlogPostRecommender when it does not.
        boolean recommendationsAccepted = acceptsRecommendations(post.getCollection("recommend"));

        Uri uri = BlogsProvider.getBlogPostUri(post);
        String mediaUri = uri.toString();

        EditService.startTransactionService(context, (recommendationsAccepted) ? BlogPostUnlike.class : BlogPostRecommender.class, mediaUri, post);
    }

    /**
     * A null collection, a null accept value or "0" gives false. Any other non-null value,
     * including "1", gives true.
     */
    protected static boolean acceptsRecommendations(Collection recommendations) {
        boolean accept = false;
        if (recommendations != null) {
            String acceptString = recommendations.getAccept();
            if ("0".equals(acceptString)) {
                // "0" means recommendations are not accepted; any other non-null value means they are.
                accept = false;
            }
            else if ("1".equals(acceptString) || (acceptString != null)) {
                accept = true;
            }
        }
        return accept;
    }

    /**
     * Tells whether the collection has a non-empty accept value at all. This differs from
     * acceptsRecommendations, which reads what that value means.
     */
    protected static boolean hasAcceptSetting(Collection recommendations) {
        return recommendations != null && !TextUtils.isEmpty(recommendations.getAccept());
    }

    /**
     * Reads the single BlogPost represented by the input content Uri
     * 
     * @param Uri The content Uri representing the BlogPost desired
     * @return BlogPost The BlogPost represented by the input Uri or null if an error reading the blog post was encountered.
     */
    public static BlogPost readBlogPost(Context context, Uri uri) {

        // Returns null when the query has no rows. Only the first row is read.
        BlogPost post = null;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                post = new BlogPost();
                post.read(c);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return post;
    }

    /**
     * Queries the local DB for a blog's type
     * 
     * @param Context The Context of the action
     * @param String The blog handle of the blog in the local DB
     * @return String A string representing the blog's type, or null on error
     */
    public static String getBlogType(Context context, String handle) {

        // Reads only the BLOGTYPE column of the first matching row. The result is null when no row
        // matches.
        String blogType = null;
        Cursor c = context.getContentResolver().query(BlogsProvider.getBlogUriForHandle(handle), new String[] { "BLOGTYPE" }, null, null, null);
        try {
            if (c.moveToFirst()) {
                blogType = c.getString(0);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return blogType;
    }

    /**
     * Queries the local DB for the Blog represented by the input blog handle
     * 
     * @param Context The Context of the action
     * @param String The blog handle of the blog in the local DB
     * @return Blog if the local DB contains a Blog Table entry with the same input blog handle, null otherwise
     */
    public static Blog readBlog(Context context, String handle) {

        // Builds the Blog from the first matching row only. The result is null when the handle is
        // not stored.
        Blog blog = null;
        Cursor c = context.getContentResolver().query(BlogsProvider.getBlogUriForHandle(handle), null, null, null, null);
        try {
            if (c.moveToFirst()) {
                blog = new Blog();
                blog.read(c);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return blog;
    }

    public static void setPinned(Context context, Uri uri, boolean isPinned) {
        ContentValues values = new ContentValues();
        // Stores true or null and never false. Unpinned rows hold null, which readers turn into
        // false through orDefault.
        Boolean pinned = (isPinned) ? true : null;
        values.put("ISPINNED", pinned);
        context.getContentResolver().update(uri, values, null, null);
    }

}
