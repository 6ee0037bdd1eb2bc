/*
 * Shows one blog or ideation-blog post. The inherited entry loader delivers the post, and
 * onEntryChanged binds the header, tags and action buttons, then renders the body in a WebView.
 * The page's top and bottom margins leave room for a native header and footer, which onPreDraw
 * moves every frame so they appear to scroll with the page. A second loader reads the parent blog
 * only to send a read metric. The resolved blog type sets isIdeation, which switches labels, icons
 * and the vote-or-like action. Edit and delete menu items depend on canEditPost, which may finish
 * asynchronously and then refresh the menu. FullscreenChromeClient swaps in a full-screen video
 * container, and exitFullscreen undoes it on pause and on view destruction.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.LoggingWebChromeClient;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogEntryDelete;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.WebViewHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;
import java.util.List;

public class BlogPostFragment extends EntryPageFragment implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Measured heights of the native header and footer plus 15 pixels, in screen pixels; they are
     * divided by the WebView scale before being used as page margins.
     */
    private int headerHeight;
    private int footerHeight;

    private BlogPost blogPost;

    private PressRestrictedWebView webView;
    private LoggingWebChromeClient chromeClient;
    private View postHeader, postFooter;
    private Button likesButton;
    /**
     * Local toggles mirrored into the enabled state of the fragment menu icons;
     * handleFragmentMenuItem flips them as soon as an action is taken, without waiting for the
     * entry to change.
     */
    private boolean liked;
    private boolean pinned;

    /**
     * Read once in createContentView from the server config; when false the pin item is removed
     * from the options menu.
     */
    private boolean pinAllowed;
    /**
     * Updated timestamp of the content last loaded into the WebView, so an entry change that
     * leaves it the same does not reload the page.
     */
    private Date lastUpdated;

    private String blogType;
    private boolean isIdeation;

    /**
     * Set by onShowCustomView and cleared by onHideCustomView; a non-null customView is what
     * isFullscreen tests.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout postContainer;
    private FrameLayout fullscreenContainer;
    private Button commentsButton;
    /**
     * Cached edit right, written both by canEditPost and by its asynchronous membership callback.
     */
    private boolean canEdit = false;

    /**
     * Set when the blog type had to be defaulted; it is re-read from the entry on the next change.
     */
    private boolean blogTypeUnresolved = false;

    public BlogPostFragment() { }
    
    /**
     * The arguments are expected to hold "blogHandle", which getPageUri, the blog loader and the
     * archive click all read.
     */
    public static BlogPostFragment newInstance(Bundle arguments) {
        BlogPostFragment fragment = new BlogPostFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public int getContainerId() {
        return R.id.blog_post_container;
    }
    
    @Override
    public String getTitle3() {
        // isIdeation stays false until the blog type is resolved or restored, so calls made before
        // that show the plain blogs label.
        return ServerConfig.getStringFromResources(getResources(), isIdeation ? R.string.ideation_blogs : R.string.blogs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // webView already exists here because createContentView ran first; the state comes from
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void initDefaultLoader() {
        // This loader reads the parent blog row by handle; onEntryLoaded uses its result only to
        // decide whether to send metrics.
        getLoaderManager().initLoader(R.id.blog_loader, null, this);
        super.initDefaultLoader();
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        // Clearing lastUpdated makes the next entry change reload the HTML even when the timestamp
        // is unchanged.
        if (enabled) {
            lastUpdated = null;
        }
        super.setActionsEnabled(enabled);
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry) {
        // createModel returns a BlogPost, so the entry passed here can be cast.
        blogPost = (BlogPost)entry;

        liked = BlogHelper.acceptsRecommendations(blogPost.getCollection("recommend"));
        pinned = EntryUtils.orDefault(blogPost.getIsPinnedAsBoolean(), false);
        refreshOptionsMenu();
        // The containers are looked up here rather than in createContentView, so they stay null
        // until the first entry arrives.
        postContainer = (FrameLayout)contentView.findViewById(R.id.post_container);
        fullscreenContainer = (FrameLayout)contentView.findViewById(R.id.fullscreen_video);

        // A type defaulted on an earlier pass is discarded and looked up again. For example, the
        // entry and helper both return null, so the type becomes "blog" and a refresh is
        // requested. On the next change it is read from the entry again, then from the helper, and
        // defaulted once more if both are still null.
        if (blogTypeUnresolved) {
            blogTypeUnresolved = false;
            blogType = blogPost.getBlogType();
        }

        if (blogType == null) blogType = blogPost.getBlogType(); 
        if (blogType == null) blogType = BlogHelper.getBlogType(getActivity(), blogPost.getBlogHandle());
        // When no source knows the type, this pass binds nothing else and only asks for a refresh;
        // the WebView stays invisible until a later entry supplies the type.
        if (blogType == null) {
            blogType = "blog";
            blogTypeUnresolved = true;
            requestRefresh(BlogsProvider.getBlogPostsPathUri(blogPost.getBlogHandle()), 3, true);
        } else {
            isIdeation = "ideationblog".equals(blogType);

            if (isIdeation) {
                IdeationBlogViews.bindIdeationHeader(blogPost, contentView.findViewById(R.id.post_header));
            }

            BlogHelper.bindBlogPostItemDetails(blogPost, contentView, true, isIdeation);
            contentView.findViewById(R.id.headerContainer).setPadding(0, 0, 0, 0);

            bindActionButtons();

            // When the starting intent carries a true description flag, the blog header is hidden;
            // getPageIntent always writes false.
            if (!getActivity().getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.descriptionExtra", false)) {
                contentView.findViewById(R.id.blog_header).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.blog_header).setBackgroundColor(getResources().getColor(R.color.gray_6));
                TextView titleView = (TextView)contentView.findViewById(R.id.blogTitle);

                // The title is filled only once. An empty entry title falls back to the fragment
                // arguments, and an empty result or the value "1" requests a refresh instead of
                // being shown.
                if (TextUtils.isEmpty(titleView.getText())) {
                    String blogTitle = blogPost.getBlogTitle();
                    if (TextUtils.isEmpty(blogTitle)) {
                        blogTitle = getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
                    }
                    if (TextUtils.isEmpty(blogTitle) || blogTitle.equals("1")) {
                        requestRefresh(BlogsProvider.getBlogPostsPathUri(blogPost.getBlogHandle()), 3, true);
                    } else {
                        titleView.setText(blogTitle);
                    }
                }

                BlogHelper.setBlogTypeIcon(blogPost.getBlogType(), (ImageView)contentView.findViewById(R.id.blogIcon), false);

                // Opens the parent blog, using the handle from the arguments and the community id
                // from the post.
                contentView.findViewById(R.id.archiveHandle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String blogHandle = getArguments().getString("blogHandle");
                        getActivity().startActivity(BlogIntents.createBlogIntentForIds(getActivity(), blogHandle, blogPost.getCommunityId(), isIdeation));
                    }
                });
            } else {
                contentView.findViewById(R.id.blog_header).setVisibility(View.GONE);
            }

            List<Category> tags = blogPost.getTags();
            boolean hasTags = tags != null && tags.size() > 0;
            View tagsLayout = contentView.findViewById(R.id.tagsLayout);
            if (hasTags) {
                BlogHelper.setupCategoryChips(blogPost.getTags(), (ViewGroup)tagsLayout);
                tagsLayout.setVisibility(View.VISIBLE);
            } else {
                tagsLayout.setVisibility(View.GONE);
            }

            // Posted to a handler so it runs after layout has measured the header and footer. The
            // HTML is reloaded only when the updated date differs. If the post has no updated
            // date, lastUpdated stays null and every entry change reloads the page.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    headerHeight = postHeader.getMeasuredHeight() + 15;
                    footerHeight = postFooter.getMeasuredHeight() + 15;

                    Date updated = blogPost.getUpdatedAsDate();
                    if (lastUpdated == null || !lastUpdated.equals(updated)) {
                        lastUpdated = updated;
                        // Missing content becomes an empty string, which loadHtmlContent replaces
                        // with blank markup.
                        String content = blogPost.getContent() != null ? blogPost.getContent().getText() : "";
                        loadHtmlContent(content);
                    }
                }
            });
        }
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The blog loader only triggers sendMetrics, and only when the cursor has a row.
        if (loader.getId() == R.id.blog_loader) {
            if (cursor.moveToFirst()) {
                sendMetrics();
            }
        } else {
            // Other loaders go to the base entry handling; the menu is refreshed because edit
            // rights and pin state depend on the new entry.
            super.onEntryLoaded(loader, cursor);
            refreshOptionsMenu();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.blog_loader) {
            String blogHandle = getArguments().getString("blogHandle");
            Uri uri = BlogsProvider.getBlogUriForHandle(blogHandle);
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        }
        return super.onCreateLoader(id, args);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadHtmlContent(String html) {
        if (TextUtils.isEmpty(html)) html = "<p> <br> </p>"; //If the post body is blank, still load markup so the margins apply.
        // Margins are converted to the page's scaled units. A 200-pixel header at scale 2.0
        // becomes 100. The server URL is the base, so relative links in the body resolve against
        // the server.
        float scale = webView.getScale();
        String fullHtml = WebViewHelper.buildPageHtml((int)(headerHeight/scale), (int)(footerHeight/scale), html, null);
        webView.loadDataWithBaseURL(ServerConfig.getCurrentInstance().getServerUrlAsUri().toString(), fullHtml, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onPreDraw() {
        // Setting the offset to -scrollY - top puts the header's top at -scrollY. With scrollY 50
        // and top -20 the offset is -30, so the top moves to -50. When a header that was fully
        // above comes back into view, the parent is asked to lay out again.
        int oldTop = postHeader.getBottom();
        postHeader.offsetTopAndBottom(-webView.getScrollY() - postHeader.getTop());
        if (oldTop < 0 && postHeader.getBottom() > 0) {
            postHeader.getParent().requestLayout();
        }

        // avail is the content height in pixels still below the viewport. The footer's bottom is
        // placed min(footerHeight, avail) below the WebView's bottom, so it slides up as the end
        // nears. With a 120-pixel footer and 40 left, 80 pixels of it show above the WebView's
        // bottom edge. A move that would put its top above zero is skipped.
        int avail = (int)(webView.getContentHeight() * webView.getScale() - (webView.getScrollY() + webView.getHeight()));
        int visibleFooter = Math.min(footerHeight, avail);
        int footerTop = visibleFooter + webView.getBottom();
        int footerToMove = footerTop - postFooter.getBottom();
        if ((postFooter.getTop() + footerToMove) >= 0) {
            postFooter.offsetTopAndBottom(footerToMove);
        }

        return true; //Don't skip drawing the current frame
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pre-draw listener keeps the header and footer in step with scrolling; onDestroyView
        // removes it.
        contentView = (ViewGroup)inflater.inflate(R.layout.blog_post, container, false);
        contentView.getViewTreeObserver().addOnPreDrawListener(this);

        webView = (PressRestrictedWebView)contentView.findViewById(R.id.webview);

        chromeClient = new FullscreenChromeClient();

        // blogType is restored before any entry arrives, so the title and menus pick the right
        // variant straight away.
        if (savedInstanceState != null) {
            blogType = savedInstanceState.getString("blogType");
            isIdeation = "ideationblog".equals(blogType);
        }

        webView.setWebViewClient(new BaseWebViewClient(true) {
            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                // On zoom, the margins are recomputed for the new scale and passed to the page's
                // setMargins script. A 150-pixel header at scale 1.5 gives 100.
                BlogPostFragment.this.webView.loadUrl("javascript:setMargins("+(int)(headerHeight/newScale)+","+(int)(footerHeight/newScale)+")");
                super.onScaleChanged(webView, oldScale, newScale);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);;
                // The WebView starts invisible and is shown only after the page finishes, so the
                // margins are in place before anything is drawn.
                if (BlogPostFragment.this.webView != null) BlogPostFragment.this.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
                WebViewHelper.handleHttpAuthRequest(BlogPostFragment.this.getActivity(), view, handler, host, realm);
            }
        });
        webView.setWebChromeClient(chromeClient);
        // JavaScript must be on for the setMargins calls; media may start playing without a user
        // gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setVisibility(View.INVISIBLE);

        postHeader = contentView.findViewById(R.id.post_header);
        postFooter = contentView.findViewById(R.id.postFooter);

        pinAllowed = ServerConfig.getCurrentInstance().isServiceShownInLauncher("blogs");

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView state and blogType share the fragment's bundle; onActivityCreated and
        // createContentView read them back.
        if (webView != null) {
            webView.saveState(outState);
        }
        outState.putString("blogType", blogType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving full screen on pause restores the window flags, action bar and menu before the
        // fragment stops.
        exitFullscreen();

        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Full screen is undone and the listener removed before the base tears down the view, so
        // onPreDraw does not run against a destroyed layout.
        exitFullscreen();
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        super.onDestroyView();
    }

    public void exitFullscreenIfShown() {
        exitFullscreen();
    }
    
    public boolean isFullscreen() {
        return customView != null;
    }
    
    private void exitFullscreen() {
        if (isFullscreen()) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN on the activity window and hides or shows the action bar and
     * fragment menu. When turning it off, system UI visibility is reset on the custom view if one
     * is still showing, otherwise on postContainer. onHideCustomView calls this before clearing
     * customView, so its branch is the custom-view one.
     */
    public void setFullscreen(boolean on) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams att = window.getAttributes();
        if (on) {
            att.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setMenuVisible(false);
        } else {
            att.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (isFullscreen()) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                postContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            setMenuVisible(true);
        }
        window.setAttributes(att);
    }

    @Override
    protected StorableModelObject createModel() {
        return new BlogPost();
    }

    @Override
    public Uri getPageUri() {
        String handle = getArguments().getString("blogHandle");
        // Combines the blog handle from the arguments with the entry id held by the base class.
        return BlogsProvider.getBlogPostUriForIds(handle, entryId);
    }

    private void bindActionButtons() {
        commentsButton = (Button)contentView.findViewById(R.id.comments);
        // The button label comes from the post's comment count.
        commentsButton.setText(EntryUtils.commentsText(getActivity(), blogPost.getCommentsAsInt()));
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BlogIntents.createCommentsIntent(view.getContext(), blogPost, R.id.comments, isIdeation));
            }
        });

        likesButton = (Button)contentView.findViewById(R.id.likes);
        // Ideation posts hide the likes button; other posts show their recommendation count.
        if (isIdeation) {
            likesButton.setVisibility(View.GONE);
        } else {
            likesButton.setVisibility(View.VISIBLE);
            likesButton.setText(EntryUtils.likesText(getActivity(), blogPost.getRecommendationsAsInt()));
            likesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(BlogIntents.createCommentsIntent(view.getContext(), blogPost, R.id.likes, isIdeation));
                }
            });
        }
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.blog_post_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // canEditPost below needs an activity, so the menu is left alone when detached.
        if (getActivity() == null) return;

        if (isIdeation) {
            menu.findItem(R.id.blogPostmenuLike).setTitle(liked ? R.string.idea_vote_remove : R.string.idea_vote_add);
        } else {
            menu.findItem(R.id.blogPostmenuLike).setTitle(liked ? R.string.unlike : R.string.like);
        }

        // Edit and delete are removed and added again on each prepare, so repeated calls do not
        // duplicate them and they appear only while the conditions below hold.
        menu.removeItem(R.id.edit_menu);
        menu.removeItem(R.id.delete_menu);

        BlogPost entry = (BlogPost)this.entry;
        if (!pinAllowed) {
            menu.removeItem(R.id.blogPostmenuPin);
        } else {
            // The pin title is read from the stored entry, not from the pinned toggle.
            boolean isPinned = entry != null ? EntryUtils.orDefault(entry.getIsPinnedAsBoolean(), false) : false;
            menu.findItem(R.id.blogPostmenuPin).setTitle(isPinned ? R.string.blog_post_unpinned : R.string.blog_post_pinned);
        }

        // Edit and delete require an entry with no pending transaction state and a true
        // canEditPost. If that check finishes later, its callback refreshes the menu.
        if (entry != null && !TransactionStateBits.hasAnyStateSet(entry.getTransactionStateAsLong()) && canEditPost()) {
            menu.add(Menu.NONE, R.id.edit_menu, Menu.NONE, R.string.edit);
            menu.add(Menu.NONE, R.id.delete_menu, Menu.NONE, R.string.delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        BlogPost entry = (BlogPost)this.entry;

        switch (item.getItemId()) {
            case R.id.delete_menu:
                (new ConfirmDialogBuilder<BlogEntryDelete>()).show(
                        this, Activity.RESULT_OK, Integer.valueOf(R.string.blog_post_confirm_remove), true, true,
                            BlogEntryDelete.class, getPageUri().toString(), entry);
                break;
            case R.id.edit_menu:
                startActivity(BlogIntents.createEditBlogPostIntent(getActivity(), entry));
                break;
            case R.id.blogPostmenuPin:
                // The new pin state is the inverse of the entry's stored flag, with a missing flag
                // read as unpinned.
                boolean isPinned = EntryUtils.orDefault(entry.getIsPinnedAsBoolean(), false);
                BlogHelper.setPinned(getActivity(), getPageUri(), !isPinned);
                break;
            case R.id.blogPostmenuLike:
                if (isIdeation) {
                      IdeationBlogViews.openVoteEditor(getActivity(), entry);
                } else {
                    BlogHelper.startEditPost(getActivity(), entry);                 
                }
                 
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * For type "blog", the parent blog must be readable, and editing needs the active person to be
     * a blog author, or to have written the post and be a contributor. For other types, a
     * community owner can edit. Other members get an asynchronous check that sets canEdit once
     * they are found to be members who wrote the post. The return value is what is known now,
     * which for a non-owner is the previously cached value.
     */
    public boolean canEditPost(){
        FragmentActivity activity = getActivity();
        BlogPost blogPost = (BlogPost) this.entry;
        if(blogPost != null){
            // isOwner is true only when the resolved blog type is exactly "blog".
            boolean isOwner = "blog".equals(blogType);
            // Compares the active account's user id with the post author's user id.
            boolean isPostAuthor = AccountManager2.getActiveAccount().getUserId().equals(blogPost.getAuthor().getUserId());
            if (isOwner) {
            	Blog standaloneBlog = BlogHelper.readBlog(activity, blogPost.getBlogHandle());
                if (standaloneBlog == null) {
                	canEdit = false;
                    AppLogger.logFine("BlogPost - cannot edit post, standalone blog entry is null");
                    return canEdit;
                }
                
                boolean isAuthor = BlogHelper.isAuthor(standaloneBlog, AccountManager2.getActivePerson());
                boolean isContributor = BlogHelper.isContributor(standaloneBlog, AccountManager2.getActivePerson());
                canEdit = isAuthor || (isPostAuthor && isContributor);
                if (!canEdit) {
                    AppLogger.logFine("BlogPost - cannot edit standalone post"
                                          + ". isBlogAuthor=" + isAuthor
                                          + ", isBlogContributor=" + isContributor);
                }
            } else {
                //
                // Community owners, or members who wrote the post, can edit community blog posts.
                //
                String communityId = blogPost.getCommunityId();
                // A post without a community id falls back to the parent blog's community id.
                if (TextUtils.isEmpty(communityId)) {
                    Blog blog = BlogHelper.readBlog(activity, blogPost.getBlogHandle());
                    if (blog != null) {
                        communityId = blog.getCommunityId();
                    }
                }
                if (TextUtils.isEmpty(communityId)) {
                    canEdit = false;
                    AppLogger.logFine("BlogPost - cannot edit post, community id missing");
                } else if (CommunityUtils.isOwner(activity, communityId)) {
                    canEdit = true;
                } else {
                    CommunityUtils.checkShowMemberActions(activity, getLoaderManager(), communityId,
                                                          new ResultCallback<Boolean>() {
                      @Override
                      public void onResult(Boolean isMember) {
                          // canEdit is only ever raised here, never lowered, and the menu is
                          // refreshed only when it changes to true.
                          if (!canEdit) {
                              canEdit = isMember & isPostAuthor;
                              if (canEdit) {
                                  // Determined asynchronously; need to redraw action bar.
                                   refreshOptionsMenu();
                              }
                          }

                          if (!canEdit) {
                              AppLogger.logFine("BlogPost - cannot edit community post"
                                                    + ". isMember=" + isMember
                                                    + ", isPostAuthor=" + isPostAuthor);
                          }
                      }
                    }, false, false);
                }
            }
            //Return synchronously determined value.
            return canEdit;
        }
        return false;
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected String getIconName() {
        return getResources().getResourceEntryName(R.drawable.blogs);
    }

    @Override
    protected boolean shouldSendMetrics() {

        // Metrics need both the post and its parent blog; if either is missing, nothing is tracked
        // and false is returned.
        if (blogPost == null){
            return false;
        }

        Blog blog = BlogHelper.readBlog(getContext(), this.blogPost.getBlogHandleAsString());
        if (blog == null){
            return false;
        }

        // Ideation posts are reported as page type IDEA with source IDEATIONBLOG; others as ENTRY
        // under the blogs source.
        String pageType = isIdeation ? "IDEA" : "ENTRY";
        String eventSource = isIdeation ? "IDEATIONBLOG" : EventTracker.BLOGS;
        String entryId = (blogPost != null) ? blogPost.getId() : null ;
        String communityId = (blogPost != null) ? blogPost.getCommunityId() : null;
        String entryTitle = (blogPost != null)? blogPost.getTitle().getText() : null;
        // The reported URL is resolved from this page's intent and URI.
        String url = IntentUtils.resolveContentUrl(getContext(), getPageIntent(), getPageUri());
        String containerName = blogPost.getBlogTitleAsString();
        // The blog id is the first container; the second container is always null.
        String container1Id = blog!=null?blog.getId():null;
        String container2Id = null;
        
        EventTracker.trackEventAndSearch(getActivity(), eventSource, pageType, "READ",
                                         entryId, entryTitle, url,
                                         containerName, container1Id, container2Id, null,
                                         communityId, true);

        return true;
    }
    
    @Override
    public Intent getPageIntent() {
        // Forcing the description flag to false means a page reopened from this intent shows the
        // blog header.
        Intent intent = super.getPageIntent();
        if(intent != null){
            intent.putExtra("com.ibm.lotus.connections.mobile.descriptionExtra", false);
        }
        return intent;
    }
    
    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
            if (isIdeation) {
            // Icon-only items; enabled reflects the liked and pinned toggles, and
            // prepareFragmentMenu reapplies it after they change.
            menu.add(Menu.NONE, R.id.blogPostmenuLike, Menu.NONE, "").setIcon(R.drawable.ac_check_white).setEnabled(liked);
        } else {
            menu.add(Menu.NONE, R.id.blogPostmenuLike, Menu.NONE, "").setIcon(R.drawable.ic_fab_like_white).setEnabled(liked);
        }
        menu.add(Menu.NONE, R.id.blogPostmenuComment, Menu.NONE, "").setIcon(R.drawable.ac_comment_white);
        menu.add(Menu.NONE, R.id.blogPostmenuPin, Menu.NONE, "").setIcon(R.drawable.ac_readlater_white).setEnabled(pinned);
    }

    @Override
    public void prepareFragmentMenu(Menu menu) {
        super.prepareFragmentMenu(menu);
        
        if (isIdeation) {
            menu.findItem(R.id.blogPostmenuLike).setIcon(R.drawable.ac_check_white).setEnabled(liked);
        } else {
            menu.findItem(R.id.blogPostmenuLike).setIcon(R.drawable.ic_fab_like_white).setEnabled(liked);
        }
        menu.findItem(R.id.blogPostmenuPin).setIcon(R.drawable.ac_readlater_white).setEnabled(pinned);
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case R.id.blogPostmenuComment:
                startActivity(BlogIntents.createCommentsIntent(getActivity(), this.blogPost, R.id.comments, isIdeation));
                break;
            case R.id.blogPostmenuPin:
                // The helper receives the inverse of the local toggle, and the toggle is flipped
                // without waiting for the stored entry to change.
                BlogHelper.setPinned(getActivity(), getPageUri(), !pinned);
                pinned = !pinned;
                break;
            case R.id.blogPostmenuLike:
                // Refused while the post has pending transaction state; otherwise the vote editor
                // or post editor is opened and liked is flipped.
                if (TransactionStateBits.hasAnyStateSet(this.blogPost.getTransactionStateAsLong())) {
                    result = false;
                    break;
                }
                if (isIdeation) {
                      IdeationBlogViews.openVoteEditor(getActivity(), blogPost);
                } else {
                    BlogHelper.startEditPost(getActivity(), blogPost);                 
                }
                liked = !liked;
                break;
            default:
                // Unknown ids return false so they can be handled elsewhere.
                result = false;
                break;
        }
        
        return result;
    }
    
    /**
     * Runs as an inner class so it can use the fragment's containers and fullscreen state. Showing
     * stores the view and callback, puts the view in the full-screen container and hides the post.
     * Hiding leaves full screen while customView is still set, then removes the view, clears it,
     * reports to the WebView through the callback and shows the post again.
     */
    public class FullscreenChromeClient extends LoggingWebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            customViewCallback = callback;
            customView = view;
            fullscreenContainer.addView(customView);
            postContainer.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.bringToFront();
            setFullscreen(true);
        }

        @Override
        public void onHideCustomView() {
            if (isFullscreen()) {
                setFullscreen(false);
                fullscreenContainer.removeView(customView);
                fullscreenContainer.setVisibility(View.GONE);
                customView = null;
                customViewCallback.onCustomViewHidden();
                postContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
