/*
 * Dialog of filter buttons, one for each option the FilterController supplies, laid out in one
 * column for up to four options and in two columns otherwise. The current choice lives in
 * selectedFilters, which is seeded from the controller or restored from saved state. Each click,
 * and the clear button, edits that list, redraws every button's selected state and check mark,
 * then hands the list back to the controller through setFilters and saveFilters. setProvider must
 * be called before the view is created, because the options are read from the controller every
 * time the view is built.
 */
package com.ibm.lotus.connections.mobile.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterDialog extends ForwardingDialogFragment implements View.OnClickListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs, 5724-S68, "
    		+ "Copyright Northwind Labs 2015    All Rights Reserved. US Government Users Restricted "
    		+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

    private FilterController provider;
    /**
     * Every button created by populateColumns; refreshButtonStates walks this list and reads each
     * button's tag as its filter key.
     */
    private List<Button> buttons = new ArrayList<Button>();
    /**
     * The selected filter keys; a button is shown as selected exactly when its tag is in this
     * list.
     */
    private ArrayList<String> selectedFilters;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the saved selection wins over the controller's own filters, so
            // choices the user made before rotation are kept.
            selectedFilters = savedInstanceState.getStringArrayList("filters");
        } else {
            // Copied so that edits in the dialog don't change the controller's list until
            // applyFilters passes it back.
            selectedFilters = new ArrayList<String>(provider.getFilters());
        }

        View root = inflater.inflate(R.layout.filter_dialog, container, false);
        populateColumns((ViewGroup) root.findViewById(R.id.columns));
        refreshButtonStates();

        root.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedFilters.clear();
                refreshButtonStates();
                applyFilters();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads from savedInstanceState.
        outState.putStringArrayList("filters", selectedFilters);
    }

    @Override
    public void onDetach() {
        // Both views live in the hosting activity, not the dialog; each is reset only if it is
        // present in the current layout.
        if(getActivity().findViewById(R.id.filter) != null)
            getActivity().findViewById(R.id.filter).setBackgroundResource(R.drawable.filter_footer_selector);
        if(getActivity().findViewById(R.id.filter_footer_divider_right) != null)
            getActivity().findViewById(R.id.filter_footer_divider_right).setBackgroundResource(R.drawable.filter_divider);
        super.onDetach();
    }

    public void setProvider(FilterController provider) {
        this.provider = provider;
    }

    private void populateColumns(ViewGroup root) {
    	// Each entry holds the filter key as a String at index 0 and the label's string resource
    	// ID as an Integer at index 1.
    	Object[][] filterOptions = provider.getFilterOptions();
    	// With five or more options there are two columns. An empty array still gets one empty
    	// column.
    	LinearLayout[] columns = new LinearLayout[(filterOptions.length <= 4)?1:2];
		
        for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(getActivity());
			columns[i].setOrientation(LinearLayout.VERTICAL);
			root.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
        
        int layoutDir = BidiHelper.getLayoutDirection(Locale.getDefault());
        boolean isRtlLayout = (layoutDir == View.LAYOUT_DIRECTION_RTL);
        
        for (int i = 0; i < filterOptions.length; i++)
        {
        	Object[] o = filterOptions[i];
        	 
        	// Default background for an inner cell: a corner border on the side facing the next
        	// column, which is mirrored for right-to-left locales.
        	int resID = (!isRtlLayout) ? R.drawable.border_bg_right_bottom :  R.drawable.border_bg_left_bottom; //bottom right or bottom left corner option
        	// last item gets no border, the last column only a bottom border, the last row only a side border
        	resID = ((i+1) == filterOptions.length)? 0 : (((i+1)%columns.length == 0)?R.drawable.border_bg_bottom: ( ((i)/columns.length == (filterOptions.length-1)/columns.length)? ((!isRtlLayout) ? R.drawable.border_bg_right : R.drawable.border_bg_left):resID ));
            // Options fill the grid row by row: with two columns, i 0, 2, 4 go left and 1, 3, 5 go
            // right. Example with 6 options: i=0 keeps the corner, i=1 gets the bottom border, i=4
            // is in the last row (4/2 = 5/2 = 2) and gets a side border, and i=5 gets none. With
            // one column every item but the last gets a bottom border.
            addFilterButton(columns[i % columns.length], (String) o[0], (Integer) o[1],resID);
        }
    }

    private void addFilterButton(LinearLayout column, String ftype, int label, int res_ID) 
	{
		int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
		Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.filter_button, column, false);
		// A res_ID of 0 removes the background entirely, which is how the last option ends up with
		// no border.
		button.setBackgroundResource(res_ID);
		button.setPadding(padding, 0, padding, 0);
		button.setText(getString(label));
		// The tag carries the filter key that onClick and refreshButtonStates match against
		// selectedFilters.
		button.setTag(ftype);
		button.setOnClickListener(this);
		button.setTypeface(TypefaceCache.getLightTypeface(button.getContext()));
		buttons.add(button);
		column.addView(button);
	}

    private void refreshButtonStates() {
        for (Button button : buttons) {
            String filter = (String) button.getTag();
            boolean selected = selectedFilters.contains(filter);
            button.setSelected(selected);
            // The check mark goes on the trailing edge: right for left-to-right locales, left for
            // right-to-left ones.
            int layoutDir = BidiHelper.getLayoutDirection(Locale.getDefault());
	        if(layoutDir != View.LAYOUT_DIRECTION_RTL) //Not RTL
	        	button.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.check_blue : 0, 0);
	        else
	        	button.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.check_blue : 0, 0, 0, 0);
        }
    }

    private void applyFilters() {
    	// The same list instance goes to both calls.
    	provider.setFilters(selectedFilters);
        provider.saveFilters(selectedFilters);
    }

    public void onClick(View v) {
        Button button = (Button) v;
        String filter = (String) v.getTag();
        // Without the extra flag the dialog is single-select. Clearing first means clicking the
        // selected button leaves nothing selected, and clicking another leaves just that one.
        // Example: with [a] selected, clicking a gives [], and clicking b gives [b].
        if (!provider.isExtraFlagSet()) {
            selectedFilters.clear();
        }
        // The selected state mirrors membership in selectedFilters, so a key is added only when it
        // is absent and no duplicates build up.
        if (button.isSelected()) {
            selectedFilters.remove(filter);
        } else {
            selectedFilters.add(filter);
        }
        refreshButtonStates();
        applyFilters();
    }
}
