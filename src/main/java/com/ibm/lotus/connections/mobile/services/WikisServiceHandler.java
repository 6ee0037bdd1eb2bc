/*
 * Maps wiki URIs, classified by the wikis provider's matcher, to REST paths, query parameters,
 * result models and paging configs for a BaseDataService. getFeedPath is the single source of
 * paths, used both as the cache key and by buildAttachmentUri. A server version sorting below
 * "4.0" switches page-level paths to "/basic/api/library/.../document/..." forms. getIntentForUri
 * parses incoming web links into intents, while resolveUri and getHomeSegment build "/home/..."
 * links of a shape getIntentForUri parses back. writeObject flattens site-map items into provider
 * rows tied to the wiki id from the URI.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.JsonFeed;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileTransferActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.Wikis;
import com.ibm.lotus.connections.mobile.pages.wikis.WikisActivity;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.wikis.model.Attachment;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.ibm.lotus.connections.mobile.wikis.model.WikiMember;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.ibm.lotus.connections.mobile.wikis.model.WikiSiteMapItem;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

/**
 * Implementation of a ServiceHandler for wikis
 */
public class WikisServiceHandler extends BaseDataService {

    /**
     * When the server config reports that environment, builds a versioned media URL with
     * "convertTo=html" and returns null if the page has no version id; otherwise the page's own
     * link is used.
     */
    public static String getPageUrl(WikiPage entry) {
        if(ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            if(entry.getVersionId() == null) {
                return null;
            }
            else {
                StringBuilder url = new StringBuilder();
                url.append("/basic/api/wiki/");
                url.append(entry.getWikiIdAsString());
                url.append("/page/");
                url.append(entry.getIdAsString());
                url.append("/version/");
                url.append(entry.getVersionId());
                url.append("/media?convertTo=html");
                return ServerConfig.getCurrentInstance().buildServiceUrl(url.toString(), "wikis");
            }
        }
        else {
            return entry.getLink();
        }
    }

    /** The URL of the page's content, as the page editor loads it. */
    public static String buildPageContentUri(WikiPage entry) {
        return getPageUrl(entry);
    }

    /**
     * The last path segment is URI-encoded, so a wiki id "a b" with "/feed" gives
     * "/basic/api/wiki/a%20b/feed".
     */
    private static String buildWikiPath(Uri uri, String suffix) {
        return "/basic/api/wiki/" + Uri.encode(uri.getLastPathSegment()) + suffix;

    }

    /**
     * Reads path segments 1 and 2 as the wiki and page ids, so the URI needs at least three
     * segments; e.g. segments [x, W, P] with the wiki prefix give "/basic/api/wiki/W/page/P/feed".
     */
    private static String buildPagePath(Uri uri, String prefix, String middleSegment, String suffix) {
        List<String> segments = uri.getPathSegments();
        return prefix + Uri.encode(segments.get(1)) + middleSegment + Uri.encode(segments.get(2)) + suffix;

    }

    @Override
    public String getCacheKey(Uri uri) {
        return getFeedPath(uri);
    }

    @Override
    public Bundle getBundle(Uri uri, Bundle arg) {
        // Adds parameters per code on top of the base bundle; codes not listed get only the base
        // values.
        Bundle boptions = super.getBundle(uri, arg);

        switch (WikisProvider.URI_MATCHER.match(uri)) {
            case 4:
            case 5:
            case 11:
                /* Forward ACLs if fetching single wiki(s) */
                boptions.putString("acls", "true");
                boptions.putString("includeTags", "true");
            	
                break;
            case 14:
                if (ServerConfig.getCurrentInstance().hasCapability(16)) {
                    arg.putString("contentFormat", "html");
                }
                break;
            case 16:
                boptions.putString("category", "attachment");
                break;
            case 8:
                /* The root level needs no parent parameter */
                String parent = uri.getLastPathSegment();

                if (!parent.equals("@root")) {
                    boptions.putString("parent", parent);
                }
                break;
        }
        return boptions;
    }

