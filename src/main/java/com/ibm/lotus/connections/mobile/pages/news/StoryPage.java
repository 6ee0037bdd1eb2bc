/*
 * Binds news stories from the config's uris to list rows and reacts to taps. For each story,
 * linkFor picks a link, the server config maps it to a service name, and sourceFor turns that name
 * into a StorySource. The source supplies the row icon and the intent used to open the story. A
 * long click offers save or unsave through EditService. That action is addressed by storyUri,
 * which needs the first config uri to be one NewsProvider can match.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.news.model.Story;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.news.posting.SaveStory;
import com.ibm.lotus.connections.mobile.pages.news.posting.UnsaveStory;
import com.ibm.lotus.connections.mobile.pages.news.sources.ActivitiesSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.BlogsSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.CommunitiesSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.DogearSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.FilesSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.ForumsSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.ProfilesSource;
import com.ibm.lotus.connections.mobile.pages.news.sources.StorySource;
import com.ibm.lotus.connections.mobile.pages.news.sources.WikisSource;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * List config that binds the stories of a NewsProvider uri to list item views,
 * picking a per-application source for icons and for opening each story.
 */
public class StoryPage extends CursorListConfig {
	//statics
	private final static Map<String, StorySource> sourcesByType;
	/**
	 * Fallback for stories whose link is missing or maps to a service with no entry below; it
	 * gives the generic icon and plain url intent.
	 */
	private final static StorySource defaultSource;
	
	static {
		// One source instance per service name, shared by every StoryPage. Lookups are exact,
		// case-sensitive matches on the name the server config returns.
		sourcesByType = new HashMap<String, StorySource>();
		defaultSource = new StorySource();
		
		sourcesByType.put("activities", new ActivitiesSource());
		sourcesByType.put("blogs", new BlogsSource());
		sourcesByType.put("dogear", new DogearSource());
		sourcesByType.put("communities", new CommunitiesSource());
		sourcesByType.put("files", new FilesSource());
		sourcesByType.put("forums", new ForumsSource());
		sourcesByType.put("profiles", new ProfilesSource());
		sourcesByType.put("wikis", new WikisSource());
	}
	
	/**
	 * Never returns null. For example, a null name or an unlisted name such as "news" both give
	 * defaultSource, while "blogs" gives the BlogsSource.
	 */
	private static StorySource sourceFor(String serviceName) {
		if (serviceName == null) {
			return defaultSource;
		}
		
		StorySource source = sourcesByType.get(serviceName);
		return (source != null) ? source : defaultSource;
	}

	//members
	private HtmlTextFormatter helper;

	/** Creates a config for the given uris */
	public StoryPage(Uri... uris) {
		super(uris);
		// The restore constructor below sets the same formatter, so both ways of building a config
		// bind rows identically.
		helper = HtmlTextFormatter.getInstance();
	}

	/** Restores a config */

	public StoryPage(ListPageFragment page, Bundle saved) {
		super(page, saved);
		helper = HtmlTextFormatter.getInstance();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.news_story;
	}

