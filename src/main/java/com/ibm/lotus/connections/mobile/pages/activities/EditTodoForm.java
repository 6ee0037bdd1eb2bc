/*
 * An activity that edits a to-do entry, reusing the entry edit fragment with the to-do layout and
 * title. On view creation it loads the assigned people and the due date from the entry and
 * refreshes their views. On save it extends the parent's write-back with the to-do type, the due
 * date and the assignees.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.pages.FormActivity;

import java.util.Calendar;

public class EditTodoForm extends FormActivity {
	@Override
	protected Fragment createFragment() {
		return EditTodoFragment.newInstance2((ActivityEntry)this.getIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.modelExtra"));
	}

	public static class EditTodoFragment extends EditEntryForm.EditEntryFragment {
		/**
		 * Builds the same arguments as EditEntryFragment.newInstance but yields an
		 * EditTodoFragment.
		 */
		public static EditTodoFragment newInstance2(ActivityEntry model) {
			EditTodoFragment fragment = new EditTodoFragment();
			Bundle newArgs = new Bundle();
			newArgs.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", model);
			fragment.setArguments(newArgs);
			EntryFormFragment.htmlWarningShown = false;
			return fragment;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.new_todo_form;
		}
		
		@Override
		public int getTitleResId() {
			return R.string.todo_edit;
		}
		
		protected int getPostTitle() {
			return R.string.save;
		}
		
		protected void initClearSectionButton() {
			// The parent writes the section and private flag first; to-do fields are added after.
			super.initClearSectionButton();
			entry.setType("todo");

			// A cleared due date (null dueDate) stores a null due date instead of keeping the old
			// one.
			if (dueDate != null)
				entry.setDueDateAsDate(dueDate.getTime());
			else
				entry.setDueDateAsDate(null);
			
			// Assignees are reset and replaced by assignedTo, built from the people picked in the
			// form.
			entry.setAssignees(null);
			entry.setAssignedTo(assignedPeople);

		}
		
		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
			super.onCreateView(layoutInflater, container, savedState);
			// Reads assignees from the entry only on first creation. On recreation assignedPeople
			// keeps whatever value the fragment already holds, so picks made by the user are not
			// overwritten.
			if (savedState == null)
				assignedPeople = ActivityViews.getAssignedPeople(entry);

			// dueDate is rebuilt from the entry on each view creation when the entry has one.
			if (entry.getDueDateAsDate() != null) {
				dueDate = Calendar.getInstance();
				dueDate.setTime(entry.getDueDateAsDate());
				updateDueDateViews();
			}
			resetDueDateButton();
			initClearAssignedButton();
			updateAssignedText();
			return contentView;
		}
	}
}
