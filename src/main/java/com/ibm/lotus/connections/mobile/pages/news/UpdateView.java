/*
 * List row that renders one Update: author name and photo, formatted content, a relative time or a
 * pending or deleting status with a progress indicator, an optional attachment thumbnail with its
 * title, and like and comment counts. bindModel and bind both lead into bindUpdate. The model must
 * be an Update, or the cast fails. bindUpdate clears or hides most of the views it sets, so values
 * from an earlier binding do not linger. The truncated flag is passed to the text formatter and
 * skips the counts section entirely.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ListItem;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public class UpdateView extends ListItem
{
    private static final String COPYRIGHT = "Licensed Materials - " +
    		"Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
    		"   All Rights Reserved. US Government Users Restricted " +
    		"Rights - Use, duplication or disclosure restricted by GSA ADP " +
    		"Schedule Contract with Example Corp.";

    public UpdateView(Context ctx)
    {
        super(ctx);
        // Both constructors inflate list_item_source and attach it to this view, so the
        // findViewById lookups in bindUpdate resolve against its children.
        initLayout(ctx);
    }

    public UpdateView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        initLayout(ctx);
    }

    private void initLayout(Context ctx)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.list_item_source, this, true);
    }

    @Override
    public void bindModel(StorableModelObject model)
    {
        // Binds using the updated date and untruncated content.
        bind(model, false);
    }

    public void bind(StorableModelObject model, boolean sortByPublishedDate)
    {
        bindUpdate(model, sortByPublishedDate, false);
    }

    public void bindUpdate(StorableModelObject model, boolean sortByPublishedDate, boolean truncated)
    {
        // Stays GONE unless there is at least one like or comment.
        int visibility = View.GONE;
        Update update = (Update) model;
        Person author = update.getAuthor();
        final ImageView icon = (ImageView) findViewById(R.id.itemIcon);

        // Set to INVISIBLE, which keeps its space, before any photo load; with no author, neither
        // the icon nor the title text is set again.
        icon.setVisibility(View.INVISIBLE);

        if (author != null)
        {
            ((TextView) findViewById(R.id.itemTitle)).setText(author.getName());
            ProfileHelper.loadProfilePhoto(icon, author.getUserId());
        }

        // Set text
        TextView content = (TextView) findViewById(R.id.itemContent);
        EncryptedText encryptedContent = update.getContent();
        if (encryptedContent == null)
        {
            // Cleared so text from an earlier binding is not left behind.
            content.setText("");
        }
        else
        {
            String article = encryptedContent.getText();
            // The content type decides HTML handling; the comparison ignores case, and a null type
            // counts as not HTML.
            HtmlTextFormatter.getInstance().setFormattedText(content, article, null, truncated,
                    "html".equalsIgnoreCase(encryptedContent.getType()));
        }

        CharSequence updateTime = null;
        boolean progressVisibility = false;
        // Bit 0 is checked before bit 1, so if both are set the row shows pending. Either state
        // replaces the date with a status text and shows the progress indicator.
        if (TransactionStateBits.hasState(update.getTransactionStateAsLong(), 0))
        {
            updateTime = getResources().getString(R.string.pending);
            progressVisibility = true;
        }
        else if (TransactionStateBits.hasState(update.getTransactionStateAsLong(), 1))
        {
            updateTime = getResources().getString(R.string.update_deleting);
            progressVisibility = true;
        }
        else
        {
            // sortByPublishedDate picks the published date; otherwise the updated date is used.
            Date timestamp = sortByPublishedDate ? update.getPublishedAsDate() : update.getUpdatedAsDate();
            updateTime = TextFormatUtils.formatRelativeDate(getContext(), timestamp);
        }
        ((TextView) findViewById(R.id.itemTime)).setText((updateTime));
        findViewById(R.id.itemEditProgressIndicator).setVisibility(
                progressVisibility ? View.VISIBLE : View.GONE);

        // Set the icon
        String smallPhotoURI = null;
        String imageTitle = null;
        {
            String updateThumbnailURI = update.getMediaThumbnail();
            imageTitle = update.getMediaTitle();
            // A thumbnail is used only when both the thumbnail URI and the media title are
            // non-empty.
            if (updateThumbnailURI != null && !updateThumbnailURI.equals("") && imageTitle != null && !imageTitle.equals(""))
            {
                smallPhotoURI = updateThumbnailURI;
            }
        }

        TextView contentType = (TextView) findViewById(R.id.itemSourceText);
        ImageView contentIcon = (ImageView) findViewById(R.id.itemSourceIcon);
        // Hidden, and its BitmapCache2 tag cleared, before the new display call below.
        contentIcon.setVisibility(View.GONE);
        BitmapCache2.clearViewTag(contentIcon);
        String smallPhotoURL = null;
        int w = 0;

        // smallPhotoURI is only set when imageTitle is non-empty, so both checks pass or fail
        // together, and charAt(0) below cannot go out of range.
        if (smallPhotoURI != null && imageTitle != null)
        {
            // Drops the last extension. Example: 'photo.final.jpg' becomes 'photo.final'; a title
            // with no dot is kept whole.
            int pos = imageTitle.lastIndexOf('.');
            if (pos != -1)
            {
                imageTitle = imageTitle.substring(0, pos);
            }
            contentType.setVisibility(View.VISIBLE);
            contentType.setText(imageTitle);
            if (smallPhotoURI.charAt(0) == '$')
            {
                // A '$' prefix marks a direct thumbnail URL that is loaded at a fixed size
                smallPhotoURL = smallPhotoURI.substring(1);
                // Used as both width and height in the display call; the other paths leave w at 0.
                w = 78;
            }
            else
            {
                // A colon marks an absolute URL, otherwise the path belongs to the files service
                if (smallPhotoURI.indexOf(':') != -1)
                {
                    smallPhotoURL = ServerConfig.getCurrentInstance().toAbsoluteUrl(smallPhotoURI);
                }
                else
                {
                    // Example: 'abc/thumb' has no colon, so it is built as a URL of the files
                    // service.
                    smallPhotoURL = ServerConfig.getCurrentInstance().buildServiceUrl(
                            smallPhotoURI, "files");
                }
            }
        }
        else
        {
            contentType.setVisibility(View.GONE);
        }
        // Called even when smallPhotoURL is still null, with a size of 0 unless the '$' path set
        // one.
        BitmapCache2.display(contentIcon.getContext(), smallPhotoURL, contentIcon, null, w, w);

        // When truncated, the counts container keeps whatever visibility it already had.
        if (!truncated)
        {
            // Set likes and comments count
            int numLikes = update.getLikesAsInt();
            int numComments = update.getCommentsAsInt();
            View comments = findViewById(R.id.itemCommentContainer);
            // When both counts are zero the labels are left untouched and only the container is
            // hidden.
            if (numLikes > 0 || numComments > 0) {
                visibility = View.VISIBLE;
                setCountLabel(comments, numLikes, R.id.itemLikeIcon, R.id.itemLikeText, R.plurals.likes);
                setCountLabel(comments, numComments, R.id.itemCommentIcon, R.id.itemCommentText, R.plurals.comments);
            }
            comments.setVisibility(visibility);
        }
    }

    /**
     * Shows the icon and label only for a positive count; pluralId 0 falls back to the plain
     * number. Example: count 3 with R.plurals.likes uses the quantity string for 3, with 3 as its
     * format argument.
     */
    private void setCountLabel(View comments, int count, int iconId, int labelId, int pluralId)
    {
        boolean set = count > 0;

        TextView label = (TextView) comments.findViewById(labelId);
        if (set)
        {
            String format;
            if (pluralId != 0)
            {
                format = getResources().getQuantityString(pluralId, count, count);
            }
            else
            {
                format = String.format("%d", count);
            }
            label.setText(format);
        }

        // A zero or negative count hides both views but leaves the earlier label text in place.
        comments.findViewById(iconId).setVisibility(set ? View.VISIBLE : View.GONE);
        label.setVisibility(set ? View.VISIBLE : View.GONE);
    }
}
