/*
 * Abstract form fragment for a new activity entry that keeps the chosen section and assigned
 * people across picker screens and recreation. State is restored from the saved bundle before the
 * buttons are set up, so the labels show the restored choices. Two buttons launch SectionPicker
 * (request 256 is assignees, 258 is section). onActivityResult writes the picks into the same
 * fields that the clear buttons null out. onSaveInstanceState writes the fields back under the
 * keys onCreateView reads.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.activities.model.AssignedPerson;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

import java.util.ArrayList;

public abstract class EntryFormFragment extends ActivityFormFragment {

    /**
     * Chosen section, or null for unassigned; after a pick it carries only an id and a title.
     */
    protected ActivityEntry section;
    protected Button sectionButton;
    /**
     * Assignees for the entry; null or empty is shown as unassigned.
     */
    protected ArrayList<AssignedPerson> assignedPeople;
    protected Button assignedToButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.new_entry_form;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);

        // Restores the saved selections before the buttons below read them.
        if (state != null) {
            section = state.getParcelable("section");
            assignedPeople = state.getParcelableArrayList("assignedTo");
        }

        // Despite its name, this sets up the section picker button.
        initDueDateButton();
        initClearSectionButton();

        return contentView;
    }

    /**
     * The clear button is shown only when a section is already chosen. Clicking it drops the
     * section and resets the button label through initClearDueDateButton.
     */
    private void initClearSectionButton() {
        View button = contentView.findViewById(R.id.clearSectionButton);
        if (button != null) {
            if (section != null) {
                button.setVisibility(View.VISIBLE);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    section = null;
                    initClearDueDateButton();
                }
            });
        }
    }

    protected void initDueDateButton() {
        sectionButton = (Button) contentView.findViewById(R.id.sectionButton);

        if (section != null) {
            sectionButton.setText(section.getTitle().getText());
        }

        // Opens SectionPicker for this container under request code 258, which onActivityResult
        // handles.
        sectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SectionPicker.class);
                i.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getContainerId2());
                startActivityForResult(i, 258);
            }
        });
    }

    /**
     * Resets the section button label to unassigned and hides the clear-section button.
     */
    protected void initClearDueDateButton() {
        ((Button) contentView.findViewById(R.id.sectionButton)).setText(R.string.unassigned);
        contentView.findViewById(R.id.clearSectionButton).setVisibility(View.GONE);
    }

    /**
     * The assigned-to button is looked up only here. This must run before updateAssignedText is
     * reached, or assignedToButton is null. The picker receives the container, the community and
     * any current selection, under request code 256.
     */
    protected void resetDueDateButton() {
        assignedToButton = (Button) contentView.findViewById(R.id.assignedToButton);
        updateAssignedText();
        assignedToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), TodoAssignActivity.class);
                i.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getContainerId2());
                i.putExtra("com.ibm.lotus.connections.mobile.CommunityId", getCommunityId());
                if (assignedPeople != null) {
                    i.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", assignedPeople);
                }
                startActivityForResult(i, 256);
            }
        });
    }

    /**
     * The clear button shows only when assignees exist. Clicking it nulls them, relabels the
     * button and hides itself.
     */
    protected void initClearAssignedButton() {
        View button = contentView.findViewById(R.id.clearAssignedToButton);
        if (button != null) {
            if (assignedPeople != null) {
                button.setVisibility(View.VISIBLE);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assignedPeople = null;
                    updateAssignedText();
                    contentView.findViewById(R.id.clearAssignedToButton)
                            .setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * For example, no assignees gives "unassigned", one gives that person's name, and three give
     * the "multiple people" text.
     */
    protected void updateAssignedText() {
        if (assignedPeople == null || assignedPeople.size() <= 0) {
            assignedToButton.setText(R.string.unassigned);
        } else {
            String text;
            if (assignedPeople.size() > 1) {
                text = getString(R.string.multiple_people);
            } else {
                text = assignedPeople.get(0).getName();
            }
            assignedToButton.setText(text);
        }
    }

    /**
     * Reads from the fragment arguments, which must be set or getArguments() returns null.
     */
    protected String getContainerId2() {
        return getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
    }

    protected String getCommunityId() {
        return getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");
    }

    /**
     * Only non-null data is handled, and resultCode is not checked. An empty selection leaves the
     * earlier choice in place. For request 258 the first result's title becomes the section id and
     * its subtitle becomes the section title.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
            case 256:
                ArrayList<AssignedPerson> people = data
                        .getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
                if (people != null && people.size() > 0) {
                    assignedPeople = people;
                    updateAssignedText();
                    contentView.findViewById(R.id.clearAssignedToButton).setVisibility(
                            View.VISIBLE);
                }
                break;

            case 258:
                ArrayList<SearchResult> sectionResults = data
                        .getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
                if (sectionResults != null && sectionResults.size() > 0) {
                    SearchResult result = sectionResults.get(0);
                    section = new ActivityEntry();
                    section.setId(result.getTitle());
                    section.setTitle(EntryUtils.createText(result.getSubtitle()));
                    sectionButton.setText(section.getTitle().getText());
                    contentView.findViewById(R.id.clearSectionButton).setVisibility(View.VISIBLE);
                }
                break;

            }
        }
        // The base class still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (section != null)
            outState.putParcelable("section", section);
        if (assignedPeople != null) {
            outState.putParcelableArrayList("assignedTo", assignedPeople);
        }
    }
}
