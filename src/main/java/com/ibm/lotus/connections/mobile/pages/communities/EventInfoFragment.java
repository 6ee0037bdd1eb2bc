/*
 * Shows the detail section of one community event. A table holds rows for the description, the
 * attendees and, for attended events, the alarm; below it are attend and follow toggle buttons.
 * Each time the loaded entry changes, onEntryChanged clears and rebuilds the table and
 * reconfigures both toggles from the entry's state. Row clicks open the description or attendee
 * activity or an alarm dialog, and toggle clicks start EditService transactions on the event URI.
 * configureToggle disables a toggle while the entry's transaction state holds that toggle's bit.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.events.AlarmUtils;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.adapter.RecurrenceTypeConverter;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.communities.actions.EventAttendTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.EventFollowTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.EventUnattendTask;
import com.ibm.lotus.connections.mobile.pages.communities.actions.UnfollowEdit;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Calendar;
import java.util.Date;

public class EventInfoFragment extends EntryPageFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 0000-A00, Copyright Example Company 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";
	
	/**
	 * Sets the community id as containerId and the event id as entryId before saveArguments; every
	 * URI in this class is built from this pair.
	 */
	public static EventInfoFragment newInstance(String communityUuid, String eventId) {
		EventInfoFragment fragment = new EventInfoFragment();
		fragment.containerId = communityUuid;
		fragment.entryId = eventId;
		fragment.saveArguments();
		return fragment;
	}

	@Override
	public int getContainerId() {
		return R.id.community_event_details_info_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject model) {
		TableLayout table = (TableLayout) contentView.findViewById(R.id.meta_data_table);
		// Clearing first keeps repeated entry changes from stacking duplicate rows. Rows are then
		// added in a fixed order, so the alarm row, when present, is last.
		table.removeAllViews();

		TableViews.addTableRow(table, buildDescriptionRow());
		TableViews.addTableRow(table, buildAttendeesRow());
		
		Event e = (Event) model;
		addAlarmRow(e);
		// The toggles read the base class's entry field, not the model parameter.
		setupAttendButton();
		setupFollowButton();
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.community_events_detailed_view, null);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Event();
	}

	@Override
	public Uri getPageUri() {
		return CommunitiesProvider.getEventUri(containerId, entryId);
	}

	private View buildDescriptionRow() {
		ViewGroup row = TableViews.createTableRow(getActivity());
		// The row carries only a label; the description itself is shown by
		// EventDescriptionActivity.
		row.addView(TableViews.createFieldView(getActivity(), getResources().getString(R.string.description)));

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URI is rebuilt on each click from the current ids.
				Uri uri = CommunitiesProvider.getEventUri(containerId, entryId);
				Intent intent = new Intent(getActivity(), EventDescriptionActivity.class);
				intent.setData(uri);
				getActivity().startActivity(intent);
			}
		});

		return row;
	}
	
	private View buildAttendeesRow() {
		ViewGroup row = TableViews.createTableRow(getActivity());
		row.addView(TableViews.createFieldView(getActivity(), getResources().getString(R.string.attendees)));
		
		row.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Attendees have their own URI under the same community and event ids, and it is
			// opened in EventAttendeesActivity.
			Uri uri = CommunitiesProvider.getEventAttendeeUri(containerId, entryId);
			Intent intent = new Intent(getActivity(), EventAttendeesActivity.class);
			intent.setData(uri);
			getActivity().startActivity(intent);
		    }
		});
		
		return row;
	}
	
	private void addAlarmRow(final Event e) {
	    // The alarm row appears only when RecurrenceTypeConverter counts the attending value as an
	    // instance or series; otherwise no row is added.
	    if (RecurrenceTypeConverter.isInstanceOrSeries(e.getAttendingAsInteger())) {
		String txt = null;
		Date date = null;
		// All-day events show a time of day, and other events show an alarm period label.
		if (e.getAllDayAsInteger() == 1) {
		    date = e.getAppAlarmAllDayTimeAsDate();
		    // With no stored all-day time, the server config's default time is used; if there is
		    // neither, the text reads as no alarm.
		    if (date == null) {
			ServerConfig sc = ServerConfig.getCurrentInstance();
			Calendar cal = sc.getAllDayAlarmTime();
			if (cal == null) {
			    txt = getActivity().getString(R.string.alarm_none);
			} else {
			    // use the default all-day alarm time on the event's day
			    Calendar eventcal = Calendar.getInstance();
			    // Only the hour and minute come from the default, while the date, seconds and
			    // milliseconds stay those of the event start. A default of 7:30 on an event
			    // starting at 00:00 on a given day gives 7:30 that day.
			    eventcal.setTime(e.getStartDateAsDate());
			    eventcal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
			    eventcal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
			    date = eventcal.getTime();
			}
		    }

		    // txt is still null only when a stored or default date exists, so date is non-null on
		    // this path.
		    if (txt == null) {
			txt = DateUtils.formatDateTime(getActivity(), date.getTime(), DateUtils.FORMAT_SHOW_TIME);
		    }
		} else {
		    Integer period = e.getAppAlarmPeriodAsInteger();
		    // A missing or zero period counts as unset and is replaced by the server's default
		    // alarm time before it becomes a label.
		    if (period == null || period == 0) {
		        period = ServerConfig.getCurrentInstance().getEventAlarmDefaultTime();
		    }
		    txt = AlarmUtils.getAlarmLabel(period, getActivity()).toString();
		}

		String label = getResources().getString(R.string.alarm);
		View row = TableViews.createTwoLabelRow(getActivity(), label, txt);

		// The click uses the Event captured here. All-day events open EventAlarmDialog and other
		// events EventAlarmDialogFragment, both under the same tag.
		row.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        (e.getAllDayAsInteger() == 1 ? EventAlarmDialog.newInstance(e) : EventAlarmDialogFragment.newInstance(e))
		                .show(getFragmentManager(), "eventAlarmDialog");
		    }
		});

		// The table is looked up again because this method receives only the event.
		TableLayout table = (TableLayout) contentView.findViewById(R.id.meta_data_table);
		TableViews.addTableRow(table, row);
	    }
	}
	
	private void setupAttendButton() {
		// The button is checked when the attending value is an instance or series, and it locks
		// while bit 2 is set in the transaction state.
		configureToggle(R.id.attendButton, RecurrenceTypeConverter.isInstanceOrSeries(((Event) entry).getAttendingAsInteger()),
                2, R.string.attending, R.string.attend, new OnClickListener() {
                    public void onClick(View v) {
                        Class action = null;
                        // By the time this listener runs, the ToggleButton has already flipped its
                        // checked state.
                        ToggleButton attendButton = (ToggleButton) v;

                        // Is this a repeating event?
                        if (((Event) entry).getRepeatsAsBoolean()) {
                            // Repeating events ask whether to act on one instance or the whole
                            // series, instead of using the button state.
                            CharSequence seq[];

                            // based on attend state determine which dialog
                            // choices to show. If already attend, we have
                            // not_attend one/series, otherwise we have attend one/series
                            if (RecurrenceTypeConverter.isInstanceOrSeries(((Event) entry).getAttendingAsInteger())) {
                                seq = new CharSequence[] { getString(R.string.not_attend_one_instance),
                                        getString(R.string.not_attend_all_instances) };
                            } else {
                                seq = new CharSequence[] { getString(R.string.attend_one_instance),
                                        getString(R.string.attend_all_instances) };
                            }

                            // show the dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.event_repeats);

                            // The chosen index becomes the stored attending value: item 0 stores 1
                            // and item 1 stores 2. That value travels with the entry into the
                            // transaction.
                            builder.setItems(seq, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // 0 - single instance, 1 - series (all
                                    // instances)
                                    Class action;

                                    // The action is chosen from the attending value before that
                                    // value is overwritten below; reversing the order would read
                                    // the value just written instead of the event's current state.
                                    if (RecurrenceTypeConverter.isInstanceOrSeries(((Event) entry).getAttendingAsInteger()))
                                        action = EventUnattendTask.class;
                                    else
                                        action = EventAttendTask.class;

                                    ((Event) entry).setAttendingAsInteger(item + 1);
                                    // start transaction using the selection
                                    // as the "attending" value
                                    EditService.startTransactionService(getActivity(), action, getPageUri().toString(), entry);
                                }
                            });

                            // Cancelling the choice list flips the button back, undoing the toggle
                            // the click already made. Picking an item leaves the button flipped.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // onCancel toggles the attendButton
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ToggleButton attendButton = (ToggleButton) contentView.findViewById(R.id.attendButton);
                                    attendButton.toggle();
                                }
                            });
                            // No transaction starts until an item is picked.
                            builder.show();
                        } else {
                            // if not a repeating event, use the state setting to
                            // determine which action to run. Button state IS
                            // checked after the user clicks no need to pass a
                            // value as the "attending" value
                            if (attendButton.isChecked())
                                action = EventAttendTask.class;
                            else
                                action = EventUnattendTask.class;
                            // start the transaction
                            EditService.startTransactionService(getActivity(), action, getPageUri().toString(), entry);
                        }
                    }
                });
	}
	
	private void setupFollowButton() {
		// Following is read the same way as attending, and this button locks while bit 1 is set in
		// the transaction state.
		configureToggle(R.id.followingButton, RecurrenceTypeConverter.isInstanceOrSeries(((Event) entry).getFollowingAsInteger()),
                1, R.string.stop_following, R.string.follow, new OnClickListener() {
                    public void onClick(View v) {
                        Class action = null;
                        // Both branches write 1 to the following value before the transaction,
                        // whichever action runs.
                        ToggleButton followingButton = (ToggleButton) v;

                        // If button is checked, we are following, use EventFollowTask, otherwise use UnfollowEdit
                        if (followingButton.isChecked()) {
                            // following events doesn't support 1 instance or series, always series
                            action = EventFollowTask.class;
                        } else {
                            // unfollow assumes following series, use UnfollowEdit
                            action = UnfollowEdit.class;
                        }
                        // assume following item is set as "series"
                        ((Event) entry).setFollowingAsInteger(1);
                        // follow or unfollow
                        EditService.startTransactionService(getActivity(), action, getPageUri().toString(), entry);
                    }
                });
	}

	/**
	 * attendState is the checked state for whichever toggle is being configured, and
	 * transactionState is the bit tested in the entry's transaction state; the follow toggle also
	 * passes its state under this parameter name.
	 */
	private void configureToggle(int resourceId, boolean attendState, int transactionState, int textOn, int textOff, OnClickListener onClickListener) {
		ToggleButton button = (ToggleButton) contentView.findViewById(resourceId);

		// default button state is enabled, and default "clicked" state
		button.setEnabled(true);
		button.setChecked(attendState);

		// enables/disables buttons
		// while transaction is in flight
		if (TransactionStateBits.hasState(((Event) entry).getTransactionStateAsLong(), transactionState)) {
			// While that bit is set, the button is disabled and both labels read pending, so
			// either checked state shows pending.
			button.setEnabled(false);
			button.setTextOff(getString(R.string.pending));
			button.setTextOn(getString(R.string.pending));
		} else {
			// on off text is swapped so initially button text is correct
			if (attendState) {
				// Only the label for the current state is real, and the opposite label is pending.
				// An attending button shows the attending text; once a click unchecks it, the
				// pending text appears at once and stays until the entry reloads.
				button.setTextOff(getString(R.string.pending));
				button.setTextOn(getString(textOn));
			} else {
				button.setTextOn(getString(R.string.pending));
				button.setTextOff(getString(textOff));
			}
		}
		
		// Setting the on and off labels does not redraw the current text, so the visible text is
		// set here from the state.
		button.setText(attendState ? button.getTextOn() : button.getTextOff());
		// A new listener replaces the previous one on each rebuild.
		button.setOnClickListener(onClickListener);
	}
}