    /**
     * Returns null for any code not listed, so callers such as getCacheKey and buildAttachmentUri
     * get no path for it.
     */
    public static String getFeedPath(Uri uri) {
        switch (WikisProvider.URI_MATCHER.match(uri)) {
        case 0:
            return "/basic/api/mywikis/feed";
        case 2:
            if (isLegacyServer()) {
                return "/basic/api/wikis/feed";
            } else {
                return "/basic/api/wikis/public";
            }
        case 4:
            return buildWikiPath(uri,"/feed");
        case 5:
            return buildPagePath(uri, "/basic/api/wiki/", "/page/", "/entry");
        case 11:
            return buildWikiPath(uri,"/entry");
        case 6:
            return buildWikiPath(uri,"/members");
        case 14:
            if (isLegacyServer()) {
                return buildPagePath(uri, "/basic/api/library/", "/document/", "/feed");
            } else {
                return buildPagePath(uri, "/basic/api/wiki/", "/page/", "/feed");
            }
        case 8:
            List<String> segments = uri.getPathSegments();
            String wikiId = segments.get(1);
            String parent = segments.get(2);
            String prefix = isLegacyServer() ? "/basic/api/library/" : "/basic/api/wiki/";
            // E.g. wiki W and parent P on a current server give "/basic/api/wiki/W/nav/P/feed".
            return prefix + wikiId + "/nav/" + parent + "/feed";
        case 15:
            String result;
            if (isLegacyServer()) {
                result = buildPagePath(uri,"/basic/api/library/", "/document/", "/comment");
            } else {
                result = buildPagePath(uri,"/basic/api/wiki/", "/page/", "/comment");
            }
            
            // Appends the encoded comment id from the last segment, e.g.
            // ".../wiki/W/page/P/comment/C/entry".
            return result + "/" + Uri.encode(uri.getLastPathSegment()) + "/entry";
        case 16:
        	if (isLegacyServer()) {
        		return buildPagePath(uri, "/basic/api/library/", "/document/", "/feed");
        	} else {
        		return buildPagePath(uri, "/basic/api/wiki/", "/page/", "/feed");
        	}
        case 13:
        	return  "/basic/api/communitywiki/"+ uri.getLastPathSegment() + "/entry";
        }

        return null;
    }
    
    private static boolean isLegacyServer() {
    	// Compares version strings as text, e.g. "3.0" sorts before "4.0", so a 3.0 server counts
    	// as legacy while "4.0" and "4.5" do not.
    	if ("4.0".compareTo(ServerConfig.getCurrentInstance().getServerVersion()) > 0) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Chooses a single object or a feed per code; codes not listed get a null model.
     */
    @Override
    public ModelObject createModel(Uri uri) {
        switch (WikisProvider.URI_MATCHER.match(uri)) {
            case 0:
            case 2:
                return new Feed<Wiki>(Wiki.class);
            case 6:
                return new Feed<WikiMember>(WikiMember.class);
            case 4:
                return new Feed<WikiPage>(WikiPage.class);
            case 11:
                return new Wiki();
            case 13:
                return new Wiki();
            case 5:
                return new WikiPage();
            case 14:
                return new Feed<Comment>(Comment.class);
            case 16:
            	return new Feed<Attachment>(Attachment.class);
            case 8:
                // The site-map feed keeps only items whose root flag is false, so the root node
                // never becomes a row.
                return new JsonFeed(WikiSiteMapItem.class) {
                    @Override
                    public void addElements(ModelObject model) {
                        addNonRootItem((WikiSiteMapItem) model);
                    }

                    public void addNonRootItem(WikiSiteMapItem item) {
                        if (!item.getRootAsBoolean()) {
                            super.addElements(item);
                        }
                    }
                };
        }

        return null;
    }

    @Override
    public String getServiceName(Uri uri) {
        return "wikis";
    }

    /**
     * A path starting with "!" uses all its segments; other links use only the part after "wikis",
     * and with no such part the Wikis page opens.
     */
    @Override
    public Intent getIntentForUri(Context context, Uri uri) {
        List<String> pathSegments;

        if (uri.getPath().startsWith("!")) {
            pathSegments = uri.getPathSegments();
        } else {
            pathSegments = MediaFiles.getPathSegmentsAfter(uri, "wikis");
        }
        Intent intent = null;

        if (pathSegments == null) {
            intent = new Intent(context, Wikis.class);
        } else {
            int size = pathSegments.size();
            if (size == 1) {
                if ("home".equals(pathSegments.get(0))) {
                    String fragment = uri.getFragment();
                    if (!TextUtils.isEmpty(fragment)) {
                        // A "home" link with a fragment is resolved again from the fragment; e.g.
                        // "#!/wiki/W/page/P" parses to segments [!, wiki, W, page, P], which take
                        // the page branch with wiki W and page P.
                        return getIntentForUri(context, Uri.parse(fragment));
                    }
                    intent = new Intent(context, Wikis.class);
                }
            } else if (size > 1) {
                // The last two segments decide the target: the second-to-last acts as a type and
                // the last as an id.
                String type = pathSegments.get(size - 2);
                String id = pathSegments.get(size - 1);
                // E.g. ".../wiki/W/page/P/attachments" passes W, four from the end, and P, the
                // segment before "attachments".
                if ("attachments".equals(id) && size > 5) {
                    return WikisProvider.createAttachmentIntent(context, pathSegments.get(size - 4), type);
                } else if ("page".equals(type) && size > 2) {
                    return WikisProvider.createPageIntentWithFragment(context, pathSegments.get(size - 3), id, uri.getQueryParameter("section"));
                } else if ("wiki".equals(type)) {
                    return WikisProvider.createWikiIntentByLabel(context, id);
                } else if ("home".equals(type)) {
                    if ("public".equals(id)) {
                        return WikisProvider.createPublicWikisIntent(context);
                    } else if ("mywikis".equals(id)) {
                        return WikisProvider.createMyWikisIntent(context);
                    }
                } else if ("media".equals(type) && size > 7) {
                    String extension = id;
                    id = pathSegments.get(size - 3);
                    String wikiId = pathSegments.get(size - 7);

                    FileTransfer ft = FileTransferManager.newTransfer(id, null, String.valueOf(0), 0.0f, null, 0L,
                                                                      uri.toString(), extension, wikiId, 4,
                                                                      null, true, true);
                    intent = new Intent(context, FileTransferActivity.class);
                    intent.putExtra("download", ft);
                }
            }
        }

        // Any shape not matched above, such as "home/other", falls back to the Wikis page.
        if (intent == null) {
            intent = new Intent(context, Wikis.class);
        }
        return intent;
    }

    @Override
    public Intent createIntent(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri, context, WikisActivity.class);
    }