	@Override
	public void bindItemView(StorableModelObject item, View view) {
		Story story = (Story) item;
		Person author = story.getAuthor();
		
		//fill out author's picture
		ImageView portrait = (ImageView) view.findViewById(R.id.StoryAuthorImage);
		// The portrait is hidden before loading. A reused row whose story has no author then shows
		// no portrait at all, rather than a previous author's.
		portrait.setVisibility(View.INVISIBLE);
		if (author != null) {
			ProfileHelper.loadProfilePhoto(portrait, author.getUserId());
		}
		
		//fill out the story body
		TextView bodyLabel = (TextView) view.findViewById(R.id.StoryTitle);
		// The content text and the title are both handed to the formatter, which fills the one
		// title label.
		helper.setHtmlText(bodyLabel, story.getContent().getText(), story.getTitle().getText(), false);
		
		//find our app "source"
		String url = linkFor(story);
		// A story with no object, target or alternate link skips the service lookup and falls back
		// to defaultSource.
		StorySource source = sourceFor((url != null) ? ServerConfig.getCurrentInstance().getServiceNameForUrl(url) : null);
		// The source is stored under its own tag key, so it does not overwrite the view's plain
		// tag, which onItemClick reads.
		view.setTag(R.id.ModelCursorAdapterId, source);
		
		//Timestamp
		Date timestamp = story.getUpdatedAsDate();
		
		//Tag story with transaction metadata
		int stringId = 0;
		// Saving takes precedence: the unsaving label is chosen only when the check for saving
		// fails. With neither state, stringId stays 0 and the label is hidden.
		long state = story.getTransactionStateAsLong();
		if (TransactionStateBits.hasState(state, 0)) {
			stringId = R.string.update_saving;
		} else if (TransactionStateBits.hasState(state, 1)) {
			stringId = R.string.update_unsaving;
		}
		
		View transactionLabel = view.findViewById(R.id.StoryTransactionText);
		
		int visibility;
		if (stringId != 0) {
			((TextView) transactionLabel).setText(stringId);
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		
		transactionLabel.setVisibility(visibility);
		
		// The progress indicator shares the label's visibility, so it shows only while a save or
		// unsave is pending.
		view.findViewById(R.id.StoryTransactionProgress).setVisibility(visibility);
		
		TextView timestampView = (TextView) view.findViewById(R.id.StoryTimestamp);
		// A story with no updated date gets an empty timestamp, which clears any text left from a
		// previous binding.
		timestampView.setText((timestamp != null) ? TextFormatUtils.formatRelativeDate(view.getContext(), timestamp) : "");
		
		//Source info
		((ImageView) view.findViewById(R.id.StorySourceImage)).setImageResource(source.getIconResId(story));
	}
	
	@Override
	public StorableModelObject createModel() {
		return new Story();
	}

	@Override
	public void onItemClick(ListPageFragment page, StorableModelObject item, View view) {
		//open our content
		Object tag = view.getTag();
		// Acts only when the view's plain tag holds a Story. It does nothing when the story has no
		// link or the source returns no intent.
		if (tag instanceof Story) {
			Story story = (Story) tag;
			String url = linkFor(story);
			if (url != null) {
				
				//find what app this pertains to
				String type = ((url != null) ? ServerConfig.getCurrentInstance().getServiceNameForUrl(url) : null);
				StorySource source = sourceFor(type);
				
				//open it
				Intent intent = source.createIntent(view.getContext(), url, type, story);
				if (intent != null) {
					LotusUtils.startActivitySafely(page.getActivity(), intent);
				}
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(final ListPageFragment page, StorableModelObject item, View view) {
		TextView anchor = (TextView) view.findViewById(R.id.StoryTitle);
		final Story story = (Story) item;
		
		//opens the story or saves/unsaves it
		HtmlTextFormatter.ActionCallback callback = new HtmlTextFormatter.ActionCallback() {
			
			@Override
			public void onAction(Context context, String openText, Object tag) {
				//save or unsave action
				Boolean saved = story.getSavedStoryAsBoolean();
				// Saved is read again here, when the action runs rather than when the menu was
				// built. A null saved flag counts as unsaved and starts SaveStory.
				EditService.startTransaction(context, (saved != null && saved.booleanValue()) ? UnsaveStory.class : SaveStory.class, storyUri(story).toString());	
			}
			
			@Override
			public Intent createIntent(Context context, String url) {
				String type = ServerConfig.getCurrentInstance().getServiceNameForUrl(url);
				StorySource source = sourceFor(type);
				// Links opened from inside the popup go through the same service lookup and source
				// as a row click.
				return source.createIntent(context, url, type, story);
			}
		};
		
		//get the string for "Unsave" or "Save"
		Resources resources = view.getResources();
		Boolean saved = story.getSavedStoryAsBoolean();
		// The menu text uses the same rule as onAction: only an explicit true shows Unsave.
		int stringId = (saved != null && saved.booleanValue()) ? R.string.update_menu_unsave : R.string.update_menu_save;
		String saveText = resources.getString(stringId);
		
		//Popup menu
		return HtmlTextFormatter.showPopupMenu(page.getActivity(), saveText, null, callback, anchor);
	}
	
	private Uri storyUri(Story story) {
		Uri page = uris[0];
		
		int uriType = NewsProvider.matchUri(page);
		if (uriType == -1) {
			throw new IllegalArgumentException();
		}
		
		//uris of type 6 already address the story
		return (uriType != 6) ? Uri.withAppendedPath(Uri.withAppendedPath(page, "@id"), story.getId()) : page;
	}
	
	/**
	 * Precedence is object link, then target link, then alternate link. The result is null only
	 * when all three are missing.
	 */
	private String linkFor(Story story) {
		String url = story.getObjectLinkAsString();
		if (url == null) {
			url = story.getTargetLinkAsString();
		}
		
		if (url == null) {
			url = story.getAlternateLinkAsString();
		}
		
		return url;
	}
}
