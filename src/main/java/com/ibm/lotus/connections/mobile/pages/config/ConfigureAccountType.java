/*
 * Account type picker that returns the chosen AccountType to its caller in the "accountType" extra
 * with RESULT_OK, then finishes. In single account mode 1 with an MDM store in cloud mode, it
 * returns the "lotuslive" type at once without showing any UI. Otherwise it lists the registry's
 * account types under a header built from the registry's primary and secondary text, shows the
 * EULA dialog, and offers a settings menu. A back press returns result code 1001, and onResume
 * closes the screen when the block-code check fails.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.support.accounts.AccountTypeRegistry;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.MdmServerPreferences;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public class ConfigureAccountType extends ActionBarFragmentActivity implements AdapterView.OnItemClickListener {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	@Override
	protected boolean hasNavigationDrawer() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * If we are in MDM mode, we might want to skip this screen if
		 *  only Cloud Mode is enabled.
		 */
		if(AppSettings.getInstance().getSingleAccountMode() == 1){
			
			MdmServerPreferences pref = AppSettings.getMdmServerStore();
			
			// If the MDM store is missing, is not in cloud mode, or the type is not registered,
			// the normal list is shown.
			if(pref != null && pref.isCloudMode()){
				AccountType at = AccountTypeRegistry.getInstance().getAccountTypeById("lotuslive");
				
				if(at != null) {
					Intent i = new Intent();
					i.putExtra("accountType", at);
					this.setResult(Activity.RESULT_OK, i);
					this.finish();
					// Returning here skips the layout setup, since the activity is already
					// finishing.
					return;
				}
			}
		}
	
		setContentView(R.layout.config_account_type);
		
		ListView lv = (ListView)this.findViewById(android.R.id.list);
		
		//Inflate header
		View headerView = LayoutInflater.from(this).inflate(R.layout.config_account_type_header, null);
		
		headerView.setBackgroundColor(AppSettings.getPrimaryColor());
		
		TextView primaryAccountTxv = (TextView)headerView.findViewById(R.id.primaryAccountTextView);
		primaryAccountTxv.setText(AccountTypeRegistry.getInstance().getPrimaryText());
		String secondaryText = AccountTypeRegistry.getInstance().getSecondaryText();
		// The secondary line is set only when non-empty; otherwise the layout's own text stays.
		if(!TextUtils.isEmpty(secondaryText)){
			TextView secondaryAccountTxv = (TextView)headerView.findViewById(R.id.secondaryAccountTextView);
			secondaryAccountTxv.setText(secondaryText);
		}
		
		// The header occupies list position 0, which shifts item positions by one. onItemClick
		// uses getItemAtPosition, which accounts for the header.
		lv.addHeaderView(headerView);
		
		List<AccountType> typeList = AccountTypeRegistry.getInstance().getAccountTypes();
		lv.setAdapter(
			new ArrayAdapter<AccountType>(this, R.layout.config_account_list_item, typeList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					Object itemObj = getItem(position);
	                View v = null;
                    
	                if ( !( itemObj instanceof AccountType ) ) {
	                	  v = super.getView(position, convertView, parent);
	                } else {
	                	final AccountType type = (AccountType)itemObj;
		                // A fresh row is inflated on each call; convertView is not reused.
		                v = LayoutInflater.from(getContext()).inflate(R.layout.config_account_list_item, parent, false);
                        final TextView nameTxv = (TextView)v.findViewById(R.id.accountNameTextView);
	            		String accountListingString = type.getAccountListingTextAsString();
	            		// Empty listing text leaves the row's default label in place.
	            		if(!TextUtils.isEmpty(accountListingString)){
	            			nameTxv.setText(accountListingString);
	            		}
	                }
                    
	                return v;
	            }
			}
		);
		
		// Shown each time the list screen is created; the MDM shortcut finishes before reaching
		// this.
		EulaDialog.show(this, false);
		((ListView)this.findViewById(android.R.id.list)).setOnItemClickListener(this);

	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return "";
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.config_act_type_menu, menu);
        return true;
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean selected = true;
    	switch(item.getItemId()) {
    	case R.id.menu_settings: {  
    		Intent i = new Intent(this, SettingsActivity.class);
    		this.startActivity(i);
    		break;
    	}
    	default:
    		selected = super.onOptionsItemSelected(item);
    	}
        
        return selected;
    }

	@Override
	public void onItemClick(AdapterView<?> business, View view, int position, long id) {
		Object itemObj = business.getItemAtPosition(position);
		// The header yields a non-AccountType item, so tapping it does nothing.
		if ( itemObj instanceof AccountType ) {
			RadioButton rb = (RadioButton)view.findViewById(R.id.accountRadioButton);
			// The row's radio button is checked just before the result is returned and the screen
			// closes.
			rb.setChecked(true);
			AccountType type = (AccountType)itemObj;
			
			Intent i = new Intent();
			i.putExtra("accountType", type);
			this.setResult(Activity.RESULT_OK, i);
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed(){
		// Result code 1001, with no extras, lets the caller tell a back press apart from
		// RESULT_OK.
		this.setResult(1001);
		this.finish();
	}
	
	@Override
	protected void onResume() {

        AppLogger.logEntryMessage("onResume entered", new Object[0]);
        super.onResume();
        AppLogger.logEntry();
        // When the check returns false, the screen is closed.
        if(!checkPlayServicesAvailable(this))
        {
           this.finish();
        }
      
    }
    protected boolean checkPlayServicesAvailable(Activity activity) {
        // Only block codes 10004 and 10003 go to AppSettings.handleBlockCode, whose result decides
        // the outcome; any other code counts as available.
        int blockCode = AppSettings.getInstance().getBlockCode((Context) this);
        return 10004 != blockCode && 10003 != blockCode ? true : AppSettings.getInstance().handleBlockCode(this, blockCode);
    }
}
