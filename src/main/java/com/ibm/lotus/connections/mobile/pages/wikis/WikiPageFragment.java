/*
 * Shows a single wiki page. A WebView renders the page's fetched and sanitized HTML beneath a list
 * whose header holds the title, tabs and metadata, and the list is shifted to follow the web
 * content's scroll. A CursorLoader on pageUri delivers the page row, and onCursorLoaded then
 * builds the WikiPage, sets the title, fetches content in an AsyncTask, fills the metadata table,
 * sends metrics and syncs the favorite. The tab group switches between the page content (tabOne),
 * the comment list with an input editor (tabTwo) and the metadata table (tabThree). Page HTML, the
 * bookmark fragment and the top margin reach the bundled wikipage.html through PageJsInterface.
 * Comments are added or edited as EditService transactions, and page edits return through request
 * code 5632.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.html.HtmlSanitizer;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.DownloadStartListener;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.LoggingWebChromeClient;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.pages.wikis.forms.EditWikiPageForm;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiCommentAddTask;
import com.ibm.lotus.connections.mobile.pages.wikis.transport.WikiCommentEditTask;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.NetworkUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.WebViewHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.net.URI;
import java.util.List;

public class WikiPageFragment extends ListPageFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private CommentInputView commentEditor;
    private TableLayout metaDataTable;
    private View metaDataContainer;
    /**
     * URL of the last fetched page, also used to resolve relative links; setting it to null forces
     * the next loadPageContent to fetch again.
     */
    private String baseUrl;
    /**
     * Header height plus 15 pixels; it is divided by the WebView scale before being sent to the
     * page script.
     */
    private int margin;
    /**
     * When non-null, the next submitted comment edits this comment; otherwise a new comment is
     * created.
     */
    private Comment selectedComment;
    /**
     * Set after a successful page edit so the content reloads even when the page URL is unchanged.
     */
    private boolean reloadPending;
    /**
     * Links in this list show a restricted-access error instead of being opened.
     */
    protected List<String> restrictedUrls;
    private Uri pageUri;
    /**
     * URI fragment split off the entry URI in setupView and handed to the page script as its
     * bookmark.
     */
    private String fragmentId;
    private WikiPage wikiPage;
    private ViewGroup headerView;
    private RadioGroup tabGroup;
    private WebView webView;
    private PageJsInterface jsInterface = new PageJsInterface();

    static final class PageJsInterface {
        private int margin;
        private String page;
        private String bookmark;

        PageJsInterface() {
        }

        public void setPage(String page, String bookmark) {
            this.page = page;
            this.bookmark = bookmark;
        }

        @JavascriptInterface
        public String getData() {
            return this.page;
        }

        public void setMargin(int margin) {
            this.margin = margin;
        }

        @JavascriptInterface
        public int getMargin() {
            return this.margin;
        }

        @JavascriptInterface
        public String getBookmark() {
            return this.bookmark;
        }
    }

    @Override
    protected void initDefaultLoader() {
        // The page loader is registered under wikis_page_container before the default list loader
        // starts.
        getLoaderManager().initLoader(R.id.wikis_page_container, null, this);
        super.initDefaultLoader();
    }

    @Override
    protected String getDefaultTitle() {
        return ServerConfig.getStringFromResources(getResources(), R.string.wikis);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor obj) {
        // All loaders finish here and are dispatched by id in onCursorLoaded.
        onCursorLoaded(loader, obj);
    }

    public static WikiPageFragment newInstance16(Context context, Uri entryUri) {
        WikiPageFragment fragment = new WikiPageFragment();
        fragment.configure(ServerConfig.getStringFromContext(context, R.string.wikis), null);
        // setupView reads this entry URI back from the arguments, so every instance must be
        // created through this method.
        fragment.getArguments().putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
        return fragment;
    }

    @Override
    public void refreshData(int deleteType, boolean forceSync) {
        if (forceSync) {
            // A forced sync clears baseUrl so the page body is refetched even if its URL has not
            // changed.
            this.baseUrl = null;
        }
        requestRefresh(this.pageUri, 2, forceSync);
        super.refreshData(deleteType, forceSync);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageUri = (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
        // For an entry URI such as .../page#section, fragmentId becomes "section" and pageUri
        // keeps everything except "#section".
        this.fragmentId = this.pageUri.getFragment();
        this.pageUri = this.pageUri.buildUpon().fragment(null).build();
        this.headerView = (ViewGroup) inflater.inflate(R.layout.wikis_page_header, null);
        this.tabGroup = (RadioGroup) this.headerView.findViewById(R.id.tabGroup);
        this.tabGroup.setOnCheckedChangeListener(this);
        // The list overlay is repositioned on every scroll computation so the header and comments
        // stay aligned with the page content.
        this.webView = new PressRestrictedWebView(getActivity()) {
            @Override
            public void computeScroll() {
                super.computeScroll();
                // Move the list overlay along with the scrolled web content
                WikiPageFragment.this.listView.offsetTopAndBottom(-WikiPageFragment.this.listView.getTop() - getScrollY());
            }
        };
        this.webView.setId(R.id.webview);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript is required for the wikipage.html asset, the Callbacks interface and the
        // scripts injected in onPageFinished.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // tel and smsto links are consumed with a toast when the device management
                    // policy disallows dialing or texting.
                    if (url.startsWith("tel") && !MDM.instance().isMdmDialerAllowed()) {
                        Toast.makeText(view.getContext(), WikiPageFragment.this.getActivity().getResources().getString(R.string.err_telephone_not_supported), Toast.LENGTH_LONG).show();
                        return true;
                    } else if (url.startsWith("smsto") && !MDM.instance().isMdmTextingAllowed()) {
                        Toast.makeText(view.getContext(), WikiPageFragment.this.getActivity().getResources().getString(R.string.err_action_not_supported), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                if (WebViewHelper.containsString(WikiPageFragment.this.restrictedUrls, url)) {
                    WebViewHelper.showRestrictedAccessError(WikiPageFragment.this.getFragmentManager(), WikiPageFragment.this.getActivity());
                } else {
                    try {
                        Intent intent = IntentUtils.createUrlIntent(view.getContext(), URI.create(WikiPageFragment.this.baseUrl).resolve(url).toString(), null);
                        if (intent != null) {
                            LotusUtils.startActivitySafely(view.getContext(), intent);
                        }
                    } catch (Exception e) {
                        AppLogger.logFineThrowable(e);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load, the first script raises a restricted-content alert when any div
                // carries a mobile-restricted-content attribute, and the second collects the href
                // of every link marked mobile-restricted-link and passes the array to
                // processRestrictedURLs.
                view.loadUrl("javascript:(function() { var nodeList = document.getElementsByTagName('div'); for (j=0; j<nodeList.length; j++) { if (nodeList[j].getAttributeNode('mobile-restricted-content')) { CCHInterface.showRestrictedContentAlert(); return; }}})();");
                view.loadUrl("javascript:(function() { var hrefsArray = new Array(); linksList = document.links; for(var i=0; i<linksList.length; i++) { if (linksList[i].getAttributeNode('mobile-restricted-link')) { hrefsArray.push(linksList[i].href) }} CCHInterface.processRestrictedURLs(hrefsArray)})();");
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // The margin is resent in page units when zoom changes; for example, a margin of
                // 215 at scale 1.5 gives setMargin(143), truncated from 143.33.
                view.loadUrl("javascript:setMargin(" + ((int) (((float) WikiPageFragment.this.margin) / newScale)) + ")");
                super.onScaleChanged(view, oldScale, newScale);
            }
        });
        this.webView.setWebChromeClient(new LoggingWebChromeClient());
        this.webView.setDownloadListener(new DownloadStartListener(this, R.id.webview));
        // Registered as "Callbacks", the name the asset script uses to pull the page, bookmark and
        // margin.
        this.webView.addJavascriptInterface(this.jsInterface, "Callbacks");
        // An empty document with the server URL as base is loaded until the real content arrives.
        this.webView.loadDataWithBaseURL(ServerConfig.getCurrentInstance().getServerUrlAsUri().toString(), "<html><body></body></html>", "text/html", "UTF-8", null);
        // The list is replaced at the same index by a FrameLayout with the list's layout params,
        // holding the WebView underneath and the list stacked on top.
        ViewGroup listParent = (ViewGroup) this.listView.getParent();
        int index = listParent.indexOfChild((View) this.listView);
        listParent.removeViewAt(index);
        FrameLayout content = new FrameLayout(getActivity());
        content.setLayoutParams(this.listView.getLayoutParams());
        content.addView(this.webView, -1, -1);
        content.addView((View) this.listView, -1, -1);
        listParent.addView(content, index);
        this.metaDataTable = (TableLayout) this.headerView.findViewById(R.id.meta_data_table);
        this.metaDataContainer = this.headerView.findViewById(R.id.meta_data_container);
        // Metadata stays hidden until tabThree is selected.
        this.metaDataContainer.setVisibility(View.GONE);
        this.listView.addHeaderView(this.headerView);
        setupCommentEditor();
        // On a fresh start, tabOne's layout is applied and a header fragment is added for the
        // wiki; on a restore, the saved page, comment selection and tab are reapplied instead.
        if (savedInstanceState == null) {
            onCheckedChanged(this.tabGroup, R.id.tabOne);
            WikiHeaderFragment wikiFragment = new WikiHeaderFragment();
            wikiFragment.setLayoutId(R.layout.community_title);
            // The second path segment of pageUri is taken as the wiki id.
            wikiFragment.showWikiById(this.pageUri.getPathSegments().get(1));
            getChildFragmentManager().beginTransaction().add(R.id.headerContainer, wikiFragment).commit();
            return;
        }
        this.wikiPage = (WikiPage) savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
        this.selectedComment = (Comment) savedInstanceState.getParcelable("com.ibm.lotus.connections.mobile.selectionExtra");
        this.tabGroup.check(savedInstanceState.getInt("selectedTab"));
        // Called explicitly because check does not notify the listener when the restored id is
        // already selected.
        onCheckedChanged(this.tabGroup, this.tabGroup.getCheckedRadioButtonId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", this.wikiPage);
        outState.putInt("selectedTab", this.tabGroup.getCheckedRadioButtonId());
        outState.putParcelable("com.ibm.lotus.connections.mobile.selectionExtra", this.selectedComment);
    }

    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.wikis_page_container) {
            // Ties the cursor to pageUri so the loader requeries when that URI changes.
            cursor.setNotificationUri(getActivity().getContentResolver(), this.pageUri);
            // An empty cursor leaves the previous page and views untouched.
            if (cursor.moveToFirst()) {
                this.wikiPage = new WikiPage();
                this.wikiPage.read(cursor);
                this.tabGroup.setVisibility(View.VISIBLE);
                updateTitle();
                loadPageContent();
                populateMetaData();
                sendMetrics();
                syncFavorite();
                return;
            }
            return;
        }
        // Loaders with other ids belong to the comment list handled by the superclass.
        super.onCursorLoaded(loader, cursor);
    }

    @Override
    protected boolean shouldSendMetrics() {
        // Reports a page READ event with the page id, title, resolved location and the wiki id in
        // the community id slot, and then returns true.
        String location = IntentUtils.resolveContentUrl(getContext(), getPageIntent(), getPageUri());
        String tags = null;
        String communityId = this.wikiPage.getWikiIdAsString();
        String communityIdType = null;
        String communityActivationUUID = null;
        String communityActivationId = null;
        EventTracker.trackEventAndSearch(getActivity(), EventTracker.WIKIS, "PAGE", "READ", this.wikiPage.getIdAsString(), this.wikiPage.getTitle().getText(), location, tags, communityId, communityIdType, communityActivationUUID, communityActivationId, true);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.wikis_page_container) {
            return new CursorLoader(getActivity(), this.pageUri, null, null, null, null);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // tabOne shows the WebView and lets the list wrap its content so only the header covers
        // the page; every other tab hides the WebView and gives the list the full height.
        boolean fullHeight = true;
        int i = View.VISIBLE;
        this.webView.setVisibility(id == R.id.tabOne ? View.VISIBLE : View.GONE);
        boolean showWikiContent = id == R.id.tabOne;
        if (showWikiContent) {
            fullHeight = false;
        }
        this.listView.setLayoutParams(new FrameLayout.LayoutParams(-1, fullHeight ? -1 : -2));
        View view = this.metaDataContainer;
        if (id != R.id.tabThree) {
            i = View.GONE;
        }
        view.setVisibility(i);
        // The comments tab hides the menu, shows the editor, binds a comment adapter for this page
        // and disables actions; buildPageUri needs wikiPage to be loaded by then.
        if (id == R.id.tabTwo) {
            setMenuVisible(false);
            this.commentEditor.setVisibility(View.VISIBLE);
            setAdapterConfig(new WikiCommentAdapter(buildPageUri(WikisProvider.COMMENTS_URI)));
            setActionsEnabled(false);
            return;
        }
        setMenuVisible(true);
        this.commentEditor.setVisibility(View.GONE);
        // The other tabs drop the list adapter so only the header remains.
        setAdapterConfig((CursorListConfig) null);
    }

    @Override
    public void onClick(View v) {
        // Metadata rows store their target Intent in the view tag, set in populateMetaData.
        LotusUtils.startActivitySafely(getActivity(), (Intent) v.getTag());
    }

    public Uri buildPageUri(Uri collectionUri) {
        // Appends wikiId/pageId to the collection, for example COMMENTS_URI plus "W1/P1".
        return Uri.withAppendedPath(collectionUri, this.wikiPage.getWikiIdAsString() + "/" + this.wikiPage.getId());
    }

    private void setupCommentEditor() {
        this.commentEditor = new CommentInputView(getActivity(), true) {
            @Override
            public void onCommentSubmitted(CharSequence commentText) {
                String transactionUri;
                Class serviceClass;
                // A selected comment is edited in place at its own URI; otherwise a new Comment is
                // sent to a fresh transaction URI under the page's comments.
                if (WikiPageFragment.this.selectedComment != null) {
                    transactionUri = WikiPageFragment.this.buildPageUri(WikisProvider.COMMENTS_URI) + "/" + WikiPageFragment.this.selectedComment.getIdAsString();
                    serviceClass = WikiCommentEditTask.class;
                } else {
                    WikiPageFragment.this.selectedComment = new Comment();
                    transactionUri = EditService.newTransactionUri(WikiPageFragment.this.buildPageUri(WikisProvider.COMMENTS_URI));
                    serviceClass = WikiCommentAddTask.class;
                }
                EditService.fillEntryText(WikiPageFragment.this.selectedComment, null, commentText.toString());
                EditService.startTransactionService(WikiPageFragment.this.getActivity(), serviceClass, transactionUri, WikiPageFragment.this.selectedComment);
                // The selection is cleared after each submit, so the following submission adds a
                // new comment.
                WikiPageFragment.this.selectedComment = null;
            }
        };
        this.commentEditor.setVisibility(View.GONE);
        this.contentView.addView(this.commentEditor);
    }

    /**
     * Makes the next submit edit this comment, and pre-fills the editor with its current text.
     */
    public void setEditingComment(Comment comment) {
        this.selectedComment = comment;
        this.commentEditor.setComment(this.selectedComment.getContent().getText());
    }

    private void updateTitle() {
        ((TextView) this.headerView.findViewById(R.id.pageTitle)).setText(this.wikiPage.getTitle().getText());
    }

    private void loadPageContent() {
        String pageUrl = WikisServiceHandler.getPageUrl(this.wikiPage);
        // A fetch happens only when the page has a URL and it is new, different from the last one
        // or flagged by reloadPending.
        if (pageUrl != null && (this.baseUrl == null || !pageUrl.equals(this.baseUrl) || this.reloadPending)) {
            this.baseUrl = pageUrl;
            this.reloadPending = false;
            String url = ServerConfig.getCurrentInstance().buildUrlWithScheme(null, this.baseUrl);
            new AsyncTask<String, Void, String>() {
                private boolean sanitizeSucceeded = true;

                @Override
                protected void onPreExecute() {
                    WikiPageFragment.this.setActionBarVisible(true);
                }

                @Override
                protected String doInBackground(String... params) {
                    String pageContent = null;
                    try {
                        // If the fetch fails, the error is logged and null is returned, which
                        // leads to the loading-error toast.
                        pageContent = WikiUtils.fetchPageContent(params[0]);
                    } catch (Exception e) {
                        AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[]{e.getClass().getCanonicalName(), e.getLocalizedMessage()});
                        return pageContent;
                    }
                    try {
                        // If sanitizing fails, the raw content is returned with sanitizeSucceeded
                        // set to false, so showContent shows an error dialog and the unsanitized
                        // HTML is never loaded.
                        return HtmlSanitizer.sanitize(pageContent, HtmlSanitizer.RewriteMode.FROM_SERVER);
                    } catch (Exception e) {
                        try {
                            AppLogger.logFineThrowable(e);
                            AppLogger.logSevere("Exception sanitizing wiki page content");
                            this.sanitizeSucceeded = false;
                            return pageContent;
                        } catch (Exception e1) {
                            AppLogger.logSevereResourceWithCause(e1, R.string.err_generic_error, new Object[]{e1.getClass().getCanonicalName(), e1.getLocalizedMessage()});
                            return pageContent;
                        }
                    }
                }

                @Override
                protected void onPostExecute(String content) {
                    showContent(content);
                }

                protected void showContent(String content) {
                    if (!this.sanitizeSucceeded) {
                        new ConfirmDialogBuilder<>().show(WikiPageFragment.this, null, Integer.valueOf(R.string.wikis_err_sanitize_content), false, true);
                    } else {
                        // Empty content only triggers a toast; the margin and action bar are still
                        // updated.
                        if (TextUtils.isEmpty(content) && WikiPageFragment.this.getActivity() != null) {
                            Toast.makeText(WikiPageFragment.this.getActivity(), R.string.wikis_err_loading_content, Toast.LENGTH_LONG).show();
                        }
                        // For example, a header 200 pixels tall gives a margin of 215, which at
                        // scale 1.0 is passed unchanged to the script.
                        WikiPageFragment.this.margin = WikiPageFragment.this.headerView.getHeight() + 15;
                        // The fetch can outlive the fragment's attachment, so nothing is shown
                        // once the activity is gone.
                        if (WikiPageFragment.this.getActivity() != null) {
                            WikiPageFragment.this.setActionBarVisible(false);
                            if (content != null && WikiPageFragment.this.webView != null) {
                                // The interface must be filled before the asset loads, because the
                                // asset's script reads the page and margin from Callbacks.
                                WikiPageFragment.this.jsInterface.setPage(content, WikiPageFragment.this.fragmentId);
                                WikiPageFragment.this.jsInterface.setMargin((int) (((float) WikiPageFragment.this.margin) / WikiPageFragment.this.webView.getScale()));
                                String html = MobileFileUtils.readAssetAsString(WikiPageFragment.this.getActivity(), "wikipage.html");
                                WikiPageFragment.this.webView.loadDataWithBaseURL(ServerConfig.getCurrentInstance().getServerUrlAsUri().toString(), html, "text/html", "UTF-8", null);
                            }
                        }
                    }
                }
            }.execute(new String[]{url, this.wikiPage.getId()});
        }
    }

    private void populateMetaData() {
        // Rows are rebuilt on every page load, so old rows are cleared first.
        this.metaDataTable.removeAllViews();
        View infoRow = TableViews.createStyledButton(getActivity(), getResources().getString(R.string.content_about), this, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
        infoRow.setTag(new Intent("android.intent.action.VIEW", this.pageUri, getActivity(), WikiPageAboutActivity.class));
        TableViews.addTableRow(this.metaDataTable, infoRow);
        // The attachment count picks the plural form and is also its format argument; for example,
        // 3 gives the "3 attachments" form.
        String attachmentsStr = getResources().getQuantityString(R.plurals.attachments, this.wikiPage.getAttachmentsAsInt(), new Object[]{Integer.valueOf(this.wikiPage.getAttachmentsAsInt())});
        View attachRow = TableViews.createTwoLabelRow(getActivity(), getResources().getString(R.string.attachments), attachmentsStr, this, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
        attachRow.setTag(new Intent("android.intent.action.VIEW", buildPageUri(WikisProvider.ATTACHMENTS_URI), getActivity(), WikisActivity.class));
        TableViews.addTableRow(this.metaDataTable, attachRow);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView's pause and resume follow the fragment lifecycle so page media and scripts
        // stop while the fragment is hidden.
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        // Null until the page cursor has loaded.
        return this.wikiPage == null ? null : this.wikiPage.getTitle().getText();
    }

    @Override
    protected void syncFavorite() {
        // Favorite state depends on the loaded page, so syncing is skipped before then.
        if (this.wikiPage != null) {
            super.syncFavorite();
        }
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        WikiMenus.addCreatePageMenu(this, menu, inflater, this.wikiPage);
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        return WikiMenus.handlePageMenuItem(this, item, buildMenuArguments(), this.wikiPage);
    }

    private Bundle buildMenuArguments() {
        Bundle params = new Bundle();
        params.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri());
        return params;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit menu appears only when the page's permissions allow content edits.
        if (this.wikiPage != null && WikiUtils.canEditContent(this.wikiPage.getPermissions())) {
            inflater.inflate(R.menu.edit_menu, menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5632 matches the request in onOptionsItemSelected. The edited page
        // may come back under a new URI, so any favorite for the old one is removed and cleared.
        // reloadPending forces the content to reload even if the URL is the same.
        if (requestCode == 5632 && resultCode == Activity.RESULT_OK) {
            boolean isFavorite = getFavorite();
            if (isFavorite) {
                FavoritesHelper.removeFavoriteWithToast(getPageIntent(), false);
            }
            this.pageUri = data.getData();
            this.reloadPending = true;
            setActionsEnabled(true);
            // Restarting the loader queries the new pageUri, and because reloadPending is set,
            // loadPageContent then refetches the body.
            getLoaderManager().restartLoader(R.id.wikis_page_container, null, this);
            if (isFavorite) {
                setFavorite(false);
            }
        }
    }

    @Override
    public Intent getPageIntent() {
        Intent intent = super.getPageIntent();
        intent.setData(getPageUri());
        return intent;
    }

    @Override
    public Uri getPageUri() {
        // A favorite item's first URI takes precedence over pageUri.
        return buildFavoriteItem() == null ? this.pageUri : buildFavoriteItem().getUris()[0];
    }

    @Override
    protected void recordVisit() {
        // Pages reached through a URI containing a "comments" segment are not recorded as visits.
        if (!getPageUri().getPathSegments().contains("comments")) {
            super.recordVisit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Without a network, the edit form is not opened, but the item is still reported
                // as handled.
                if (NetworkUtils.isNetworkAvailable(getActivity(), true)) {
                    Intent fIntent = new Intent(getActivity(), EditWikiPageForm.class);
                    fIntent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri());
                    startActivityForResult(fIntent, 5632);
                    break;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
