/*
 * Binds the idea-voting header of an ideation blog post: the vote count, a pluralized label, and a
 * support button whose look and click behaviour follow the post's state. bindIdeationHeader is the
 * entry point. It picks one of three outcomes: a graduated look, a button without a listener while
 * either of two delete transaction states is set, or bindSupportButton, which shows the voted or
 * not-voted look. A click goes to openVoteEditor, which starts an EditService transaction that
 * either adds or removes the vote. The same recommend-collection check decides both the shown
 * state and the transaction chosen, which keeps them in step.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogPostRecommender;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.IdeaVoteRemove;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.IdeaVoter;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;

/**
 * This class contains {@code View} modification and binding methods 
 * for ideation blogs.
 */
public class IdeationBlogViews {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Expects postView to contain the ideation header, vote count, vote label and ideation layout
     * views.
     */
    protected static void bindIdeationHeader(final BlogPost post, View postView) {
    	View ideationHeader = postView.findViewById(R.id.ideation_header);
    	ideationHeader.setVisibility(View.VISIBLE);
    	View topLine = ideationHeader.findViewById(R.id.line);
    	topLine.setBackgroundColor(postView.getResources().getColor(R.color.gray_6));
    	View bottomLine = ideationHeader.findViewById(R.id.line_bottom);
    	bottomLine.setBackgroundColor(postView.getResources().getColor(R.color.gray_6));
    	View votesBackground = ideationHeader.findViewById(R.id.votes_background);
    	votesBackground.setBackgroundColor(postView.getResources().getColor(R.color.transparent_gray_3));   	
    	String votes = post.getRecommendations();  	
        TextView votesTextView = ((TextView)postView.findViewById(R.id.blog_votes));
        votesTextView.setText(votes);
        TextView votesLabel = ((TextView)postView.findViewById(R.id.blog_votes_label));
        // The count text is shown as stored, but the label's plural form is picked from the
        // integer count; for example, 1 selects the singular form and 3 the plural.
        String votesString = postView.getContext().getResources().getQuantityString(R.plurals.idea_votes,
        		post.getRecommendationsAsInt());
        votesLabel.setText(votesString);
        boolean hasVoted = BlogHelper.acceptsRecommendations(post.getCollection("recommend"));
        boolean isGraduated = "graduated".equals(post.getIsgraduated());
        LinearLayout ideationLayout = (LinearLayout)postView.findViewById(R.id.ideation_layout);
        // A graduated post gets the graduated look and no listener, whatever its transaction
        // state.
        if (isGraduated) {
			showGraduatedState((LinearLayout) ideationLayout.findViewById(R.id.support_button));
			ideationLayout.findViewById(R.id.support_button).setOnClickListener(null);  // Click listener should be removed if it was set
        } else {
            long transactionState = post.getTransactionStateAsLong();
            // While either of these two transaction states is set, the button keeps its current
            // look but loses its listener, so no vote transaction can be started from it.
            boolean pendingDelete = TransactionStateBits.hasState(transactionState, 3);
    		boolean deleting = TransactionStateBits.hasState(transactionState, 4);
    		if (pendingDelete || deleting) {
    			ideationLayout.findViewById(R.id.support_button).setOnClickListener(null);  // Click listener should be removed if it was set
    		} else {
    			bindSupportButton(hasVoted, ideationLayout, post);          	
    		}
        }
	}
    
    /**
     * The listener is set on every bind, replacing any earlier one on a reused view; then the look
     * matching hasVoted is applied.
     */
    protected static void bindSupportButton(boolean hasVoted, LinearLayout ideationLayout, final BlogPost post) {
    	LinearLayout supportButton = (LinearLayout)ideationLayout.findViewById(R.id.support_button);
    	supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openVoteEditor(view.getContext(), post);
			}
    	});
    	if (hasVoted) {
    		showVotedState(supportButton);
    	} else {
    		showVoteAddState(supportButton);
    	}
    }
    
    /**
     * Each of the three show methods sets the same checkmark image and label views, so whichever
     * runs last decides the button's look.
     */
    protected static void showVotedState(LinearLayout supportButton) {
    	ImageView checkmark = ((ImageView)supportButton.findViewById(R.id.ideation_blog_checkmark));
		checkmark.setImageResource(R.drawable.blog_vote_ideation);
		TextView label = ((TextView)supportButton.findViewById(R.id.ideation_blog_vote));
		label.setText(R.string.idea_voted);  
    }
    
    protected static void showVoteAddState(LinearLayout supportButton) {
    	ImageView checkmark = ((ImageView)supportButton.findViewById(R.id.ideation_blog_checkmark));
		checkmark.setImageResource(R.drawable.blog_vote_off_ideation);
		TextView label = ((TextView)supportButton.findViewById(R.id.ideation_blog_vote));
		label.setText(R.string.idea_vote_add);        	
    }
    
    protected static void showGraduatedState(LinearLayout supportButton) {
		ImageView checkmark = ((ImageView)supportButton.findViewById(R.id.ideation_blog_checkmark));
		checkmark.setImageResource(R.drawable.blog_graduated_ideation);
		TextView label = ((TextView)supportButton.findViewById(R.id.ideation_blog_vote));
		label.setText(R.string.idea_graduated_label);
    }
    
    /**
     * A post whose recommend collection passes acceptsRecommendations is treated as already voted
     * and gets the removal transaction; any other post gets IdeaVoter. The post's provider URI is
     * passed as a string to name the entry the transaction works on.
     */
    protected static void openVoteEditor(Context context, BlogPost post) {
    	Class<? extends EditTransaction> voteEditor;
    	if (BlogHelper.acceptsRecommendations(post.getCollection("recommend"))) {
    		 voteEditor = IdeaVoteRemove.class;
    	} else {
    		voteEditor = IdeaVoter.class;  
    	}
    	EditService.startTransactionService(context, voteEditor, BlogsProvider.getBlogPostUri(post).toString(), post);
    }
}
