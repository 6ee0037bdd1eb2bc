/*
 * Acts as the base for activity forms: on post it has the subclass prepare its data and build a
 * save intent, adds the tags text, starts the intent as a service and then finishes the host
 * activity. It also manages an optional due date. A button opens a date picker, the chosen day is
 * stored as 23:59:59 local time, and a clear button sets it back to none. updateDueDateViews keeps
 * the button label and the visibility of the clear button in line with dueDate, and the value
 * survives recreation as milliseconds under the key "date".
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;

import java.util.Calendar;

public abstract class ActivityFormFragment extends PostableFragment implements DatePickerDialog.OnDateSetListener {
   private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015" +
         "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
    * Null means no due date has been chosen.
    */
   protected Calendar dueDate;
   private DatePickerDialog dueDatePicker;

   @Override
   protected int getLayoutResId() {
      return R.layout.new_activity_form;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      
      // The date is restored before the buttons are bound, so that updateDueDateViews shows the
      // restored value and not the empty state.
      if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
         long dueTimeMillis = savedInstanceState.getLong("date");
         dueDate = Calendar.getInstance();
         dueDate.setTimeInMillis(dueTimeMillis);
      }
      
      initDueDateButton();
      initClearDueDateButton();
      updateDueDateViews();
      return contentView;
   }

   protected abstract Intent createSaveIntent();
   protected abstract void prepareFormData();

   private void initDueDateButton() {
      Button dueDateButton = (Button) contentView.findViewById(R.id.dueDateButton);
      if (dueDateButton != null) {
         dueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The picker always opens on today's date rather than on the chosen due date; the
               // dialog is kept so that onPause can dismiss it.
               Calendar c = Calendar.getInstance();
               int year = c.get(Calendar.YEAR);
               int month = c.get(Calendar.MONTH);
               int day = c.get(Calendar.DAY_OF_MONTH);
               dueDatePicker = new DatePickerDialog(getActivity(), ActivityFormFragment.this, year, month, day);
               dueDatePicker.show();
            }
         });
      }
   }

   private void initClearDueDateButton() {
      View clearDueDateButton = contentView.findViewById(R.id.clearDueDateButton);
      if (clearDueDateButton != null) {
         clearDueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clearing sets the date to null, puts the choose-date label back and hides the
               // clear button.
               dueDate=null;
               resetDueDateButton();
            }
         });
      }
   }

   private void resetDueDateButton() {
      Button dueDateButton = (Button) contentView.findViewById(R.id.dueDateButton);
      if (dueDateButton != null) {
         dueDateButton.setText(R.string.choose_date);
         View clearDueDateButton = contentView.findViewById(R.id.clearDueDateButton);
         // The clear button is only looked up and hidden when the due date button exists in the
         // layout.
         clearDueDateButton.setVisibility(View.GONE);
      }
   }

   protected void updateDueDateViews() {
      if (dueDate == null)
         resetDueDateButton();
      else {
         Button dueDateButton = (Button) contentView.findViewById(R.id.dueDateButton);
         // The label uses the device's locale date format for the chosen day.
         dueDateButton.setText(DateFormat.getDateFormat(getActivity()).format(dueDate.getTime()));
         contentView.findViewById(R.id.clearDueDateButton).setVisibility(View.VISIBLE);
      }
   }
   
   @Override
	protected void onPostSelected() {
		// prepareFormData runs before createSaveIntent so the intent is built from prepared data;
		// the tags extra is added last, just before the service starts.
		prepareFormData();
		Intent intent = createSaveIntent();
		putTagsExtra(intent);
		getActivity().startService(intent);
		getActivity().finish();
	}

   protected void putTagsExtra(Intent intent) {
	   // The raw text of the tags field is sent as a single string under extra_data.
	   String tagsText = ((EditText) contentView.findViewById(R.id.tagsText)).getText().toString();
      intent.putExtra("extra_data", tagsText);
   }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month is zero-based, as Calendar expects, and the time is moved to the last
		// second of the chosen day.
		dueDate = Calendar.getInstance();
		dueDate.set(Calendar.YEAR, year);
		dueDate.set(Calendar.MONTH, month);
		dueDate.set(Calendar.DAY_OF_MONTH, day);
		dueDate.set(Calendar.HOUR_OF_DAY, 23);
		dueDate.set(Calendar.MINUTE, 59);
		dueDate.set(Calendar.SECOND, 59);
		updateDueDateViews();
	}

	@Override
	public void onPause() {
		// A showing picker is dismissed on pause and the reference is dropped, so it is not
		// reopened after recreation.
		if (dueDatePicker != null && dueDatePicker.isShowing()) {
			dueDatePicker.dismiss();
			dueDatePicker = null;
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when a date is set, which matches the containsKey check on
		// restore.
		if (dueDate != null)
			outState.putLong("date", dueDate.getTime().getTime());
	}
}
