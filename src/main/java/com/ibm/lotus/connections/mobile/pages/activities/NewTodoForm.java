/*
 * Reuses the new-entry form for to-dos. It swaps the layout and title, and extends the entry setup
 * to mark the entry as a to-do and attach the due date and assignees. onCreateView resets the
 * due-date and assignee controls after the superclass has built contentView.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FormActivity;

public class NewTodoForm extends FormActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return TodoFormFragment.newInstance3(getIntent().getExtras());
	}

	public static class TodoFormFragment extends NewEntryForm.NewEntryFragment {
		public static TodoFormFragment newInstance3(Bundle args) {
			TodoFormFragment frag = new TodoFormFragment();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The return value of super is ignored. The contentView field that super fills is what
			// gets returned after the two reset calls.
			super.onCreateView(inflater, container, savedInstanceState);
			resetDueDateButton();
			initClearAssignedButton();
			return contentView;
		}

		@Override
		public int getTitleResId() {
			return R.string.new_todo;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.new_todo_form;
		}

		@Override
		protected void initClearSectionButton() {
			super.initClearSectionButton();
			entry.setType("todo"); //$NON-NLS-1$

			// A null dueDate or assignedPeople leaves the matching entry field unset.
			if (dueDate != null) {
				entry.setDueDateAsDate(dueDate.getTime());
			}

			if (assignedPeople != null) {
				entry.setAssignedTo(assignedPeople);
			}
		}
	}
}
