/*
 * Turns one activity stream entry into a card view inside a pull-to-refresh list. A flags value,
 * usually from computeCardFlags, decides which sections the constructor inflates and in what order
 * it stacks them in the card's content group. The bind steps then fill only the sections that
 * exist, checking fields for null. bind stores the entry as the card's tag and keeps the context
 * Uri, and onClick and the more-actions menu read both back later. Text sections share one
 * link-aware touch handler and one bold gray style, and like toggles are sent as edit
 * transactions.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamAttachment;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamObject;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.menus.ItemPopupMenu;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions.Action;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.LikeCreate;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.LikeDelete;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExpandableTextView;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;
import com.pelrara.android.common.LotusUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityStreamCardViewHolder extends PullToRefreshRecyclerView.ItemViewHolder {
	
	/**
	 * Shared by every card as the style handed to link spans and expandable text; the color is
	 * looked up from application resources each time the span draws.
	 */
	public static final StyleSpan boldGraySpan = new StyleSpan(Typeface.BOLD) {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(ConnectionsApplication.getInstance().getResources().getColor(R.color.GRAY_1));
		}
	};
	
	private TextView		containerNameView;
	/**
	 * Both stay null unless the card was built as private, which is why bindStackHeader checks
	 * positionView before touching either.
	 */
	private View			positionView;
	
	private ImageView		actorImageView;
	private TextView		titleView;
	private AttachmentImageView	attachmentImage;
	/**
	 * Created only when flag bit 8 is set and bit 1 is clear; with the object layout present the
	 * title is left out, and bindAttachment checks for null.
	 */
	private TextView		attachmentTitleView;
	
	/**
	 * Null when flag bit 1 is clear, because the update layout then carries only the summary;
	 * bindObjectText skips the title in that case.
	 */
	private TextView		objectNameView;
	private ExpandableTextView	objectSummaryView;
	
	private TextView		shortTitleView;
	
	private ViewGroup		commentLayout;
	private ImageView		commentAuthorImageView;
	private TextView		commentAuthorNameView;
	private ExpandableTextView	commentSummaryView;
	
	private ViewGroup		actionsLayout;
	private TextView		basicActionsView;
	private TextView		likesActionView;
	private ImageView		moreActionsView;
	
	/**
	 * Set on each bind and handed to actions run from the more-actions menu.
	 */
	private Uri 			contextUri;
	
	/**
	 * setMovementMethod makes a TextView clickable and long-clickable, so the two setters must
	 * follow it; with them cleared, taps that miss a link are not taken by the text view, while
	 * links still respond through linkMovementMethod.
	 */
	private static void setupTextView(TextView textView) {
		textView.setMovementMethod(linkMovementMethod);
		textView.setClickable(false);
		textView.setLongClickable(false);
	}
	
	/**
	 * Returns 16, a bit that none of the init methods test, so a card built with it has no
	 * attachment, short title or comment section; its object shows only a summary in the update
	 * layout, followed by the actions row and, when private, preceded by the header.
	 */
	public static int getDefaultFlags() {
		return 16;
	}
	
	/**
	 * Flag bits: 1 object layout (attachment shown before it), 2 short title,
	 * 4 comment, 8 attachment.
	 */
	public static int computeCardFlags(ActivityStreamEntryWrapper entry) {
		// Worked values: a comment that is not a note gives 6 | 1 = 7; a like that is not a note
		// gives 2 | 1 = 3; a file that is neither comment, like nor note gives 1 | 8 = 9; a note
		// with an attachment gives 8, so its attachment image and title follow the summary.
		int flags = 0;
		
		// Comments start from 6 (short title and comment) by assignment; every later bit is ORed
		// on.
		if (entry.isComment()) {
			flags = 6;
		}

		if (entry.isLike()) {
			flags |= 2;
		}

		if (!entry.isNote()) {
			flags |= 1;
		}

		if (entry.isFile() || (entry.isNote() && entry.getSubject().getAttachment() != null)) { 
				flags |= 8; 
		}
		
		return flags;
	}
	
	/**
	 * Builds a fixed layout: the subject row, the summary from the update layout with its trimming
	 * limits at Integer.MAX_VALUE, then the attachment image and its title (flags 8 with bit 1
	 * clear). It creates no header, comment or actions views and is filled through
	 * bindSubjectObject.
	 */
	public ActivityStreamCardViewHolder(Context context, ViewGroup container)
	{
		super(LayoutInflater.from(context).inflate(R.layout.activitystream_card, container, false));
		
		ViewGroup content = (ViewGroup)itemView.findViewById(R.id.content);
		
		initSubjectView(context, content, 0);
		initObjectView(context, content, 0);
		objectSummaryView.setTrimming((CharSequence)null, Integer.MAX_VALUE, Integer.MAX_VALUE);
		initAttachmentView(context, content, 8);
	}
	
	/**
	 * Shows an object's author avatar, name and summary, and either binds its attachment with a
	 * MIME type derived from the attachment URL or hides both attachment views; it relies on the
	 * attachment views that the first constructor creates.
	 */
	public void bindSubjectObject(Context context, ActivityStreamObject object) {
		ActivityStreamUrns.loadAvatar(actorImageView, object.getAuthorId());
		bindObjectText(context, object);
		ActivityStreamAttachment attachment = object.getAttachment();
		if (attachment != null) {
			String mimeType = LotusUtils.getMimeType(attachment.getUrl(), false);
			bindAttachment(context, attachment, mimeType);
		} else {
			// Both attachment views are hidden so a reused card shows no earlier attachment.
			attachmentImage.setVisibility(View.GONE);
			attachmentTitleView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Sections are added to the content group in call order, so bit 1 decides whether the
	 * attachment sits above the object block or below the summary; the header comes first and only
	 * for private cards.
	 */
	public ActivityStreamCardViewHolder(Context context, ViewGroup container, boolean isPrivate, int flags)
	{
		super(LayoutInflater.from(context).inflate(R.layout.activitystream_card, container, false));
		
		ViewGroup content = (ViewGroup)itemView.findViewById(R.id.content);
		
		if (isPrivate) {
			initHeaderView(context, content, flags);
		}

		initSubjectView(context, content, flags);
		if ((flags & 1) > 0) {
			initAttachmentView(context, content, flags);
			initObjectView(context, content, flags);
		} else {
			initObjectView(context, content, flags);
			initAttachmentView(context, content, flags);
		}
		initShortTitleView(context, content, flags);
		initCommentView(context, content, flags);
		initActionsView(context, content, flags);
	}
	
	public void bind(Context context, ActivityStreamEntryWrapper entry,
			int position, int count, Uri uri) {
		// onClick reads the entry back from this tag.
		itemView.setTag(entry);
		contextUri = uri;
		// The steps follow the section order; the optional ones skip sections the flags left
		// uninflated, while bindActor, bindActions and bindMoreActions use views every card from
		// the four-argument constructor has.
		bindStackHeader(context, entry, position, count);
		bindActor(context, entry);
		bindAttachmentImage(context, entry);
		bindSubject(context, entry);
		bindShortTitle(context, entry);
		bindComment(context, entry);
		bindActions(context, entry);
		bindMoreActions(context, entry);
	}

	@Override
	public void onClick(View view) {
		Context context = view.getContext();
		ActivityStreamEntryWrapper entry = (ActivityStreamEntryWrapper)itemView.getTag();
		
		// Every click, including the card click itself, is ignored while the entry's post is still
		// pending.
		if (entry != null && entry.isPostPending()) {
			return;
		}
		
		if (view == attachmentImage) {
			//Handle clicks on the attachment image.
			String url = (String)view.getTag();
			// The URL comes from the tag set in bindAttachment; when no intent can be built the
			// click is dropped.
			Intent intent = IntentUtils.createUrlIntent(context, url, null);
			if (intent != null) {
				LotusUtils.startActivitySafely(context, intent);
			}
		} else if (view == moreActionsView) {
			showMoreMenu(context, entry, moreActionsView);
		} else if (view == likesActionView) {
			//Handle clicks on likes.
			Intent intent = new Intent(context, ActivityStreamsLikesActivity.class);
			// Opens the likes list for the subject; this listener is only attached in bindActions
			// for notes with at least one like.
			intent.setData(ActivityStreamProvider.getLikesUri(entry.getSubject().getId()));
			context.startActivity(intent);
		} else {
			//Handle card clicks.
			super.onClick(itemView);
		}
	}
	
	/**
	 * Header view.
	 */
	private void initHeaderView(Context context, ViewGroup parent, int flags) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.activitystream_card_header, parent, false);
		
		positionView = view.findViewById(R.id.positionText);
		containerNameView = (TextView)view.findViewById(R.id.containerName);
		setupTextView(containerNameView);
		parent.addView(view);
	} 
	
	/**
	 * Example: position 1 of 3 shows the indicator with the middle circle filled and centers the
	 * stack title, while a stack of one hides the indicator and left-aligns the title. A new
	 * indicator drawable is made on each bind because its position and count are fixed at
	 * construction.
	 */
	private void bindStackHeader(Context context, ActivityStreamEntryWrapper entry, int position, int stackCount) {
		if (positionView != null) {
			positionView.setVisibility((stackCount > 1) ? View.VISIBLE : View.GONE);
			positionView.setBackground(new PageIndicatorDrawable(position, stackCount));
			containerNameView.setGravity((stackCount > 1) ? Gravity.CENTER : Gravity.LEFT);
			containerNameView.setText(entry.getStackTitle());
		}
	}
	
	/**
	 * Subject view.
	 */
	private void initSubjectView(Context context, ViewGroup parent, int flags) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.activitystream_card_subject, parent, false);
		
		actorImageView = (ImageView)view.findViewById(R.id.actorImage);
		titleView = (TextView)view.findViewById(R.id.title);
		moreActionsView = (ImageView)view.findViewById(R.id.moreActions);
		setupTextView(titleView);
		parent.addView(view);
	}
	
	private void bindActor(Context context, ActivityStreamEntryWrapper entry) {
		String displayUrn;
		if (entry.isComment() || entry.isLike()) {
			// For comments and likes the avatar shows the subject's author, except when the author
			// value is the literal "%system_admin", where the target's id is used instead.
			if("%system_admin".equals(entry.getSubjectAuthor(context))) {         
				displayUrn = entry.getTargetId();                       
			} else{                                                               
				displayUrn = entry.getSubjectAuthorId();                       
			}                                                                     
		} else {
			displayUrn = entry.getActorId();
		}
		ActivityStreamUrns.loadAvatar(actorImageView, displayUrn);
		titleView.setText(entry.getSubjectTitle(context, boldGraySpan));
	}
	
	/**
	 * Attachment view.
	 */
	private void initAttachmentView(Context context, ViewGroup parent, int flags)
	{
		if ((flags & 8) > 0) {
			attachmentImage = new AttachmentImageView(context);
			
			// The image fills the card width and is added before the optional title; its real
			// height is capped later by AttachmentImageView.
			parent.addView(attachmentImage, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			// The separate title line is only needed when there is no object block, as for a note
			// with an attachment (flags 8).
			if ((flags & 1) == 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				attachmentTitleView = (TextView)inflater.inflate(R.layout.activitystream_card_attachment_title, parent, false);
				setupTextView(attachmentTitleView);
				parent.addView(attachmentTitleView);
			}
		}
	}
	
	private void bindAttachment(Context context, ActivityStreamAttachment attachment, String mimeType) {
		String attachmentName = (String)LinkedText.getText(attachment.getDisplayName());
		attachmentImage.loadImage(attachment, attachmentName, mimeType);
		attachmentImage.setOnClickListener(this);
		// Stored for onClick, which opens this URL.
		attachmentImage.setTag(attachment.getUrl());
		if (attachmentTitleView != null) {
			// The UI config may supply a label for the name under the "file" key; if it returns
			// null, the raw display name is used, or an empty string when there is none.
			String text = ConnectionsApplication.getUiConfig().getLabel(attachmentName, "file");
			if (text == null) {
				text = (attachmentName != null) ? attachmentName : "";
			}
			SpannableString ss = new SpannableString(text);
			// A zero-length string gets no link span, since there is no text to cover.
			if (ss.length() > 0) {
				ss.setSpan(new HtmlTextFormatter.LinkSpan(attachment.getUrl(), boldGraySpan), 0, ss.length(), 0);
			}
			attachmentTitleView.setText(ss);
		}
	}
	
	private void bindAttachmentImage(Context context, ActivityStreamEntryWrapper entry) {
		if (attachmentImage != null) {
			ActivityStreamAttachment attachment;
			// For a file entry the subject itself is the attachment and its MIME type comes from
			// the subject's file value; otherwise the subject's attached object is used and its
			// URL gives the MIME type.
			if (entry.isFile()) {
				attachment = entry.getSubject();
			} else {
				attachment = entry.getSubject().getAttachment();
			}
			bindAttachment(context, attachment, LotusUtils.getMimeType(entry.isFile() ? entry.getSubject().getFile() : attachment.getUrl(), false));
		}
	}

	/**
	 * Object view.
	 */
	private void initObjectView(Context context, ViewGroup parent, int flags) {
		// Bit 1 chooses the object layout with a name and summary; otherwise only the summary is
		// inflated from the update layout, leaving objectNameView null.
		if ((flags & 1) > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup view = (ViewGroup)inflater.inflate(R.layout.activitystream_card_object, parent, false);
			
			objectNameView = (TextView)view.findViewById(R.id.objectName);
			objectSummaryView = (ExpandableTextView)view.findViewById(R.id.objectSummary);
			parent.addView(view);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			objectSummaryView = (ExpandableTextView)inflater.inflate(R.layout.activitystream_card_update, parent, false);
			parent.addView(objectSummaryView);
		}
		// Both variants share this setup; the level click listener is this holder, whose onClick
		// treats any view other than the attachment, more and likes views as a card click.
		setupTextView(objectSummaryView);
		objectSummaryView.setLevelClickListener(this);
		objectSummaryView.setMessageStyle(boldGraySpan);
	}
	
	private void bindSubject(Context context, ActivityStreamEntryWrapper entry) {
		bindObjectText(context, entry.getSubject());
	}
	
	private void bindObjectText(Context context, ActivityStreamObject object) {
		CharSequence title = null;
		if (objectNameView != null) {
			title = object == null ? null : LinkedText.getText(object.getDisplayName());
			objectNameView.setText(title);
		}
		
		CharSequence summary = null;
		if (object != null) {
			summary = LinkedText.getTextWithLinks(object.getSummary(), boldGraySpan);
		}
		// The summary is hidden when empty or identical to the title, for example a name and
		// summary both reading "Weekly report"; with no name view the title stays null, so only
		// emptiness hides it.
		if (TextUtils.isEmpty(summary) || TextUtils.equals(title, summary)) {
			objectSummaryView.setVisibility(View.GONE);
		} else {
			objectSummaryView.setVisibility(View.VISIBLE);
			objectSummaryView.setText(summary);
		}
	}
	/**
	 * Short title view.
	 */
	private void initShortTitleView(Context context, ViewGroup parent, int flags) {
		if ((flags & 2) > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup view = (ViewGroup)inflater.inflate(R.layout.activitystream_card_short_title, parent, false);
			
			shortTitleView = (TextView)view.findViewById(R.id.shortTitle);
			setupTextView(shortTitleView);
			parent.addView(view);
		}
	}
	
	private void bindShortTitle(Context context, ActivityStreamEntryWrapper entry) {
		if (shortTitleView != null) {
			// The short title keeps its links, styled with the shared bold gray span.
			shortTitleView.setText(LinkedText.getTextWithLinks(entry.getShortTitle(), boldGraySpan));
		}
	}

	/**
	 * Comment view.
	 */
	private void initCommentView(Context context, ViewGroup parent, int flags) {
		if ((flags & 4) > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			commentLayout = (ViewGroup)inflater.inflate(R.layout.activitystream_card_comment, parent, false);
			commentAuthorImageView = (ImageView)commentLayout.findViewById(R.id.commentAuthorImage);
			commentAuthorNameView = (TextView)commentLayout.findViewById(R.id.commentAuthorName);
			commentSummaryView = (ExpandableTextView)commentLayout.findViewById(R.id.commentSummary);
			commentSummaryView.setMessageStyle(boldGraySpan);
			commentSummaryView.setLevelClickListener(this);
			setupTextView(commentAuthorNameView);
			setupTextView(commentSummaryView);
			parent.addView(commentLayout);
		}
	}
	
	private void bindComment(Context context, ActivityStreamEntryWrapper entry) {
		if (commentSummaryView != null) {
			ActivityStreamObject object = entry.getObject();
			// The comment block shows only when the object has both an author name and a non-empty
			// summary; otherwise the whole block is hidden so a reused card shows no earlier
			// comment.
			if (object != null && !TextUtils.isEmpty(object.getAuthorName()) && !LinkedText.isEmpty(object.getSummary())) {
				commentLayout.setVisibility(View.VISIBLE);
				ActivityStreamUrns.loadAvatar(commentAuthorImageView, object.getAuthorId());
				SpannableString title = new SpannableString(object.getAuthorName());
				// The author name is linked across its full length to the link resolved from the
				// author id and URL.
				title.setSpan(new HtmlTextFormatter.LinkSpan(ActivityStreamUrns.resolveLink(object.getAuthorId(), object.getAuthorUrl()), boldGraySpan), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentAuthorNameView.setText(title);
				commentSummaryView.setText(LinkedText.getTextWithLinks(object.getSummary(), boldGraySpan));
			} else {
				commentLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Action view.
	 */
	private void initActionsView(Context context, ViewGroup parent, int flags) {
		LayoutInflater inflater = LayoutInflater.from(context);
		actionsLayout = (ViewGroup)inflater.inflate(R.layout.activitystream_card_actions, parent, false);
		basicActionsView = (TextView)actionsLayout.findViewById(R.id.basicActions);
		// likesActionView gets no link setup; its clicks come through the listener set in
		// bindActions.
		likesActionView = (TextView)actionsLayout.findViewById(R.id.likesAction);
		setupTextView(basicActionsView);
		parent.addView(actionsLayout);
	}
	
	private static class ResourceImageSpan extends ImageSpan {
        /**
         * Held weakly so repeated draws reuse the drawable without pinning it; once it is
         * collected, the next draw loads it again through getDrawable.
         */
        private WeakReference<Drawable> cachedDrawable;
		
		public ResourceImageSpan(Context context, @DrawableRes int resId) {
			super(context, resId, ImageSpan.ALIGN_BASELINE);
		}

		private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = cachedDrawable;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            if (d == null) {
                d = getDrawable();
                cachedDrawable = new WeakReference<>(d);
            }

            return d;
        }
		
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			// Centers the image vertically on the text instead of placing it on the baseline.
			Drawable drawable = getCachedDrawable();
			canvas.save();
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			int transY;

			// Worked example for the baseline case: with ascent -30, drawable bottom 20 and
			// baseline y 100, transY is (-30 - 20) / 2 + 100 = 75, so the image spans 75 to 95,
			// centered on 85, halfway between the text top at 70 and the baseline.
			if(getVerticalAlignment() == ALIGN_BOTTOM) {
				transY = (fm.bottom + fm.ascent - drawable.getBounds().bottom) / 2 + y;
			} else {
				transY = (fm.ascent - drawable.getBounds().bottom) / 2 + y;
			}

			canvas.translate(x, transY);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void bindActions(Context context, ActivityStreamEntryWrapper entry) {
		String actions = null;
		ActivityStreamObject subject = entry.getSubject();
		boolean isNote = entry.isNote();
		// Counts are 0 when there is no subject.
		int likes = subject != null ? subject.getLikesAsInt() : 0;
		int replies = subject != null ? subject.getRepliesAsInt() : 0;
		// Text is built only for notes or entries with replies or likes; otherwise actions stays
		// null and the whole row is hidden at the end.
		if (isNote || replies > 0 || likes > 0) {
			SpannableStringBuilder ss = new SpannableStringBuilder();
			if (isNote) {
				// Notes get an icon-and-number layout: a single space carries the comment icon
				// span, two spaces separate it from the count, and a zero count prints two spaces
				// instead of a number.
				int index = ss.length();
				ss.append(" ");
				ss.setSpan(new ResourceImageSpan(context, R.drawable.ic_comment), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.append("  ");
				ss.append(replies > 0 ? String.format("%d", replies) : "  ");
			} else if (replies > 0) {
				// Other entries use plural resources for the counts rather than icons.
				ss.append(context.getResources().getQuantityString(R.plurals.comments, replies, replies));
			}
			
			// Four spaces separate the reply part from the likes part only when something came
			// before.
			if (ss.length() > 0) {
				ss.append("    ");
			}
	
			if (isNote) {
				int index = ss.length();
				ss.append(" ");
				ss.setSpan(new ResourceImageSpan(context, subject.getIsLikedAsBoolean() ? R.drawable.ic_like_selected : R.drawable.ic_like), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.append("  ");
				ss.append(likes > 0 ? String.format("%d", likes) : "  ");
				// The id and liked state are captured now, so a tap acts on the state at bind
				// time: liked starts a LikeDelete, not liked a LikeCreate, and the span keeps that
				// state until the card is bound again.
				final String subjectId = subject.getId();
				final boolean subjectLiked = subject.getIsLikedAsBoolean();
				// The span covers the like icon through the count, so tapping either toggles the
				// like; it is reached through linkMovementMethod on basicActionsView.
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						Uri likesUri = ActivityStreamProvider.getLikesUri(subjectId);
						// The target Uri is the subject's likes Uri with the current user's key
						// appended, encoded so it forms one path segment.
						Uri uri = Uri.withAppendedPath(likesUri, Uri.encode(ActivityStreamProvider.getCurrentUserKey()));
						// Ignore the click while a like change for this uri is still pending.
						if (EditTransaction.isPending(context, uri)) {
							return;
						}
						EditService.startTransactionForUri(view.getContext(), subjectLiked ? LikeDelete.class : LikeCreate.class, uri);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						// Keep the text's own appearance.
					}
				}, index, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (likes > 0) {
				ss.append(context.getResources().getQuantityString(R.plurals.likes, likes, likes));
			}
			
			basicActionsView.setText(ss);
			// A non-null actions value marks the row as shown.
			actions = ss.toString();
		}
		
		// For notes, the separate likes label appears only with at least one like; its click
		// listener is set then and opens the likes list in onClick.
		if (isNote) {
			if (likes > 0) {
				likesActionView.setText(context.getResources().getQuantityString(R.plurals.likes, likes, likes));
				likesActionView.setOnClickListener(this);
			}
			likesActionView.setVisibility(likes > 0 ? View.VISIBLE : View.GONE);
		}
		// For a note the row is always shown, since actions is set whenever isNote is true.
		actionsLayout.setVisibility(actions != null ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * More actions view.
	 */
	public void bindMoreActions(Context context, ActivityStreamEntryWrapper entry) {
		// The more button is shown only when at least one action applies; the listener is set
		// every time but the button is gone otherwise.
		moreActionsView.setVisibility(Action.isAnyApplicable(context, entry) ? View.VISIBLE : View.GONE);
		moreActionsView.setOnClickListener(this);
	}
	
	public void showMoreMenu(final Context context, final ActivityStreamEntryWrapper entry, View anchor) {
		// A null list means no menu is shown.
		final List<Action> actions = Action.getApplicableActions(context, entry);
		if (actions != null) {
			ItemPopupMenu popup = new ItemPopupMenu(context, anchor);
			Menu menu = popup.getMenu();
			MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
	            public boolean onMenuItemClick(MenuItem item) {
	            	// Each menu item's id is its index in actions, so the listener maps the
	            	// clicked item back to its action; it runs with the Uri from the latest bind.
	            	actions.get(item.getItemId()).execute(context, entry, contextUri);
	                return false;
	            }
	        };
			for (int i = 0; i < actions.size(); ++i) {
				// Both order and id use the list index, keeping the menu in list order.
				menu.add(Menu.NONE, i, i, actions.get(i).getLabel(context, entry)).setOnMenuItemClickListener(listener);
			}
			popup.show();
		}
	}
	
	private static class AttachmentImageView extends AppCompatImageView implements BitmapCache2.OnBitmapLoadedListener {
		
		public AttachmentImageView(Context context) {
			super(context);
			// 16dp of horizontal padding insets the image from the card edges; adjustViewBounds
			// lets the max height limit the view's height.
			int paddingH = ViewUtils.dpToPx(context, 16.0F);
			setAdjustViewBounds(true);
			setPadding(paddingH, 0, paddingH, 0);
		}
		
		public void loadImage(ActivityStreamAttachment attachment, String attachmentName, String mimeType) {
			String imageUrl = attachment.getImage();
			
			Context context = getContext();
			
			// Use the basic api path instead of the anonymous form path
			if (imageUrl != null)
				imageUrl = imageUrl.replace("/form/anonymous/api/", "/basic/api/");

			// If we need to guess the mime type, do so now
			if (mimeType == null){
				// Guessed from the attachment name when no MIME type was given.
				mimeType = LotusUtils.getMimeType(attachmentName, true);
			}

			// Get the icon of the correct type
			int img = FileTypeIcons.getIconAt(mimeType, 3);

			// Clear any current loading
			BitmapCache2.clearViewTag(this);

			// Set the image to that icon
			setImageResource(img);
			// The icon is stretched within a 128dp height cap until a real bitmap arrives.
			setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			setMaxHeight(ViewUtils.dpToPx(context, 128.0F));

			// Now load the attachment's own image
			if (!TextUtils.isEmpty(imageUrl)) {
				// A path starting with '/' is passed to the cache as is; any other URL is made
				// absolute by the current server config, and with no current config nothing loads
				// and the icon stays.
				if (imageUrl.charAt(0) == '/' ) {				
					BitmapCache2.display(context, imageUrl, this, this);	                     						
				} else if(ServerConfig.getCurrentInstance() != null){
					String absUrl = ServerConfig.getCurrentInstance().toAbsoluteUrl(imageUrl);
					BitmapCache2.display(context, absUrl, this, this);	                     							
				}				
			}
		}

		@Override
		public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
			// Setting the max height to 0 tells onMeasure to derive a new cap from the width, and
			// the bitmap is cropped to fill it.
			setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
			setMaxHeight(0);
			setImageBitmap(bitmap);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a measured width of 900 px gives a max height of 600 px, a 3:2 box; with an
			// UNSPECIFIED width mode the cap stays 0 and is checked again on the next pass.
			if (getMaxHeight() == 0) {
				int mode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
				if (mode == android.view.View.MeasureSpec.EXACTLY || mode == android.view.View.MeasureSpec.AT_MOST) {
					int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
					setMaxHeight(width * 2/3);
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Shared handler that fires a ClickableSpan only when a touch lands on it; any other touch
	 * returns false so the event is not consumed here.
	 */
	private static final LinkMovementMethod linkMovementMethod = new LinkMovementMethod() { 
	    @Override
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	        int action = event.getAction();

	        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	            int x = (int)event.getX();
	            int y = (int)event.getY();

	            // Touch coordinates are moved into layout space by removing padding and adding
	            // scroll, matching what the Layout queries expect.
	            x -= widget.getTotalPaddingLeft();
	            y -= widget.getTotalPaddingTop();

	            x += widget.getScrollX();
	            y += widget.getScrollY();

	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            float left = layout.getLineLeft(line);
	            float right = layout.getLineRight(line);
	            // Without this range check, a tap in the blank area past a short line's end would
	            // map to the nearest offset and hit a span ending there.
	            if (x >= left && x <= right) {
		            int off = layout.getOffsetForHorizontal(line, x);

		            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

		            if (link.length != 0) {
		                if (action == MotionEvent.ACTION_UP) {
		                    link[0].onClick(widget);
		                } else if (action == MotionEvent.ACTION_DOWN) {
		                    // On down the span's text is selected, which highlights the link while
		                    // pressed; the click itself fires on up with the first span found.
		                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
		                }
	
		                return true;
		            }
	            }
	            // A touch off any span clears that highlight.
	            Selection.removeSelection(buffer);
	        }

	        return false;
	    }
	};
	
	/**
	 * Horizontal row of circles showing the position of this card
	 * in its stack and the number of cards in the stack.
	 */
	private static class PageIndicatorDrawable extends Drawable {
		private final int count;
		private final int selectedIndex;
		
		PageIndicatorDrawable(int index, int total) {
			super();
			count = total;
			selectedIndex = index;
		}
		
		@Override
		public void draw(@NonNull Canvas canvas) {
			// Each circle gets a slot 4 * radius wide, so the row is 4 * radius * count wide and
			// starts half that left of center. Example: bounds 200 by 10 with 3 cards give radius
			// 5, a start x of 70 and centers at 80, 100 and 120.
			int radius = getBounds().height() / 2;
			int x = (getBounds().width() / 2) - (2 * radius * count);
			// Created on first draw; the stroke width follows the radius from that first draw.
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(radius / 5);				
				paint.setColor(Color.BLACK);
			}
			for (int i = 0; i < count; ++i) {
				x += radius * 2;
				// The selected card is a filled circle of full radius; the others are outlines of
				// four-fifths radius.
				if (i == selectedIndex) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, radius, radius, paint);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(x, radius, radius * 4 / 5, paint);
				}
				x += radius * 2;
			}
		}
		
		private Paint paint;

		/**
		 * Alpha and color filters are ignored; the indicator always draws in black.
		 */
		@Override
		public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
		}

		@Override
		public void setColorFilter(@Nullable ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Reported as translucent since only the circles are painted.
			return android.graphics.PixelFormat.TRANSLUCENT;
		}
	}
}
