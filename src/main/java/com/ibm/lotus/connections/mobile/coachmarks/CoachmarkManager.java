package com.ibm.lotus.connections.mobile.coachmarks;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class that manages the key-value pairs that coachmarks enable
 */
public class CoachmarkManager
{		
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static CoachmarkManager instance = null;
	/* Keys of the pages that show a coachmark. 
	   Each key is the page name prefixed with coachmarks. */
	public static String KEY_BLOGS_READ_LATER = "coachmarks.blogs.readlater";
	public static String KEY_NAV = "coachmarks.nav";	
	
	public static String KEY_ACTIVITY_STREAM_FILTER = "coachmarks.activitystream.filter";
	public static String KEY_BLOGBOARD = "coachmarks.blogboard";
	public static String KEY_BLOGBOARD_RECENT_POSTS = "coachmarks.blogboard.recent.posts";
	public static String KEY_BLOGBOARD_MY_BLOGS = "coachmarks.blogboard.my.blogs" ;
	public static String KEY_BLOGBOARD_READ_LATER = "coachmarks.blogboard.read.later";
	public static String KEY_BLOG_POST_READ_LATER = "coachmarks.blog.post.read.later";
	public static String KEY_ACTIVITY_STREAM_REORDER = "coachmarks.activitysteam.itm.reorder";
	public static String KEY_ACTIVITY_STREAM_MORE = "coachmarks.activitysteam.itm.more";
	public static String SEPARATOR = ",";
	private Map<String, CoachMark> coachmarks = null;
	protected Set<String> seenKeys = null;
	
	/**
	 * The seen keys are read once, from the server config that is current at construction.
	 * markSeen and markUnseen write the whole set back.
	 */
	public CoachmarkManager()
	{
		seenKeys = ServerConfig.getCurrentInstance().getCoachmarksShown();
	}
	
	/**
	 * Gets a singleton instance of the coachmark manager 
	 */
	public static CoachmarkManager getInstance()
	{
		if(instance == null && AccountManager2.getActiveAccount() != null) {
			instance = new CoachmarkManager();
		}
		
		return instance; 
	}
	
	/**
	 * The next getInstance builds a new manager and reloads the seen keys.
	 */
	public static void clearInstance()
	{
		instance = null;
	}
	
	/**
	 * Builds all of the coachmark objects
	 */
	private synchronized Map<String, CoachMark> buildCoachmarks()
	{
		//register the coachmarks one time
		if(coachmarks == null)
		{
			// The map is assigned before any registration. registerCoachmark calls back into this
			// method, and the non-null map stops that from recursing. The monitor is reentrant.
			coachmarks = new HashMap<String, CoachMark>();
			// A key registered twice keeps only the later coachmark.
			registerCoachmark(new NavCoachMark(KEY_NAV, android.R.id.home, R.layout.coachmark_nav_home));
			
			registerCoachmark(new FilterCoachMark(KEY_ACTIVITY_STREAM_FILTER, R.id.filter, R.layout.coachmark_activitystream_filter));
			registerCoachmark(new TopCoachMark(KEY_BLOGBOARD, 0 /*TOP*/, R.layout.coachmark_blogboard));
			registerCoachmark(new TitleCoachmark(KEY_BLOGBOARD_RECENT_POSTS, R.string.blog_post_recent_all_caps, R.layout.coachmark_blogboard_recent_posts));
			registerCoachmark(new TitleCoachmark(KEY_BLOGBOARD_MY_BLOGS, R.string.my_blogs_service_all_caps, R.layout.coachmark_blogboard_my_blogs));
			registerCoachmark(new TitleCoachmark(KEY_BLOGBOARD_READ_LATER, R.string.blog_post_pinned_all_caps, R.layout.coachmark_blogboard_read_later));
			registerCoachmark(new AnchorCoachMark(KEY_BLOG_POST_READ_LATER, R.id.itemPinned, R.layout.coachmark_blog_post_read_later));				

			
			//coach mark for reordering ITM view options
			registerCoachmark(new AnchorCoachMark(KEY_ACTIVITY_STREAM_REORDER, 0, R.layout.coachmark_itm_reorder));
			
			//coach mark for tapping 'more' for ITM views
			registerCoachmark(new AnchorCoachMark(KEY_ACTIVITY_STREAM_MORE, 0, R.layout.coachmark_itm_more));
		}
		
		return coachmarks;
	}
	
	/**
	 * Gets a coachmark by key. 
	 * 
	 * @param key
	 * 
	 * @return CoachMark object or null if not found
	 */
	public synchronized CoachMark getCoachmark(String key)
	{
		return buildCoachmarks().get(key);
	}
	
	public synchronized void registerCoachmark(CoachMark mark)
	{
		buildCoachmarks().put(mark.getKey(), mark);
	}
	
	
	/**
	 * Marks a coachmark as having been shown
	 */
	public void markSeen(CoachMark mark)
	{
		// The full set is persisted on every call, even if the key was already present.
		seenKeys.add(mark.getKey());
		ServerConfig.getCurrentInstance().setCoachmarksShown(seenKeys);
	}
	
	/**
	 * returns true if the coachmark has been seen
	 */
	public boolean isSeen(CoachMark mark)
	{
		return seenKeys.contains(mark.getKey());
	}
	
	/**
	 * Marks a coachmark as unseen. 
	 */
	public void markUnseen(CoachMark mark)
	{
		// The set is written back only when the key was actually present.
		if(seenKeys.remove(mark.getKey()))
		{
			ServerConfig.getCurrentInstance().setCoachmarksShown(seenKeys);
		}
	}
	
	
	
	//helper function to grab unshown coachmarks and add to a list
	public static void addIfUnseen(ArrayList<CoachMark> marks, String key)
	{
		if(getInstance() == null) {
			return;
		}
		
		CoachMark mark = getInstance().getCoachmark(key);
		if(!mark.isDisplayed())
		{
			marks.add(mark);
		}
	}
}
