/*
 * Shows a community event's detail page: a two-tab list header whose second tab (the default)
 * holds event info and whose first tab holds the comment list plus an input box. If the intent
 * already carries an entry id, the fragment is built at once. Otherwise an AsyncTask first loads
 * the event from the container id and the "eventUuid" extra, writes the event's instance UUID into
 * the intent, stores its title in the static eventTitle, and only then builds the fragment. If
 * that load fails, the community's Events page opens instead and this activity finishes. onPause
 * cancels a running load and onResume starts it again. Comments are added and deleted by sending
 * EditService intents for EventCommentAddTask and EventCommentDeleteTask.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.communities.model.EventComment;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.actions.EventCommentAddTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.EventCommentDeleteTask;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CommentInputView;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.model.StorableModelObject;

public class EventDetailActivity extends BaseCommunityActivity {
/**
 * Static, so it is shared across instances. It is written only by showEvent after a background
 * load, and is null when the event has no title.
 */
protected static String eventTitle;

    public static class EventDetailFragment extends BaseListFragment {
        private HtmlTextFormatter textFormatter;
        /**
         * Holds the id of the tab to check when the view is built. It is replaced by the
         * "selectedTab" value when state is restored.
         */
        private int selectedTabId = R.id.tabTwo; // by default we display the event info
        /**
         * Visible only while the comments tab is shown; showComments toggles it.
         */
        private ViewGroup commentInput;

        public EventDetailFragment() {
            textFormatter = HtmlTextFormatter.getInstance();
        }

        /**
         * The extras become the fragment arguments, and getPageUri and the notification check read
         * the entry and container ids from them.
         */
        public static EventDetailFragment newInstance(Bundle extras) {
            EventDetailFragment fragment = new EventDetailFragment();
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        protected boolean shouldShowOptionsMenu() {
            return true;
        }
        
        @Override
        public int getContainerId() {
            return R.id.community_event_comments_container;
        }

        @Override
        protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parentGroup, Bundle savedInstanceState) {
            // The saved tab has to be restored before buildFavoriteItem reads selectedTabId below.
            if (savedInstanceState != null) {
                selectedTabId = savedInstanceState.getInt("selectedTab");
            }
            ViewGroup savedView = super.createContentView(inflater, parentGroup, savedInstanceState);

            // createCommentInput has to run before buildFavoriteItem, because showComments, which
            // buildFavoriteItem may call, sets commentInput's visibility. Both run after the super
            // call so that contentView and listView already exist.
            createCommentInput();
            buildFavoriteItem();
            registerContextMenu(listView);

            // Clear the event alarm once accessing the event detail page.
            if (this.getArguments().getBoolean("fromNotification", false)) {
                String instanceUuid = this.getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
                String communityUuid = this.getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
                // The alarm key order is community id first, then event instance id.
                String[] attrs = new String[] { communityUuid, instanceUuid };
                
                AlarmUtils.clearAlarmNotified(attrs);
            }
            return savedView;
        }

        @Override
        public void bindItem(StorableModelObject view, View row) {
            EventComment comment = (EventComment) view;
            ((TextView) row.findViewById(R.id.itemTitle)).setText(comment.getAuthor().getName());
            TextView contentTextView = (TextView) row.findViewById(R.id.itemContent);
            this.textFormatter.setFormattedText(contentTextView, comment.getContent().getTextAsString(), null, true, true);
            // Prevents the content text view from taking focus away from the list row.
            contentTextView.setFocusable(false);

            // Any transaction state bit set means an add or delete of this comment is still
            // pending. In that case the row shows the progress indicator and the "pending" label
            // instead of a relative date.
            boolean inProgress = (TransactionStateBits.hasAnyStateSet(comment.getTransactionStateAsLong()));
            row.findViewById(R.id.itemEditProgressIndicator).setVisibility(inProgress ? View.VISIBLE : View.GONE);

            CharSequence timeString = inProgress ? getString(R.string.pending) : TextFormatUtils.formatRelativeDate(getActivity(), comment.getUpdatedAsDate().getTime());
            ((TextView) row.findViewById(R.id.itemTime)).setText(timeString);

            ImageView icon = (ImageView) row.findViewById(R.id.itemIcon);
            ProfileHelper.loadProfilePhoto(icon, comment.getAuthor().getUserId());
        }

        @Override
        public void onItemClick(ExtendedListView listView, View convertView, int position, long id) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            // The list is backed by a cursor, so the item at the pressed position is a Cursor row.
            // The position comes from the adapter context menu info.
            Cursor cur = (Cursor) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            if (cur != null) {
                final EventComment comment = new EventComment();
                // The cursor row is copied into a new model, which the menu listeners capture as a
                // final variable.
                comment.read(cur);

                String curUserName = AccountManager2.getActivePerson().getUserId();
                String authorName = comment.getAuthor().getUserId();

                // Despite the variable names, these are user ids. The delete item is added only
                // when the pressed comment belongs to the active user.
                if (curUserName.equals(authorName)) {
                    menu.add(R.string.files_delete_comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            deleteComment(comment);
                            return true;
                        }
                    });
                }
                
                // No reason to view a profile if Profiles is not enabled
                if (ServerConfig.getCurrentInstance().hasService("profiles")) {
                    // The menu item's title is the author's name, and choosing it opens that
                    // author's profile.
                    menu.add(comment.getAuthor().getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            ProfileHelper.openProfile(EventDetailFragment.this.getActivity(), comment.getAuthor().getUserId());
                            return true;
                        }
                    });
                }
            }
        }

        protected void deleteComment(EventComment comment) {
            // The comment's own URI is built from its event id and comment id. No data is sent,
            // and EditService runs EventCommentDeleteTask in a service.
            String uri = CommunitiesProvider.getEventCommentUri(comment.getEventId(), comment.getId()).toString();
            Intent intent = EditService.createIntent(getActivity(), EventCommentDeleteTask.class, uri, null);
            getActivity().startService(intent);
        }

        @Override
        protected StorableModelObject createModel() {
            return new EventComment();
        }

        @Override
        protected int getTitleResId() {
            return R.string.event_details;
        }

        @Override
        public Uri getPageUri() {
            Bundle arguments = getArguments();
            // When the activity loaded the event first, this entry id is the instance UUID that
            // showEvent put into the intent before the fragment was created.
            return CommunitiesProvider.getEventCommentsUri(arguments.getString("com.ibm.lotus.connections.mobile.entryIdExtra"));
        }

        @Override
        protected void setupView(LayoutInflater inflater, ViewGroup parentGroup, Bundle state) {
            // The two-tab header is added to the list, and its tabGroup, tabOne, tabTwo,
            // headerContainer and contentContainer are later found through listView.findViewById.
            listView.addHeaderView(inflater.inflate(R.layout.two_tab_header, null));

            // The child fragments are added only on a fresh start. On restore, the child fragment
            // manager brings the existing ones back, and adding them again would duplicate them.
            if (state == null) {
                getChildFragmentManager().beginTransaction().add(R.id.headerContainer, EventHeaderFragment.newInstance(containerId, getEntryId())).commit();
                getChildFragmentManager().beginTransaction().add(R.id.contentContainer, EventInfoFragment.newInstance(containerId, getEntryId())).commit();
            }

            bindTabListeners();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            RadioGroup group = (RadioGroup) listView.findViewById(R.id.tabGroup);
            // The checked tab id is saved so that createContentView can restore it after
            // recreation.
            outState.putInt("selectedTab", group.getCheckedRadioButtonId());
        }

        private void buildFavoriteItem() {
            RadioButton button = (RadioButton) listView.findViewById(selectedTabId);
            button.setChecked(true);
            // Only the info case calls showComments directly here. Showing the comments for tabOne
            // is left to tabOne's checked-change listener.
            if (selectedTabId != R.id.tabOne) {
                showComments(false);
            }
        }

        private void bindTabListeners() {
            // The listener is attached only to tabOne. Because both buttons sit in tabGroup,
            // checking tabTwo unchecks tabOne, and the listener then fires with false and hides
            // the comments.
            CompoundButton.OnCheckedChangeListener tabChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showComments(isChecked);
                }
            };

            RadioButton button = (RadioButton) listView.findViewById(R.id.tabOne);
            button.setText(R.string.comments);
            // tabOne is unchecked before its listener is attached, so this call does not trigger
            // showComments.
            button.setChecked(false);
            button.setOnCheckedChangeListener(tabChangeListener);
            
            button = (RadioButton) listView.findViewById(R.id.tabTwo);
            button.setChecked(true);
        }

        private void createCommentInput() {
            commentInput = new CommentInputView(getActivity(), true) {
                @Override
                public void onSend(CharSequence message) {
                    // Each send builds a new comment holding the current event id and community
                    // id, with the typed message as its text.
                    EventComment data = new EventComment();
                    data.setEventId(entryId);
                    data.setCommunityUuid(containerId);
                    EditService.fillEntryText(data, null, message.toString());

                    // The transaction URI is derived from the page URI, which is the event's
                    // comments URI. The add task runs in EditService.
                    String uri = EditService.newTransactionUri(getPageUri());
                    Intent intent = EditService.createIntent(getActivity(), EventCommentAddTask.class, uri, data);
                    getActivity().startService(intent);
                }
            };
            contentView.addView(commentInput);
        }
        
        /**
         * Records a metrics entry for the viewed event in the background.
         */ 
        @Override
        protected boolean shouldSendMetrics() {
        	// The value returned by super is discarded, so this method always reports true.
        	super.shouldSendMetrics();
        	TaskExecutor.execute(new Runnable() {
         	   @Override
         	   public void run() {
        
		    	// The event is loaded on a background thread through TaskExecutor. If it cannot be
		    	// loaded, nothing is tracked.
		    	final Event model = CommunityIntentResolver.loadEvent(getContext(), containerId, entryId);
		    	if (model == null) {
		    		return;
		    	}
		    	// A missing title is tracked as an empty string.
		    	EventTracker.trackSearchEvent(EventDetailFragment.this.getContext(), "CALENDAR", "ENTRY", entryId, model.getTitle() == null ? "" : model.getTitle().getText(), model.getAlternate(), null, 
						containerId, null, null, model.getCommunityUuid());
         	   }
            });
		   	return true;
        }
        
        /**
         * Show or hide the comments
         *
         * @param shouldShowComments
         *            true for comments
         */
        private void showComments(boolean shouldShowComments) {
            View info = listView.findViewById(R.id.contentContainer);
            // The comment list is shown or hidden by swapping the adapter rather than the rows.
            // The info container and the comment input are always set to opposite visibility.
            listView.setHeaderEnabled(shouldShowComments);
            listView.setFooterEnabled(shouldShowComments);

            if (shouldShowComments) {
                listView.setAdapter(adapter);
                info.setVisibility(View.GONE);
                commentInput.setVisibility(View.VISIBLE);
            } else {
                listView.setAdapter(null);
                info.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-null only while the initial event load is running, or after onPause cancelled it.
     * showEvent clears it once the load completes.
     */
    private AsyncTask<Object, Integer, Event> loadTask;

    @Override
    protected Fragment createFragment() {
        return EventDetailFragment.newInstance(getIntent().getExtras());
    }

    @Override
    protected void setupFragmentContainer(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // Without an entry id, the event must be loaded before the fragment can be created.
        if (!intent.hasExtra("com.ibm.lotus.connections.mobile.entryIdExtra")) {
            final String containerId = intent.getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
            final String eventUuid = intent.getStringExtra("eventUuid");
            // An empty FrameLayout serves as the content while the event loads.
            setContentView(new FrameLayout(this));

            loadTask = new AsyncTask<Object, Integer, Event>() {

                @Override
                protected Event doInBackground(Object... params) {
                    return loadEvent(params);
                }

                @Override
                protected void onPostExecute(Event result) {
                    showEvent(result);
                }

                @Override
                protected void onPreExecute() {
                    showProgress(true);
                    super.onPreExecute();
                }

				protected Event loadEvent(Object... params) {
                    // The params are ignored; the containerId and eventUuid captured from the
                    // intent are used instead.
                    return CommunityIntentResolver.loadEvent(EventDetailActivity.this, containerId, eventUuid);
                }

                protected void showEvent(Event event) {
                    // The field is cleared first, so a later onPause will not cancel a finished
                    // task and onResume will not restart it.
                    loadTask = null;
                    showProgress(false);
                    if (event == null) {
                        // the event could not be loaded - fall back to the events list of the community
                        Intent dashboardIntent = new Intent(EventDetailActivity.this, Events.class);
                        // The community id is passed to the Events page under the entry-id key.
                        dashboardIntent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", containerId);
                        EventDetailActivity.this.startActivity(dashboardIntent);
                        EventDetailActivity.this.finish();
                    } else {
                        // Once the entry id is in the intent, createFragment, which reads the
                        // intent's extras, gives the fragment its id. Any later
                        // setupFragmentContainer call then takes the direct branch.
                        getIntent().putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", event.getInstanceUuid());
                        eventTitle = event.getTitle() == null ? null : event.getTitle().getText();
                        // savedInstanceState is passed as null, since the fragment is built fresh
                        // after the load.
                        EventDetailActivity.super.setupFragmentContainer(null);
                    }
                }
            };

            loadTask.execute(intent);

        } else {
            // just delegate to super.
            super.setupFragmentContainer(savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not call onPostExecute, so a paused activity neither opens
        // the fallback page nor builds the fragment. onResume starts the load again.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load is restarted only if it was cancelled; a load that finished has already set
        // loadTask to null.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = null;
            // The intent still has no entry id, so this call takes the load branch again and
            // creates a new task.
            setupFragmentContainer(null);
        }
    }

}
