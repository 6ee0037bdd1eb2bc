/*
 * Turns entries from the global search Atom feed into SearchResult rows. createLoadTask hands back
 * a GlobalSearchLoader, whose onModelLoaded casts the loaded model to the PublicAPISearchResultSet
 * made by newResultSet. It builds one SearchResult per entry, runs each through fillResult, and
 * delivers one SearchResultPage carrying the feed's total count. fillResult reads the entry's
 * category terms to choose a component type and a result type. It packs URL-decoded links and IDs
 * into a Bundle, then calls applyResultCount last, because that step reads the bundle and extra
 * set before it.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.search.model.PublicAPIGlobalSearchEntry;
import com.ibm.lotus.connections.mobile.search.model.PublicAPISearchResultSet;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GlobalSearchSource extends AtomSearchSource implements RemoteSearchSource {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    public ModelObject newResultSet() {
        return new PublicAPISearchResultSet();
    }

    @Override
    public void fillResult(Object entryObj, SearchResult target) {
        // Every entry gets its subtitle normalized, but only PublicAPIGlobalSearchEntry instances
        // get the rest of the processing below.
        if (!TextUtils.isEmpty(target.getSubtitle())) {
            target.setSubtitle(normalizeText(target.getSubtitle()));
        }
        if (entryObj instanceof PublicAPIGlobalSearchEntry) {
            List<Category> cats = ((PublicAPIGlobalSearchEntry) entryObj).getCategories();
            String leafType = null;
            boolean isBlog = false;
            boolean isCommunityBasedItem = false;
            // Collects every colon-separated piece of every term:
            // "blogs:ideationblogs:ideationblog" adds "blogs", "ideationblogs" and "ideationblog",
            // and duplicates collapse in the set.
            Set<String> splitCats = new HashSet<String>();
            for (Category cat : cats) {
                String category = cat.getTerm();
                String[] splitCategory = category.split(":");
                for (int j = 0; j < splitCategory.length; j++) {
                    splitCats.add(splitCategory[j]);
                }
                // Only exact term matches set leafType, so a later matching term overwrites an
                // earlier one. "communities" only raises the community flag, and any term
                // containing "ideationblogs" only marks the item as an ideation blog.
                if ("profiles".equals(category)) {
                    leafType = category;
                } else if ("activities".equals(category)) {
                    leafType = category;
                } else if ("dogear".equals(category)) {
                    leafType = category;
                } else if ("blogs".equals(category)) {
                    leafType = category;
                } else if ("files".equals(category)) {
                    leafType = category;
                } else if ("wikis".equals(category)) {
                    leafType = category;
                } else if ("forums".equals(category)) {
                    leafType = category;
                } else if ("communities".equals(category)) {
                    isCommunityBasedItem = true;
                } else if ("status_updates".equals(category)) {
                    leafType = category;
                } else if (category.contains("ideationblogs")) {
                    isBlog = true;
                }
            }
            // isCommunityBasedItem is for all item in community by using category term
            String resultType = resolveResultType(leafType, splitCats);
            // This fallback runs after resultType is computed, so resolveResultType still sees a
            // null leafType for a plain community item, while the bundle and detail below see
            // "communities".
            if (isCommunityBasedItem && TextUtils.isEmpty(leafType)) {
                leafType = "communities";
            }
            target.setExtra(resultType);
            // Build the bundle
            Bundle bundle = new Bundle();
            // componentType stays null when no category term matched one of the listed components.
            bundle.putString("componentType", leafType);
            if (isCommunityBasedItem) {
                bundle.putBoolean("isCommunityType", true);
                // The detail line is set only when the server offers the communities service: a
                // fixed label for bookmarks, otherwise the community label plus the component's
                // singular label.
                if (ServerConfig.getCurrentInstance().hasService("communities")) {
                    if ("bookmark".equals(resultType)) {
                        target.setDetail(ServerConfig.getStringFromContext(ConnectionsApplication.getAppContext(),
                                R.string.community_bookmark));
                    } else {
                        // set Detail as: Community: leaftType
                        String community = ServerConfig.getCurrentInstance().getServiceLabelSingular(leafType);
                        // A community item whose leafType is "communities" itself gets no detail
                        // here. A community blog with leafType "blogs" gets the community string,
                        // a space, and the singular label for "blogs".
                        if (!TextUtils.isEmpty(community) && !"communities".equals(leafType)) {
                            target.setDetail(ServerConfig.getStringFromContext(ConnectionsApplication.getAppContext(),
                                    R.string.community) + " " + community);
                        }
                    }
                }
            }

            // The decoded bookmark link, title and id go into the bundle. Any URL parameter pulled
            // from the link is appended to an existing detail after " | ", or becomes the whole
            // detail when none was set.
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getDogearlink())) {
                String dogearlink = URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getDogearlink());
                bundle.putString("globalDogearLink", dogearlink);
                bundle.putString("com.ibm.lotus.connections.mobile.titleExtra", ((PublicAPIGlobalSearchEntry) entryObj).getTitle());
                bundle.putString("com.ibm.lotus.connections.mobile.bookmarkIdExtra", ((PublicAPIGlobalSearchEntry) entryObj).getId());
                String urlParam = SearchUtils.extractUrlParam(dogearlink);
                if (!TextUtils.isEmpty(urlParam)) {
                    target.setDetail((TextUtils.isEmpty(target.getDetail()) ? "" : target.getDetail() + " | ") + urlParam);
                }
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getBloglink())) {
                bundle.putString("blogLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getBloglink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getBlogID())) {
                bundle.putString("blogID", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getBlogID()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getForumlink())) {
                bundle.putString("forumLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getForumlink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getForumID())) {
                bundle.putString("forumID", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getForumID()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getWikilink())) {
                bundle.putString("wikiLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getWikilink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getActivitylink())) {
                bundle.putString("activityLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getActivitylink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getActivityID())) {
                bundle.putString("activityID", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getActivityID()));
            }
            // blogType is recorded only when a community id exists, and an ideation blog takes
            // precedence over a leafType of "blogs".
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getCommunityID())) {
                bundle.putString("communityId", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getCommunityID()));
                if (isBlog) {
                    bundle.putString("blogType", "ideationblog");
                } else if ("blogs".equals(leafType)) {
                    bundle.putString("blogType", "communityblog");
                }
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getAlternatelink())) {
                bundle.putString("alternateLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getAlternatelink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getVialink())) {
                bundle.putString("viaLink", URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getVialink()));
            }
            if (!TextUtils.isEmpty(((PublicAPIGlobalSearchEntry) entryObj).getLink())) {
                String link = URLDecoder.decode(((PublicAPIGlobalSearchEntry) entryObj).getLink());
                bundle.putString("link", link);
                // In the LotusLive environment, a file result's title is replaced by the file name
                // taken from the link.
                if ((ServerConfig.getCurrentInstance().isLotusLiveEnvironment() && "files".equals(resultType))) {
                    Uri linkUri = Uri.parse(link);
                    String l = linkUri.getFragment();
                    String usableTitle = linkUri.getLastPathSegment();
                    if (l != null) {
                        // The fragment is split on "=" and "&" and walked two at a time as
                        // key/value pairs. "file=abc&x=1" gives ["file","abc","x","1"], and the
                        // title becomes "abc". With no fragment or no "file" key, the last path
                        // segment is used, and the i + 1 check skips a trailing "file" that has no
                        // value.
                        String[] fragmentArr = l.split("[=&]");
                        for (int i = 0; i < fragmentArr.length; i += 2) {
                            if ("file".equals(fragmentArr[i]) && i + 1 < fragmentArr.length) {
                                usableTitle = fragmentArr[i + 1];
                                break;
                            }
                        }
                    }
                    target.setTitle(usableTitle);
                }
            }
            // The bundle is attached before applyResultCount, which branches on whether the target
            // has a bundle.
            target.setBundle(bundle);

            applyResultCount(leafType, (PublicAPIGlobalSearchEntry) entryObj, target);
        }
    }

    /**
     * A profile with a photo link gets the photo URL, built with the server scheme, as its type.
     * Any other result asks SearchUtils for a value, from the bundle when present or from the
     * extra otherwise, and stores it as rank only when it is positive.
     */
    private void applyResultCount(String leafType, PublicAPIGlobalSearchEntry entryObj,
            SearchResult target) {
        if ("profiles".equals(leafType) && !TextUtils.isEmpty(entryObj.getPhotolink())) {
            target.setType(ServerConfig.getCurrentInstance().buildUrlWithScheme("profiles", entryObj.getPhotolink()));

        } else {
            int cnt;
            if (target.getBundle() == null) {
                cnt = SearchUtils.getIconOrDefault(leafType, target.getExtra());
            } else {
                cnt = SearchUtils.getIconFromBundle(leafType, target.getBundle());
            }
            if (cnt > 0) {
                target.setRank(cnt);
            }
        }
    }

    @Override
    public String getPath() {
        // Server path of the global search feed this source loads.
        return "/atom/mysearch/results";
    }

    @Override
    public Runnable createLoadTask(Context context, ModelSearchProvider provider, String query, String key, int pageSize) {
        return new GlobalSearchLoader(context, provider, query, key, pageSize);
    }

    /**
     * Kept as an inner class so each loaded entry can be passed to the enclosing source's
     * fillResult.
     */
    private class GlobalSearchLoader extends ContextSearchTask {
        GlobalSearchLoader(Context context, ModelSearchProvider provider, String query, String key, int pageSize) {
            super(context, provider, query, key, pageSize);
        }

        @Override
        protected void onModelLoaded(ModelObject result) {
            // A null model or null entry list delivers nothing. cnt is the feed's total result
            // count, not the size of this page.
            if (result != null) {
                PublicAPISearchResultSet aResult = (PublicAPISearchResultSet) result;
                int cnt = aResult.getTotalResultsAsInt();
                List<PublicAPIGlobalSearchEntry> entries = aResult.getEntries();
                if (entries != null) {
                    SearchResult[] results = new SearchResult[entries.size()];
                    for (int i = 0; i < results.length; i++) {
                        PublicAPIGlobalSearchEntry entry = entries.get(i);
                        results[i] = new SearchResult(entry.getId(), entry.getTitle());
                        GlobalSearchSource.this.fillResult(entry, results[i]);
                    }
                    source.deliver(new SearchResultPage(page, cnt, results));
                }
            }
        }
    }

}
