package com.ibm.lotus.actioncenter.utilities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.ActionDrawerFragment;
import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.ActionItem;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.viewholders.ImportantViewHolder;
import com.pelrara.android.common.ui.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers to bind ITMEntry to a view
 */
public class EntryActions extends CommonUtilities {

    /**
     * Utility method to bind an ITMEntry to an inflated {@link ViewGroup}
     *
     * @param fragmentManager The FragmentManager to be used if the View was clicked
     * @param host            The {@link ActionCenterHost} implementation for handling internal actions, or null to always launch externally.
     * @param item            The {@link ITMEntry} to be bound to the view
     * @param baseView        The empty view with ActionItem layout, where the entry info will be bound
     */
    public static void bindEntry(FragmentManager fragmentManager, ActionCenterHost host, ITMEntry item, final ViewGroup baseView) {
        // A null entry leaves the base view and its visibility untouched.
        if (item == null) return;

        // Make sure the base view is visible
        baseView.setVisibility(View.VISIBLE);

        // Bind the text data
        bindTitle(item, baseView);

        // Bind the profile image, and add the click listener
        bindIcon(fragmentManager, host, item, baseView);
    }

    /**
     * Binds the profile view as a circular image view, and adds a click listener to bring up the ActionDrawer
     *
     * @param fragmentManager The FragmentManager to be used if the View was clicked
     * @param entry           The {@link ITMEntry} to be bound to the view
     * @param parentView      The empty view with Profile layout, where the entry info will be bound
     */
    private static void bindIcon(final FragmentManager fragmentManager, final ActionCenterHost host, final ITMEntry entry, final ViewGroup parentView) {
        CircularImageView iconView = (CircularImageView) parentView.findViewById(R.id.itemIcon);

        // Every type other than "community", including "people", gets the profiles icon.
        iconView.setImageResource(entry.getType().equals("community") ? R.drawable.apps_communities_dark : R.drawable.apps_profiles_dark );

        // Each bind replaces the previous listener, so a reused view opens the drawer for the
        // entry bound last.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDrawerFragment drawer = ActionDrawerFragment.newInstance(entry, host);

                drawer.show(fragmentManager, ActionDrawerFragment.class.getName());

            }

        });
        // The type icon is set first, so a reused view keeps no earlier entry's image when the
        // host is null or the entry has no image.
        if (host != null && entry.getImage() != null) {
            // let the host bind the item
            host.bindItemIcon(entry, iconView);
        }
    }

    /**
     * If there are entries in personList, bind them into left and right columns of the important contacts part of actioncenter layout
     *
     * @param holder          The {@link ImportantViewHolder} to be hidden/shown
     * @param fragmentManager The FragmentManager to be used if the View was clicked
     * @param host            The {@link ActionCenterHost} implementation for handling internal actions, or null to always launch externally.
     * @param personList      The list of {@link ITMEntry} entries that will be bound to the important views.
     */
    public static void bindEntryList(ImportantViewHolder holder, FragmentManager fragmentManager, ActionCenterHost host, List<ITMEntry> personList) {
        final ViewGroup.LayoutParams layoutParams = holder.getRootView().getLayoutParams();
        layoutParams.height = (personList == null || personList.size() == 0) ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;

        holder.getRootView().setLayoutParams(layoutParams);
        // The early return depends on the height having been set to exactly 0 for a null or empty
        // list; it also keeps the loop below from calling size() on a null list.
        if(layoutParams.height == 0){
            return;
        }
        final ViewGroup leftContainer = holder.getLeftContainer();
        final ViewGroup rightContainer = holder.getRightContainer();

        // Twice the per-row count gives the total slots; e.g. 3 per row gives 6, with slots 0 to 2
        // in the left container and 3 to 5 in the right. Entries past the last slot are not shown.
        int numberOfImportantContactsPerRow = leftContainer.getContext().getResources().getInteger(R.integer.numberOfImportantContactsPerRow);
        int importantViewCount = numberOfImportantContactsPerRow * 2;

        // bind the views, hiding the unused slots
        for (int i = 0; i < importantViewCount; i++) {
            ViewGroup rootContainer = i < numberOfImportantContactsPerRow ?
                    leftContainer : rightContainer;

            // Contact views sit at even child indices only, so the children between them are
            // skipped; e.g. with 3 per row, i = 4 maps to child (4 % 3) * 2 = 4 of the right
            // container.
            ViewGroup importantContactView = (ViewGroup) rootContainer.getChildAt((i % numberOfImportantContactsPerRow) * 2);

            if (i < personList.size()) {
                bindEntry(fragmentManager, host, personList.get(i), importantContactView);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining
                // contacts keep their column positions.
                importantContactView.setVisibility(View.INVISIBLE);
            }
        }

        final ImageView expandButton = holder.getIconView();

        // Hide right view and expand button if there is not enough data
        rightContainer.setVisibility(personList.size() > numberOfImportantContactsPerRow && expandButton.isSelected()
                ? View.VISIBLE : View.GONE);

        // The expand button only appears when the entries do not fit in one row.
        expandButton.setVisibility(personList.size() <= numberOfImportantContactsPerRow
                ? View.GONE : View.VISIBLE);

        if (expandButton.getVisibility() == View.VISIBLE) {
            // No listener is attached while the button is hidden.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selected means the right container is currently expanded; passing it as the
                    // hide flag collapses an expanded row and expands a collapsed one, and the
                    // arrow then points down when collapsed and up when expanded.
                    boolean selected = expandButton.isSelected();
                    EntryActions.animateHeight(rightContainer, selected);

                    expandButton.setSelected(!selected);
                    expandButton.setImageResource(selected
                            ? R.drawable.ic_keyboard_arrow_down_black_24dp
                            : R.drawable.ic_keyboard_arrow_up_black_24dp);
                }
            });
        }
    }

    /**
     * Copies title from {@link ITMEntry} to the baseView
     *
     * @param entry The {@link ITMEntry} to get the title from
     * @param group The view containing the title view, where the title will be bound
     */
    private static void bindTitle(ITMEntry entry, ViewGroup group) {
        ((TextView) group.findViewById(R.id.itemTitle)).setText(entry.getName());
    }

    /**
     * Gets a list of {@link ActionItem} that are valid for the specific ITMEntry
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the list of actions is valid for
     * @param host    The {@link ActionCenterHost} that will decide which features are handled internally.
     */
    public static List<ActionItem> getActions(Context context, ITMEntry entry, ActionCenterHost host) {
        // get drawer options based on our specific type
        if ("people".equals(entry.getType())) {
            // Type strings are case sensitive; any type other than "people" or "community" yields
            // null, which callers must handle.
            return getPersonActions(context, entry, host);
        } else if ("community".equals(entry.getType())) {
            return getCommunityActions(context, entry, host);
        } else {
            return null;
        }
    }

    /**
     * Gets a list of {@link ActionItem} that are valid for the specific ITMEntry -- assumes we are of type people
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the list of actions is valid for
     * @param host    The {@link ActionCenterHost} that will decide which features are handled internally.
     */
    private static List<ActionItem> getPersonActions(Context context, ITMEntry entry, ActionCenterHost host) {
        // Argument order is the drawer order; filterActions drops any action whose listener is
        // null because the entry lacks the data it needs.
        return filterActions(
                new ActionItem(R.drawable.ic_chat,
                        R.string.chat,
                        EntryActions.createChatListener(context, entry, host)),

                new ActionItem(R.drawable.ic_join_call_gray,
                        R.string.call,
                        EntryActions.createPhoneClickListener(context, entry.getMetadata().getTel())),

                new ActionItem(R.drawable.ic_mail,
                        R.string.email,
                        EntryActions.createEmailListener(context, entry, host)),

                new ActionItem(R.drawable.ic_info,
                        R.string.info,
                        EntryActions.createProfileListener(context, entry, host))
        );
    }

    /**
     * Gets a list of {@link ActionItem} that are valid for the specific ITMEntry -- assumes we are of type community
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the list of actions is valid for
     * @param host    The {@link ActionCenterHost} that will decide which features are handled internally.
     */
    private static List<ActionItem> getCommunityActions(Context context, ITMEntry entry, ActionCenterHost host) {

        return filterActions(
                new ActionItem(R.drawable.ic_community,
                        R.string.open_community,
                        createCommunityListener(context, entry, host)),

                new ActionItem(R.drawable.ic_compose,
                        R.string.create_status_update,
                        createStatusListener(context, entry, host)),

                new ActionItem(R.drawable.ic_add_file,
                        R.string.add_file,
                        createAddFileListener(context, entry, host))
        );
    }


    /**
     * Keeps argument order and returns an empty list, never null, when no item has a listener.
     */
    private static List<ActionItem> filterActions(ActionItem... items) {
        List<ActionItem> filteredItems = new ArrayList<>();

        for (ActionItem item : items) {
            if (item.getClickListener() != null) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    /**
     * Utility method to animate expanding/hiding arbitrary views
     *
     * @param viewToAnimate    View you want to animate from 0 to its measured height (if hide is set to false or vice versa)
     * @param hide             Boolean argument to be checked if you are hiding or showing a view
     */
    public static void animateHeight(final View viewToAnimate, boolean hide) {
        // When showing, the view is made visible at height 1 before measuring, so it is laid out
        // while the animation grows it.
        if (!hide) {
            viewToAnimate.getLayoutParams().height = 1;
            viewToAnimate.setVisibility(View.VISIBLE);
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) viewToAnimate.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        viewToAnimate.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Start height: the measured height when hiding, 0 when showing.
        int viewHeight = hide
                ? viewToAnimate.getMeasuredHeight()
                : 0;

        int viewWidth = !hide ? viewToAnimate.getMeasuredHeight()
                : 0;

        // Runs from the start height to the end height; e.g. hiding a 300 px view animates 300
        // down to 0. Hiding leaves the view VISIBLE with height 0.
        ValueAnimator animator = ValueAnimator.ofInt(viewHeight, viewWidth);


        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the height and requests layout so the parent reflows around
                // the changing size.
                viewToAnimate.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                viewToAnimate.requestLayout();
            }
        });

        animator.start();
    }

    /**
     * Create a {@link View.OnClickListener} to bring up the chat options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the chat would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createChatListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // Chat is offered only when the entry has an email address.
        if (TextUtils.isEmpty(entry.getMetadata().getEmail())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the first chance to handle chat under the key "chat"; otherwise
                // the external app is used.
                if (handledInternally(context, entry, host, "chat")) {
                    return;
                }

                launchOrPrompt(v.getContext(), "com.ibm.watson.workspace", com.pelrara.android.common.integration.WatsonWorkIntents.buildWatsonWorkIntent(entry.getMetadata().getEmail(), true));
            }
        };
    }


    /**
     * Create a {@link View.OnClickListener} to bring up the mail options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the email would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createEmailListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // Email is offered only when the entry has an email address.
        if (TextUtils.isEmpty(entry.getMetadata().getEmail())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handledInternally(context, entry, host, "email")) {
                    return;
                }

                // A single recipient, so composeMail uses ACTION_SEND.
                MailIntents.composeMail(view.getContext(), entry.getMetadata().getEmail());
            }
        };
    }

    /**
     * Create a {@link View.OnClickListener} to bring up the profile options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the profile would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createProfileListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // The profile action needs the ExId, which becomes the uid query parameter.
        if (TextUtils.isEmpty(entry.getMetadata().getExId())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handledInternally(context, entry, host, "people")) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, com.pelrara.android.common.integration.ScpUriBuilder.buildScpUri("profiles", new Pair<>("uid", entry.getMetadata().getExId())));
                launchOrPrompt(view.getContext(), "com.ibm.lotus.connections.mobile", intent);
            }
        };
    }

    /**
     * Create a {@link View.OnClickListener} to bring up the community options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the community would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createCommunityListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // The community action needs the ExId, which becomes the uid query parameter.
        if (TextUtils.isEmpty(entry.getMetadata().getExId())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handledInternally(context, entry, host, "community")) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, com.pelrara.android.common.integration.ScpUriBuilder.buildScpUri("communities", new Pair<>("uid", entry.getMetadata().getExId())));
                launchOrPrompt(view.getContext(), "com.ibm.lotus.connections.mobile", intent);
            }
        };
    }

    /**
     * Create a {@link View.OnClickListener} to bring up the status options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the status update  would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createStatusListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // Status update needs the ExId; its internal key is "statusUpdate".
        if (TextUtils.isEmpty(entry.getMetadata().getExId())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handledInternally(context, entry, host, "statusUpdate")) {
                    return;
                }
                // The action parameter is passed before uid.
                Intent intent = new Intent(Intent.ACTION_VIEW, com.pelrara.android.common.integration.ScpUriBuilder.buildScpUri("communities", new Pair<>("action", "PostUpdate"), new Pair<>("uid", entry.getMetadata().getExId())));
                launchOrPrompt(view.getContext(), "com.ibm.lotus.connections.mobile", intent);
            }
        };
    }

    /**
     * Create a {@link View.OnClickListener} to bring up the add file options
     *
     * @param context The {@link Context} to use for getting resource strings and launching intents.
     * @param entry   The ITMEntry that the the add file would launch for
     * @param host    The {@link ActionCenterHost} that will decide if this feature canbe handled internally.
     */
    public static View.OnClickListener createAddFileListener(final Context context, final ITMEntry entry, final ActionCenterHost host) {
        // Add file needs the ExId; its internal key is "addFile".
        if (TextUtils.isEmpty(entry.getMetadata().getExId())) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handledInternally(context, entry, host, "addFile")) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, com.pelrara.android.common.integration.ScpUriBuilder.buildScpUri("communities", new Pair<>("action", "UploadCommunityFile"), new Pair<>("uid", entry.getMetadata().getExId())));
                launchOrPrompt(v.getContext(), "com.ibm.lotus.connections.mobile", intent);
            }
        };
    }

    /**
     * With a null host this is always false, so every action launches externally. The ExId is
     * passed as the identifier even for chat and email.
     */
    private static boolean handledInternally(Context context, ITMEntry entry, ActionCenterHost host, String actionKey) {
        return host != null
                && host.isFeatureEnabled(context, entry.getMetadata().getExId(), actionKey);
    }
}
