/*
 * Renders a folder's info page as a table of rows: sharing summary, description, creator, last
 * modifier, a clickable ancestor path and, for community folders, a community button. Every loader
 * result arrives in onLoadFinished and is dispatched by loader id in onEntryLoaded. After the
 * folder entry loads, the member (roles) loader is restarted. Its rows are tallied into
 * MemberCounts and turned into the sharingSummary text, and then onEntryChanged rebuilds the whole
 * table. A community folder also starts the community loader, whose title result fills in the
 * button kept in communityButton.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileAncestor;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class FolderInfoFragment extends EntryPageFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

	/**
	 * Null until the roles loader first delivers, so any sharing row built before that is built
	 * from a null summary.
	 */
	private String sharingSummary;

	/**
	 * Set only when the table is built for a community folder; the community loader callback
	 * checks it for null before writing its text.
	 */
	private Button communityButton;
	
	@Override
    protected StorableModelObject createModel() {
        return createEmptyModel();
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// All loaders share this one callback; onEntryLoaded tells them apart by loader id.
		onEntryLoaded(loader, data);
	}



	public static FolderInfoFragment newInstance(Bundle cfg) {
		FolderInfoFragment ret = new FolderInfoFragment();
		// Unlike FileListFragment.newInstance, a null cfg is stored unchanged.
		ret.setArguments(cfg);
		return ret;
	}
	
	@Override
	public int getTitleResId() { return R.string.info; }
	
	@Override
	public int getContainerId() { return R.id.files_folder_info_details_container; }

	@Override
    public Bundle getApiParams() {
        Bundle ret = new Bundle();
        ret.putString("<arg1>", entryId);
        return ret;
    }

	@Override
	protected void onEntryChanged(StorableModelObject model) {
		TableLayout table = (TableLayout) this.contentView.findViewById(R.id.linksTable);
		// This runs again after every roles result, so the old rows are removed first; without
		// this each rebuild would append a duplicate set.
		table.removeAllViews();
		// getCollectionType() must return non-null here, since equals is called on its result.
		boolean isCommunityFolder = ((Folder)model).getCollectionType().equals("community");
		// Community folders get no sharing row; a community button is appended at the end instead.
		if (!isCommunityFolder) {
			TableViews.addTableRow(table, createSharingRow());
		}
		TableViews.addTableRow(table, createDescriptionRow());
		TableViews.addTableRow(table, createCreatedByRow());
		TableViews.addTableRow(table, createUpdatedByRow());
		// createPathRow returns null when the folder has no ancestors.
		TableViews.addTableRow(table, createPathRow());
		if (isCommunityFolder) {
			// The row returned by addTableRow is kept so the community loader can fill in the
			// community name later.
			this.communityButton = (Button) TableViews.addTableRow(table, createCommunityRow());
            // initLoader reuses an existing loader with this id, and if that loader already holds
            // data it delivers that data again, which relabels the newly built button.
            getLoaderManager().initLoader(R.id.community_loader, null, this);
		}
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.folder_details_info, null);
	}

	@Override
	public void setActionsEnabled(boolean enabled) {
        super.setActionsEnabled(enabled);
        // After the base class toggles the actions, a refresh of this folder's member list is
        // requested, which feeds the roles loader.
        requestRefresh(FilesProvider.folderMemberUri(entryId), 3, false);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
            case R.id.community_loader:
                // Selects only the title of the community whose ID matches the folder's community
                // id; this loader is started only from onEntryChanged for community folders, so
                // entry is a loaded Folder by then.
                return new CursorLoader(getActivity(), CommunitiesProvider.communitiesUri,
                        new String[] { "TITLE_TEXT" },
                        "ID=?",
                        new String[] { ((Folder) entry).getCommunityId() }, null);
            case R.id.folder_roles_loader:
                // All columns of the folder's member rows, which countMembers reads back into
                // FolderMember objects.
                return new CursorLoader(getActivity(), FilesProvider.folderMemberUri(entryId), null, null, null, null);
            default:
                return super.onCreateLoader(id, args);
        }
    }
	
	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
        case R.id.community_loader:
            // An empty result leaves the button with its initial "Community: " text.
            if (cursor.moveToFirst()) {
                String communityName = cursor.getString(cursor.getColumnIndex("TITLE_TEXT"));
                if (!TextUtils.isEmpty(communityName) && this.communityButton != null)
                    this.communityButton.setText(getString(R.string.community) + ": " + communityName);
            }
            break;
		case R.id.folder_roles_loader:
		    // Member rows that arrive with no entry loaded are ignored, because the summary also
		    // needs the folder's visibility.
		    if (entry != null ) {
		        MemberCounts mCount = countMembers(cursor);
		        sharingSummary = buildVisibilitySummary(mCount);
		        // Rebuilds the table so the sharing row shows the new summary.
		        onEntryChanged(entry);
		    }
			break;
		default:
			// Any other id is the folder entry itself. After the base class handles it,
			// restartLoader drops any earlier member result and queries again, so each entry load
			// is followed by a fresh member count.
			super.onEntryLoaded(loader, cursor);
			getLoaderManager().restartLoader(R.id.folder_roles_loader, null, this);
		}
	}


	protected Entry createEmptyModel() { return new Folder(); }

    @Override
    public Uri getPageUri() {
        return FilesProvider.folderUri(entryId);
    }

	// *************************************
	// * RENDER
	// *************************************


	
	private View createDetailRow(String caption) {
		return createRow(caption, null);
	}
	
	/**
	 * Every row is a styled button in the light typeface; rows built through createDetailRow have
	 * no click listener.
	 */
	private View createRow(String caption, View.OnClickListener l) {
		return TableViews.createStyledButton(getActivity(),
				caption, l, R.style.detailViewTableText,
				TypefaceCache.getLightTypeface(getActivity()));
	}
	
	private View createLinksRow(SpannableStringBuilder caption) {
		TextView button = (TextView) createDetailRow("");
		button.setText(caption);
		// Without LinkMovementMethod the ClickableSpans set by createPathRow would not receive
		// taps.
		button.setMovementMethod(LinkMovementMethod.getInstance());
		return button;
	}
	
	private View createSharingRow() {
		// Tapping the sharing row opens the folder's shares screen for the current entry.
		return createRow(getString(R.string.folder_sharing_title, ConnectionsApplication.getUiConfig().getCommonName(sharingSummary)), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(FilesDataProvider.folderSharesIntent(getActivity(), (Folder)entry));
			}
		});
	}

	private View createDescriptionRow() {
		Folder folder = (Folder) entry;
		// Falls back to the no-description string when the summary is null or its text is empty.
		String descriptionText = (folder.getSummary() != null && !TextUtils.isEmpty(folder.getSummary().getText())) ? folder.getSummary().getText() : getString(R.string.no_description);
		return createDetailRow(getString(R.string.files_description, ConnectionsApplication.getUiConfig().getCommonName(descriptionText)));
	}

	private View createCreatedByRow() {
		Folder folder = (Folder) entry;
		CharSequence formattedDate = TextFormatUtils.formatRelativeDate(getActivity(), folder.getPublishedAsDate());
		return createDetailRow(getString(R.string.folder_info_created_by, formattedDate, ConnectionsApplication.getUiConfig().getCommonName(folder.getAuthor().getName())));
	}

	private View createUpdatedByRow() {
		Folder folder = (Folder) entry;
		CharSequence formattedDate = TextFormatUtils.formatRelativeDate(getActivity(), folder.getUpdatedAsDate());
		return createDetailRow(getString(R.string.folder_info_updated_by, formattedDate, ConnectionsApplication.getUiConfig().getCommonName(folder.getModifier().getName())));
	}

	private View createPathRow() {
		Folder folder = (Folder) entry;
		List<FileAncestor> ancestors = folder.getAncestors();
		View newView;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Example: ancestors "Team" and "Docs", folder "Q1". The first loop builds "Team/Docs/",
		// and the second loop spans 0–4 over "Team", moves start to 5 (length plus the slash),
		// then spans 5–9 over "Docs". Appending "Q1" gives "Team/Docs/Q1", with the folder's own
		// title left unlinked.
		if (ancestors != null && ancestors.size() > 0) {
			for (FileAncestor ancestor : ancestors) {
				builder.append(ancestor.getTitle()).append("/");
			}
			int start = 0;
			for (final FileAncestor ancestor : ancestors) {
				ClickableSpan clickSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						// Each span captures its own final ancestor, so a tap opens that
						// ancestor's details.
						FileActions.openFolderDetails(getActivity(), ancestor.getId());						
					}};
				builder.setSpan(clickSpan, start, start + ancestor.getTitle().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				start = start + ancestor.getTitle().length() + 1;
			}
			builder.append(folder.getTitle().getText());
			newView = createLinksRow(builder);
		} else
			newView = null;
		return newView;
	}

    private View createCommunityRow() {
        // Starts with just the label; the community loader appends the name once it is found.
        return createDetailRow(getString(R.string.community) + ": ");
    }
	
	/**
	 * Tally of a folder's members by kind, filled once by countMembers and read once by
	 * buildVisibilitySummary.
	 */
	class MemberCounts {
		int peopleCount = 0;
		int groupCount = 0;
		boolean anonymousShared = false;
		int communityCount = 0;
		
		public int getPeopleCount() {
			return peopleCount;
		}
		public int getGroupCount() {
			return groupCount;
		}
		public int getCommunityCount() {
			return communityCount;
		}
		public boolean isAnonymousShared() {
			return anonymousShared;
		}
		public void setPeopleCount(int peopleCount) {
			this.peopleCount = peopleCount;
		}
		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}
		public void setCommunityCount(int communityCount) {
			this.communityCount = communityCount;
		}
		public void setAnonymousShared(boolean anonymousShared) {
			this.anonymousShared = anonymousShared;
		}
				
	}
	
	
	/**
	 * Reads each row into a FolderMember and counts it under the first matching kind: user, group,
	 * the virtual "anonymous-user", or community. Other virtual members and other types are
	 * skipped, and an empty cursor yields all zeros and false.
	 */
	private MemberCounts countMembers(Cursor members) {
	    int userCount = 0;
	    int groupCount = 0;
	    int communityCount = 0;
	    boolean anonymousShared = false;
        MemberCounts counts = new MemberCounts();
	    // moveToFirst returns false for an empty cursor, so the do–while body never runs on a row
	    // that does not exist.
	    if (members.moveToFirst()) {
	        do {
                 FolderMember member = new FolderMember();
                 member.read(members);
                 if ("user".equals(member.getType()))
                     userCount++;
                 else if ("group".equals(member.getType()))
                     groupCount++;
                 else if ("virtual".equals(member.getType()) && "anonymous-user".equals(member.getUuid()))
                     anonymousShared = true;
                 else if ("community".equals(member.getType()))
                     communityCount++;
	        } while (members.moveToNext());
	    }
	    counts.setPeopleCount(userCount);
	    counts.setGroupCount(groupCount);
	    counts.setAnonymousShared(anonymousShared);
        counts.setCommunityCount(communityCount);
	    return counts;
	}
	   
    /**
     * Joins up to four parts in a fixed order: public, people, groups, communities. " | " goes
     * before a part only if something precedes it. Example: a private folder shared with 2 users
     * and 1 community gives the people plural for 2, then " | ", then the communities plural for
     * 1. No shares at all gives an empty string.
     */
    private String buildVisibilitySummary(MemberCounts members) {
        StringBuilder ret = new StringBuilder();
        Folder folder = (Folder) entry;
        // A folder counts as public either by its own visibility or by an anonymous-user share.
        if ("public".equals(folder.getVisibility()) || members.isAnonymousShared())
            ret.append(getString(R.string.visibility_public));
        if (members.getPeopleCount() > 0) {
            if (ret.length() > 0) ret.append(" | ");
            // The count serves both as the plural selector and as the format argument.
            ret.append(getResources().getQuantityString(R.plurals.people, members.getPeopleCount(), members.getPeopleCount()));
        }
        if (members.getGroupCount() > 0) {
            if (ret.length() > 0) ret.append(" | ");
            ret.append(getResources().getQuantityString(R.plurals.groups, members.getGroupCount(), members.getGroupCount()));
        }
        if (members.getCommunityCount() > 0) {
            if (ret.length() > 0) ret.append(" | ");
            int x = members.getCommunityCount();
            ret.append(getResources().getQuantityString(R.plurals.communities_content, x, x));
        }
        return ret.toString();
    }


}
