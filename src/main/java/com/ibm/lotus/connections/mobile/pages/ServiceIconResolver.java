/*
 * Resolves drawable resource entry names for page icons in two steps. A screen class name or route
 * key is mapped to an icon key, then the icon key to a drawable id whose entry name is returned.
 * Both maps are filled once in the static initializer and only read afterwards. iconNameForIntent
 * works from an intent's data URI or target component. iconNameForService works from a service
 * name and falls back to the service's own image. Both end in iconNameForKey, which returns an
 * empty string for any unmapped key.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.pages.activities.Activities;
import com.ibm.lotus.connections.mobile.pages.activities.UpdatesActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.Blogs;
import com.ibm.lotus.connections.mobile.pages.bookmarks.Bookmarks;
import com.ibm.lotus.connections.mobile.pages.communities.Communities;
import com.ibm.lotus.connections.mobile.pages.contacts.ShowContact;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.pages.filetransfer.Downloads;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.pages.forums.Forums;
import com.ibm.lotus.connections.mobile.pages.news.NewsActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ShowProfile;
import com.ibm.lotus.connections.mobile.pages.wikis.Wikis;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.UriRouter;

import java.util.HashMap;

/**
 * Maps class names and URIs to drawable resource names.
 */
public class ServiceIconResolver {

	/**
	 * Maps screen class names, as returned by Class.getName, to icon keys.
	 */
	private static HashMap<String, String>  classToIconKey = new HashMap<String, String>(); 
	/**
	 * Maps icon keys to drawable ids. Several keys share a drawable: news and opensocial share
	 * one, and so do people and profiles.
	 */
	private static HashMap<String, Integer> iconKeyToResId = new HashMap<String, Integer>(); 

    static {
        classToIconKey.put(ShowProfile.class.getName(),        "profiles");
        classToIconKey.put(FileDetails.class.getName(),        "files");
        classToIconKey.put(Blogs.class.getName(),              "blogs");
        classToIconKey.put(Activities.class.getName(),         "activities");
        classToIconKey.put(UpdatesActivity.class.getName(),    "opensocial");
        classToIconKey.put(NewsActivity.class.getName(),       "news");
        classToIconKey.put(Bookmarks.class.getName(),          "dogear");
        classToIconKey.put(FileSync.class.getName(),           "filesync");
        classToIconKey.put(Downloads.class.getName(),          "downloads");
        classToIconKey.put(Forums.class.getName(),          "forums");
        classToIconKey.put(Communities.class.getName(),          "communities");
        classToIconKey.put(ShowContact.class.getName(),          "people");
        classToIconKey.put(Wikis.class.getName(),          "wikis");

        iconKeyToResId.put("profiles",    R.drawable.chickselector_profiles);
        iconKeyToResId.put("files",       R.drawable.chickselector_files);
        iconKeyToResId.put("blogs",       R.drawable.chickselector_blogs);
        iconKeyToResId.put("activities",  R.drawable.chickselector_activities);
        iconKeyToResId.put("opensocial",  R.drawable.chickselector_updates);
        iconKeyToResId.put("news",        R.drawable.chickselector_updates);
        iconKeyToResId.put("dogear",      R.drawable.chickselector_bookmarks);
        iconKeyToResId.put("filesync",    R.drawable.chickselector_sync);
        iconKeyToResId.put("downloads",   R.drawable.chickselector_downloads);
        iconKeyToResId.put("forums",   R.drawable.chickselector_forums);
        iconKeyToResId.put("communities",   R.drawable.chickselector_communities);
        iconKeyToResId.put("people",   R.drawable.chickselector_profiles);
        iconKeyToResId.put("wikis",   R.drawable.chickselector_wikis);
        // DefaultIcon is the key used when the intent is null.
        iconKeyToResId.put("DefaultIcon", R.drawable.chickselector_default_app);
    }

    public static String iconNameForIntent(Intent intent, Context context) {
        String iconKey = null;
        if(intent==null)
        {
        	iconKey = "DefaultIcon";
        	
        }else
        {
	        // profile and contact URIs get their own names
	
	        Uri uri = intent.getData();
	        if (uri != null) {
	                // Profile and contact URIs return the literal names PROFILE and CONTACT
	                // directly, without passing through iconNameForKey.
	                if (ProfilesProvider.getMatchCode(uri) == 1) {
	                        return "PROFILE";
	                }
	                if (ContactsProvider.getUriType(uri) == 1) {
	                        return "CONTACT";
	                }
	        }
	
	        // Check the UriRouter table first
	        String targetUrl = (uri != null) ? UriRouter.resolveUrl(uri) : null;
	        // A route resolved by UriRouter.resolveUrl is used as the icon key ahead of the
	        // component class. With neither, the key is null and the result is an empty string.
	        iconKey = targetUrl != null   ?  targetUrl : 
	        	      intent.getComponent() != null ? classToIconKey.get(intent.getComponent().getClassName()) : null;
       }
        return iconNameForKey(iconKey,context);
	}

	public static String iconNameForService(ConnectionsService service, Context context) {
	    // An empty result means the service name is not a known key, so the service's own image
	    // name is returned instead.
	    String ret = iconNameForKey(service.getName(),context);
	    return TextUtils.isEmpty(ret)?service.getImage():ret;
	}

	public static String iconNameForKey(String key,Context context) {
		// HashMap accepts a null key, so an unknown or null key yields the empty string. For a
		// known key such as files, the result is the entry name of R.drawable.chickselector_files,
		// which is chickselector_files.
		return iconKeyToResId.get(key)!=null?context.getResources().getResourceEntryName(iconKeyToResId.get(key)):"";
	}

}
