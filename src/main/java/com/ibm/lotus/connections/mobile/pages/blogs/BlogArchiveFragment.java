/*
 * Shows one blog's archive page. A header holds the blog's description, authors, tags, a drafts
 * link and a follow toggle, and a list of the blog's published posts sits below it. Three loaders
 * feed the page: the blog loader refreshes the Blog and its tags, the following loader fetches the
 * follow record, and the base class's default loader delivers the posts, whose rows also supply
 * authors and more tags. Authors and tags are deduplicated into lists that the header sections
 * render only when their labels are tapped. The follow toggle exists only for blogs of type
 * "blog", and only after both the follow record has loaded and loading has been hidden.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogFollow;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.FollowingRecordDelete;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** 
 * This class displays metadata about the Blog, the draft posts associated with the Blog, and the Posts associated with the Blog
 */
public class BlogArchiveFragment extends BaseListFragment {
	/**
	 * Terms already added to tags. The set lasts for the fragment's whole life, so tags from the
	 * blog and from every post load accumulate without repeats.
	 */
	private HashSet<String> seenTagTerms;

	private FollowingRecord followingRecord;
	/**
	 * Set once the following loader has delivered, even when no record exists; updateFollowButton
	 * waits for it.
	 */
	private boolean followingLoaded;
	private DateFormat dateFormat;
	private View tagsContainer;
	private View headerMetadataView;
	/**
	 * Authors gathered from the last post load, unique by user id. The adapter setup and the
	 * authors label's height calculation both read it.
	 */
	private ArrayList<Person> authors;
	private ListView authorsList;
	private Blog blog;
	/**
	 * True when the blog's type is anything but "blog". It suppresses the follow loader, the
	 * follow refresh and the follow toggle.
	 */
	private boolean isNotBlogType;
	
	/**
	 * Set in hideLoading. The follow toggle is built only after this and followingLoaded are both
	 * true.
	 */
	private boolean resumed;

	private ArrayList<Category> tags;

	private View followingContainer;

	private ToggleButton followButton;
	
	
	public BlogArchiveFragment() {
		authors = new ArrayList<Person>();
		tags = new ArrayList<Category>();
		seenTagTerms = new HashSet<String>();
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	} 

	/**
	 * The blog must not be null, since its type is read here. The blog goes into the arguments as
	 * well as the field, so onCreate can recover it after the fragment is recreated.
	 */
	public static BlogArchiveFragment newInstance(String entryId, String containerId, boolean isCommunityBlog, Blog blog) {
		BlogArchiveFragment fragment = new BlogArchiveFragment();

		Bundle args = new Bundle();
		args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		args.putString("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
		args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blog);

		fragment.blog = blog;
		fragment.isNotBlogType = !"blog".equals(blog.getBlogType());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> l, Cursor c) {
		switch (l.getId()) {
		case R.id.blog_loader:
			Cursor recordCursor = c;
			// Replaces the blog with the freshly read row; the header is not rebound here.
			if (recordCursor.moveToFirst()) {
				blog = new Blog();
				blog.read(recordCursor);
				
				collectTags(blog.getTags());
			}
			break;
		case R.id.following_loader:
			// An empty cursor still counts as loaded and clears followingRecord, so the toggle
			// shows as not followed.
			followingLoaded = true;
			Cursor followingCursor = c;
			if (followingCursor.moveToFirst()) {
				followingRecord = new FollowingRecord();
				followingRecord.read(followingCursor);
			} else {
				followingRecord = null;
			}
			updateFollowButton();
			break;
		default:
			if (c != null && c.moveToFirst()) {
				// Reset on every load, unlike seenTagTerms, so a reload rebuilds the author list
				// from scratch.
				HashSet<String> seenAuthors = new HashSet<String>();
				authors.clear();

				do {
					if (c.getColumnIndex("AUTHOR_") != -1) {
						Person bp = new Person();
						// Rows without a usable author column set give null offsets. They are
						// skipped as authors but still read as posts.
						int[] indexes = bp.getOffsetMap(c, "AUTHOR_");
						if (indexes != null) {
							bp.read(c, indexes);

							if (seenAuthors.add(bp.getUserId())) {
								authors.add(bp);
							} 
						}
					}

					BlogPost p = new BlogPost();
					p.read(c);
					
					collectTags(p.getTags());
				} while (c.moveToNext());
			}

			// Runs even when the cursor is null or empty. In that case authors was not cleared, so
			// the previous entries are shown again.
			setupAuthorsAdapter();
			
			super.onCursorLoaded(l, c);
			break;
		}
	}

