/*
 * Shows a blog's header metadata above a list of its draft posts, which the base list class reads
 * from the blog's drafts URI. Each row shows the draft's title and last-updated date, and tapping
 * a row opens the post editor. The Blog is passed in at creation and kept in the arguments so it
 * survives recreation.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.text.DateFormat;
import java.util.Locale;

/** 
 * This class displays metadata about the Blog and a list of draft posts associated with the Blog
 */
public class BlogDraftsFragment extends BaseListFragment {
	private DateFormat dateFormat;
	private Blog blog;
	private View metadataView;

	public BlogDraftsFragment() {
		super();

		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	} 

	/**
	 * Stores the blog both in the field and in the arguments. The field is lost on recreation, and
	 * onCreate restores it from the arguments.
	 */
	public static BlogDraftsFragment newInstance(String entryId, Blog blog) {
		BlogDraftsFragment fragment = new BlogDraftsFragment();

		Bundle args = new Bundle();
		args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blog);

		fragment.blog = blog;
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs only after recreation; a fresh instance already has the field set by newInstance.
		if (savedInstanceState != null) {
			Bundle args = getArguments();
			blog = (Blog)args.getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", blog);
	}
	
	@Override
	public int getContainerId() {
		return R.id.blog_post_header_container;
	}

	@Override
	public void bindItem(StorableModelObject model, View v) {
		BlogPost pi = (BlogPost)model;

		TextView postTitle = (TextView)v.findViewById(R.id.itemTitle);
		postTitle.setText(pi.getTitle().getText());

		TextView postTime = (TextView)v.findViewById(R.id.itemTime);
		// Uses the updated date, unlike the archive list, which shows the published date.
		postTime.setText(dateFormat.format(pi.getUpdatedAsDate()));
	}	

	@Override
	protected StorableModelObject createModel() {
		return new BlogPost();
	}
	
	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) {
		Cursor item = (Cursor)l.getItemAtPosition(position);
		if (item != null) {
			BlogPost p = (BlogPost)readModel(item);
			if (!TransactionStateBits.hasState(p.getTransactionStateAsLong(), 0)) {
				
				startActivity(BlogIntents.createEditBlogPostIntent(getActivity(), p));
			}
		}
	}


	@Override
	public Uri getPageUri() {
		return BlogsProvider.getDraftPostsUri(getEntryId());
	}

	@Override
	protected int getItemLayout() {
		return R.layout.blog_post_archive_list_item;
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
	}

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		listView.setBackgroundColor(getResources().getColor(R.color.list_item_title));
		
		// The header is a generic container holding the drafts metadata layout, bound from the
		// blog once when the view is set up.
		View headerContainer = inflater.inflate(R.layout.simple_header, null);
		metadataView = inflater.inflate(R.layout.blog_draft_header_metadata, (ViewGroup)headerContainer.findViewById(R.id.headerContainer));

		BlogHelper.bindBlogItem(blog, metadataView, true);

		listView.addHeaderView(headerContainer);
		listView.setBackgroundColor(getResources().getColor(R.color.list_item_title));
		
		// An empty list shows the shared empty-state view instead.
		View emptyView = inflater.inflate(R.layout.list_empty, null);
		TextView emptyText = (TextView)emptyView.findViewById(android.R.id.empty);
		emptyText.setTextColor(-1);

		listView.setEmptyView(emptyView);
	}
}