    /**
     * Codes 0, 2, 14 and 16 sort by updated date, newest first; code 4 sorts by updated then by
     * label ascending and also gets the title comparator; code 6 sends no sort keys; other codes
     * use the base config.
     */
    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle args) {
        switch (WikisProvider.URI_MATCHER.match(uri)) {
            case 0:
            case 2:
            case 14:
            	return new PagingSyncHelper(false, "sI", null, null, null, false, "sK", "updated", "sO", "desc");
            case 6:
                return new PagingSyncHelper(false, "sI", null, null, null, false);
            case 4:
                return new PagingSyncHelper(false, "sI", null, null, EntryTitleComparator.INSTANCE, true, "sK", "updated", "sO", "desc", "sK", "label", "sO", "asc");
            case 16: 
            	return new PagingSyncHelper(false, "sI", null, null, null, false, "sK", "updated", "sO", "desc");
        }
        return super.createConfig(uri, args);
    }

    @Override
    protected void writeObject(Uri uri, StorableModelObject model, ContentValues values, ContentProviderClient provider) throws RemoteException {
    	// Site-map items are written column by column, with the wiki id from URI segment 1 and the
    	// wiki label from the "wiki" query parameter; every other model writes its own values.
    	if(model instanceof WikiSiteMapItem) {
    		WikiSiteMapItem sitemap = (WikiSiteMapItem) model;
    		List<String> segments = uri.getPathSegments();
    		
    		String parent = sitemap.getParent();
    		
    		values.put("ID", sitemap.getId());
    		values.put("TITLE_", 1);
    		values.put("TITLE_TEXT", sitemap.getTitle());
    		values.put("LABEL", sitemap.getLabel());
    		// A null parent is stored as "@root", the value the code 8 request treats as the top
    		// level.
    		values.put("PARENT", parent == null ? "@root" : parent);
    		values.put("CHILDREN", sitemap.getChildrenAsInt());
            values.put("WIKIID", segments.get(1));

    		values.put("WIKILABEL", uri.getQueryParameter("wiki"));
    	} else {
    		model.write(values);
    	}
    }

    /**
     * E.g. a share URL ending in "mywikis" gives base + "/home/mywikis".
     */
    @Override
    public String resolveUri(Context context, Intent intent, Uri shareUrl) {
        StringBuilder builder = new StringBuilder(IntentUtils.buildServiceUrl(shareUrl, intent.getData()));
        builder.append("/home/");
        builder.append(getHomeSegment(shareUrl));
    	return builder.toString();
    }

    /**
     * Three shapes: "mywikis" or "public" pass through; a URI with a "wiki" parameter L gives
     * "wiki/L"; otherwise it is a page, and a path ending ".../W/P" gives "wiki/W/page/P", which
     * getIntentForUri parses back through its page branch.
     */
    private String getHomeSegment(Uri shareUrl) {
        String lastSegment = shareUrl.getLastPathSegment();
        if ((lastSegment.equals("mywikis")) || (lastSegment.equals("public"))) {
            return lastSegment;
        }
        String wikiLabel = shareUrl.getQueryParameter("wiki");
        //is a page
        if (wikiLabel == null) {
            List<String> pathSegments = shareUrl.getPathSegments();
            String wikiId = pathSegments.get(pathSegments.size() - 2);
            return "wiki/" + Uri.encode(wikiId) + "/page/" + Uri.encode(lastSegment);
        }
        //is a wiki
        else {
            return "wiki/" + Uri.encode(wikiLabel);
        }
    }

    /**
     * Builds ATTACHMENTS_URI/wikiId/pageId, turns it into a full service URL through getFeedPath,
     * and adds "category=attachment", plus "fileType=image" when only images are wanted.
     */
    public static String buildAttachmentUri(String wikiId, String pageId, boolean isImage) {
        Uri attachmentsUri = WikisProvider.ATTACHMENTS_URI.buildUpon().appendPath(wikiId).appendPath(pageId).build();
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(getFeedPath(attachmentsUri), "wikis")).buildUpon();
        builder.appendQueryParameter("category", "attachment");
        if (isImage) {
        	builder.appendQueryParameter("fileType", "image");
        }
        return builder.toString();
    }
}