	/**
	 * Needs headerMetadataView, so it works only after setupView. Each call builds a new adapter
	 * over a copy of authors, so later changes to authors reach the list only on the next call.
	 */
	private void setupAuthorsAdapter() {
		if (authorsList == null) {
			authorsList = (ListView)headerMetadataView.findViewById(R.id.authorsList);
		}
		ArrayAdapter<Person> authorsAdapter = new ArrayAdapter<Person>(getActivity(), R.layout.blog_archive_author_list_item, new ArrayList<Person>(authors)) {
			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				
				View v = convertView;
				if (v == null) {
					v = View.inflate(getActivity(), R.layout.blog_archive_author_list_item, null);
				}
				bindAuthor(getItem(position), v);
				return v;
			}

			private void bindAuthor(Person p, View v) {
				ProfileHelper.bindListItem (v, p.getName(), null, null, p.getUserId(), true);
			}
		}; 
		authorsList.setAdapter(authorsAdapter);
		authorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an author opens that person's profile by user id.
				Person p = (Person)parent.getItemAtPosition(position);
				if (p != null) {
					ProfileHelper.openProfile(view.getContext(), p.getUserId());
				}
			}
		});
	}
	
	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) {
		Cursor item = (Cursor)l.getItemAtPosition(position);
		if (item != null) {
			BlogPost p = (BlogPost)readModel(item);
			if (!TransactionStateBits.hasState(p.getTransactionStateAsLong(), 0)) {
				getActivity().startActivity(BlogIntents.createBlogPostIntent(getActivity(),p.getBlogHandle(),p.getId()));
			}
		}
	}

	@Override
	protected StorableModelObject createModel() {
		return new BlogPost();
	}

	@Override
	public Uri getPageUri() {
		return BlogsProvider.getBlogPostsPathUri(getEntryId());
	}

	@Override
	protected int getItemLayout() {
		return R.layout.blog_post_archive_list_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			Bundle args = getArguments();
			blog = (Blog)args.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
			isNotBlogType = !"blog".equals(blog.getBlogType());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blog);
	}

	@Override
	public void bindItem(StorableModelObject model, View v) {
		BlogPost pi = (BlogPost)model;

		TextView postTitle = (TextView)v.findViewById(R.id.itemTitle);
		postTitle.setText(pi.getTitle().getText());

		TextView postTime = (TextView)v.findViewById(R.id.itemTime);
		postTime.setText(dateFormat.format(pi.getPublishedAsDate()));

	}	

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		// Called by the base class. It builds the header once and binds it from the blog current
		// at that time.
		listView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.list_item_title));

		View headerContainer = inflater.inflate(R.layout.simple_header, null);
		// The metadata layout is inflated straight into the header's inner container.
		// headerMetadataView is that child, and every later header lookup goes through it.
		headerMetadataView = inflater.inflate(R.layout.blog_archive_header_metadata, (ViewGroup)headerContainer.findViewById(R.id.headerContainer));
		listView.addHeaderView(headerContainer);

		BlogHelper.bindBlogItem(blog, headerMetadataView, true);
		buildFavoriteItem();

		View emptyView = inflater.inflate(R.layout.list_empty, null);
		TextView emptyText = (TextView)emptyView.findViewById(android.R.id.empty);
		emptyText.setTextColor(-1);

		listView.setEmptyView(emptyView);
	}

	/**
	 * Wires the header's four collapsible sections: description, authors, tags and drafts. Each
	 * label tap toggles its section's visibility, except the drafts label, which pushes a drafts
	 * page.
	 */
	private void buildFavoriteItem() {
		final TextView descriptionView = ((TextView)headerMetadataView.findViewById(R.id.descriptionContent));

		// Falls back to a fixed "no description" string when the summary is null or empty.
		if (!TextUtils.isEmpty(blog.getSummary())) {
			descriptionView.setText(blog.getSummary());
		} else {
			descriptionView.setText(getResources().getString(R.string.no_description));
		}

		TextView descriptionLabelView = (TextView)headerMetadataView.findViewById(R.id.descriptionSectionLabel);
		descriptionLabelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descriptionView.setVisibility(
						(descriptionView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
			}
		});

		TextView authorsLabelView = (TextView)headerMetadataView.findViewById(R.id.authorsSectionLabel);
		authorsLabelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing before the first post load, because authorsList is only looked up
				// in setupAuthorsAdapter.
				if (authorsList != null) {
					ViewGroup.LayoutParams authorsLP = authorsList.getLayoutParams();
					View noneView = headerMetadataView.findViewById(R.id.authorsSectionEmptyView);
					int authorCount = authors.size();
					// With no authors, the tap toggles the "none" view instead of the list.
					if (authorCount < 1) {
						noneView.setVisibility((noneView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
					} else {
						noneView.setVisibility(View.GONE);
						// Sizes the list to show every author without inner scrolling, at 75 dp
						// per row: three authors give 225 dp, converted to pixels.
						authorsLP.height = ViewUtils.dpToPx(authorsList, 75.0F) * authorCount;
						authorsList.setLayoutParams(authorsLP);
						authorsList.setVisibility((authorsList.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
					}
				}
			}
		});
		
		TextView tagsLabelView = (TextView)headerMetadataView.findViewById(R.id.tagsSectionLabel);
		tagsLabelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tagsContainer is null until the first expansion. updateTagsSection chooses it
				// and runs before each expand, so newly collected tags appear.
				boolean isExpanded = tagsContainer != null && tagsContainer.getVisibility() == View.VISIBLE;
				if (!isExpanded) {
					updateTagsSection();
				}
				tagsContainer.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
			}
		});

		TextView postDraftsLabelView = (TextView)headerMetadataView.findViewById(R.id.postDraftsSectionLabel);
		postDraftsLabelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drafts page is added over this one in the main container and pushed on the
				// back stack, so Back returns to the archive.
				BlogDraftsFragment f = BlogDraftsFragment.newInstance(getEntryId(), blog);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				
				ft.setCustomAnimations(
						R.anim.dock_top_enter, R.anim.dock_top_exit,
						R.anim.dock_top_enter, R.anim.dock_top_exit);

				ft.add(R.id.main_fragment_container, f, "mainFragmentTag");
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}

	/**
	 * Picks either the chip layout or the "none" view as tagsContainer, depending on whether any
	 * tags were collected. When switching between them while one is showing, the other is made
	 * visible so the section stays expanded; the caller then sets the final visibility. It looks
	 * views up through contentView, not headerMetadataView.
	 */
	private void updateTagsSection() {
		collectTags(blog.getTags());

		boolean hasTags = !tags.isEmpty();

		View tagsLayout = contentView.findViewById(R.id.tagsLayout);
		View tagsNone = contentView.findViewById(R.id.tagsNone);
		if (hasTags) {
			BlogHelper.setupCategoryChips(tags, (ViewGroup)tagsLayout);
			if (tagsNone.getVisibility() == View.VISIBLE) {
				tagsLayout.setVisibility(View.VISIBLE);
			}
			tagsNone.setVisibility(View.GONE);
			tagsContainer = tagsLayout;
		} else {
			if (tagsLayout.getVisibility() == View.VISIBLE) {
				tagsNone.setVisibility(View.VISIBLE);
			}
			tagsLayout.setVisibility(View.GONE);
			tagsContainer = tagsNone;
		}
	}

	/**
	 * Adds each tag whose term has not been seen and ignores a null list. Example: terms [a, b]
	 * then [b, c] leave tags a, b, c.
	 */
	private void collectTags(List<Category> blogTags) {
		if (blogTags != null && blogTags.size() >= 0) {
			for (Category tag : blogTags) {
				if (seenTagTerms.add(tag.getTerm())) {
					tags.add(tag);
				}
			}
		}
	}

	/**
	 * Builds or refreshes the follow toggle. Two triggers call it, the following loader and
	 * hideLoading, and it returns early until both have happened, so whichever comes last does the
	 * work. The container and button are looked up once and cached in fields.
	 */
	private void updateFollowButton() {
		if (isNotBlogType || !resumed || !followingLoaded) {
			return;
		}

		if (followButton == null) {
			followingContainer = headerMetadataView.findViewById(R.id.followingbuttonContainer);
			followingContainer.setVisibility(View.VISIBLE);

			followButton = (ToggleButton)headerMetadataView.findViewById(R.id.followingButton);
			followButton.setTypeface(TypefaceCache.getMediumTypeface(getActivity()));
		}

		final Context context = getActivity();
		boolean isFollowing = followingRecord != null;

		followButton.setVisibility(View.VISIBLE);
		// The listener reads the button's checked state after the tap. Checked starts a follow
		// action and unchecked deletes the record; both use the blog's following URI and pass the
		// current record, which is null when not following.
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton tb = (ToggleButton)v;
				Class actionClass;
				if (tb.isChecked()) {
					actionClass = BlogFollow.class;
				} else {
					actionClass = FollowingRecordDelete.class;
				}

				Uri followingUri = Uri.withAppendedPath(FollowingProvider.blogsUri, blog.getId());
				EditService.startTransactionService(context, actionClass, followingUri.toString(), followingRecord);
			}
		});

		boolean isPending = false;
		boolean isCancelled = false;
		followButton.setEnabled(true);
		followButton.setChecked(isFollowing);
		followButton.setVisibility(View.VISIBLE);

		if (followingRecord != null) {
			// A record with the flag for index 6 or 7 set locks the button with "pending" on both
			// texts. The index 6 case forces it checked and the index 7 case forces it unchecked.
			isPending = TransactionStateBits.hasState(followingRecord.getTransactionStateAsLong(), 6);
			isCancelled = TransactionStateBits.hasState(followingRecord.getTransactionStateAsLong(), 7);
		}

		if (isPending || isCancelled) {
			followButton.setEnabled(false);
			followButton.setTextOn(getString(R.string.pending));
			followButton.setTextOff(getString(R.string.pending));

			if (isPending) {
				followButton.setChecked(true);
			}
			if (isCancelled) {
				followButton.setChecked(false);
			}
		} else {
			followingContainer.setBackgroundColor(ContextCompat.getColor(context, isFollowing ? R.color.navy_4 : R.color.navy_1));
			followButton.setBackgroundColor(ContextCompat.getColor(context, isFollowing ? R.color.navy_4 : R.color.navy_1));

			followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFollowing ? R.drawable.ac_check_white : 0, 0);
			// In the steady state, the text the button would switch to on a tap is "pending", so a
			// tap shows pending at once. The other text matches the current state.
			followButton.setTextOn(getString(isFollowing ? R.string.following_all_caps : R.string.pending));
			followButton.setTextOff(getString(isFollowing ? R.string.pending : R.string.follow_all_caps));
		}

		// Text set by setTextOn and setTextOff after setChecked is not shown automatically, so the
		// displayed text is set here from isFollowing.
		followButton.setText(isFollowing ? followButton.getTextOn() : followButton.getTextOff());
	}

	@Override
	public void setActionsEnabled(final boolean enabled) {
		if (!isNotBlogType) {
			requestRefresh(FollowingProvider.blogsUri, 0, enabled);
		}

		super.setActionsEnabled(enabled);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case R.id.blog_loader:
			return new CursorLoader(getActivity(), BlogsProvider.getBlogUriForHandle(entryId), null, null, null, null);
		case R.id.following_loader:
			Uri followingUri = Uri.withAppendedPath(FollowingProvider.blogsUri, blog.getId());
			return new CursorLoader(getActivity(), followingUri, null, null, null, null);
		default:
			return super.onCreateLoader(id, args);
		}
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();

		if (!isNotBlogType) {
			resumed = true;
			updateFollowButton();
		}
	}


	@Override
	protected void initDefaultLoader() {
		// The blog loader starts first, the follow loader only for blog-type blogs, and the base
		// class's default loader for the posts last.
		getLoaderManager().initLoader(R.id.blog_loader, null, this);

		if (!isNotBlogType) {
			getLoaderManager().initLoader(R.id.following_loader, null, this);
		}

		super.initDefaultLoader();
	}

	@Override
	public int getContainerId() {
		return R.id.blog_post_header_container;
	}
}
