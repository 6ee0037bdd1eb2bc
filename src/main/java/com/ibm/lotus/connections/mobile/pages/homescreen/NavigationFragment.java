/*
 * Runs the app's navigation drawer: a RecyclerView whose header shows the active user's photo,
 * name and account, and whose body shows either the services with settings rows or the other
 * accounts. Three cursor loaders feed one NavigationAdapter: the profile loader fills the header,
 * the accounts loader fills the account rows, and the default page loader fills the services,
 * which are sorted by the server's navigation order. The showAccounts flag picks which body
 * rebuildItems lays out; the header's account switcher toggles it, and closing the drawer resets
 * it. Long-press drags reorder service rows and store the new order in the ServerConfig, while
 * taps dispatch on the type bits packed into each MenuEntry id.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.config.AboutActivity;
import com.ibm.lotus.connections.mobile.pages.config.AddNewAccountLauncher;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.pages.config.ManageAccountActivity;
import com.ibm.lotus.connections.mobile.pages.config.RemoveAccountDialog;
import com.ibm.lotus.connections.mobile.pages.config.SettingsActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationFragment extends BaseLoaderFragment implements DrawerListener {

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015"
            + "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";
    
    /**
     * The drawer's only adapter, created in createContentView, so it is null until the view
     * exists; the state and drawer callbacks check for that.
     */
    private NavigationAdapter accountSession;

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the inflater returns the container itself, so the lookup below
        // searches the container.
        ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.navigation_view, container, true); 

        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.design_navigation_view);
        accountSession = new NavigationAdapter(savedInstanceState);

        // Drag-only callback: movement flags come from the adapter, swipes are turned off by
        // passing 0, and the dragged row's label is marked selected until the drag ends.
        ItemTouchHelper.Callback mCallback = new ItemTouchHelper.Callback() {

            private RecyclerView.ViewHolder selectedHolder;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(accountSession.getMoveType(viewHolder.getAdapterPosition()), 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Returning false for a header or non-service target makes ItemTouchHelper leave
                // the row where it is.
                return accountSession.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // A drag ending calls this with a null holder, which unselects the label of the
                // row that was being dragged.
                if (selectedHolder != null && selectedHolder != viewHolder) {
                    selectedHolder.itemView.findViewById(R.id.design_menu_item_text).setSelected(false);
                    selectedHolder = null;
                }
                if (viewHolder != null) {
                    selectedHolder = viewHolder;
                    selectedHolder.itemView.findViewById(R.id.design_menu_item_text).setSelected(true);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(accountSession);
        
        return contentView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (accountSession != null) {
            // Null when the view was never created, in which case there is no state to save.
            accountSession.saveState(outState);
        }
    }
    
    @Override
    public void onDrawerOpened(View drawerView) {
        // Reloads the services each time the drawer opens, so the list and badge counts are
        // current.
        restartDefaultLoader();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (accountSession != null) {
            // Collapses back to the services body so the next open does not start on the account
            // rows.
            accountSession.setShowAccounts(false);;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }



    private Uri getProfileUri() {
        // Needs an active account; buildFavoriteItem and onCursorLoaded check for one before this
        // runs.
        return ProfilesProvider.getProfileUri(AccountManager2.getActiveAccount().getUserId());
    }

    @Override
    protected void initDefaultLoader() {
        // Nothing loads while a logout is in progress; otherwise the services, profile and
        // accounts loaders are all started.
        if (!AccountManager2.isLoggingOut()) {
            super.initDefaultLoader();
            buildFavoriteItem();
            restartAccountsLoader();
        }
    }

    protected void buildFavoriteItem() {
        // Without an active account the header cannot be built, so the hosting activity is
        // finished and the home screen launched.
        if (AccountManager2.getActiveAccount() == null) {
            if (getActivity() != null) {
                getActivity().finish();
                ConnectionsLauncher.launchHome(getActivity());
            }
        } else {
            getLoaderManager().restartLoader(R.id.profile_container, null, this);
        }
    }

    protected void restartAccountsLoader() {
        getLoaderManager().restartLoader(R.id.accounts_listing, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader ids are layout ids: the profile loader reads the active user's profile row, the
        // accounts loader reads accounts whose ISACTIVE column is 0, and every other id goes to
        // the base class.
        return id == R.id.profile_container ?
            new CursorLoader(getContext(), getProfileUri(), null, null, null, null) :
            id == R.id.accounts_listing ?
                new CursorLoader(getContext(), AccountsProvider.BASE_URI, null, 
                        "ISACTIVE=?", new String[] { "0" }, null) :
               super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.profile_container) {
            // An empty profile for a non-cloud account requests a server refresh and returns
            // without touching the header; cloud accounts bind even an empty cursor, so the header
            // uses account data.
            if (cursor == null || cursor.getCount() == 0) {
                if (!AccountManager2.isActiveAccountCloud()) {
                    if (AccountManager2.getActiveAccount() != null) {
                        requestRefresh(getProfileUri(), 2, true);
                    }
                    return;
                }
            }
            accountSession.bindProfile(cursor);
        } else if (loader.getId() == R.id.accounts_listing) {
            accountSession.bindAccounts(cursor);
        }else {
            // Any other loader is the default services loader.
            accountSession.bindServices(cursor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it, so the two calls must stay paired.
        addHomescreenCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeHomescreenCallback(this);
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    protected StorableModelObject createModel() {
        // bindServices casts each row from readModel to ConnectionsService, which depends on this
        // model type.
        return new ConnectionsService();
    }

    @Override
    public Uri getPageUri() {
        return ConnectionsServicesProvider.connectionsServicesUri;
    }

    @Override
    protected String getSelection() {
        // Restricts the drawer's services to those flagged for display in the launcher.
        return "DISPLAYINLAUNCHER=1";
    }

    @Override
    protected String getSortOrder() {
        return null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
        // Request code 1 is the one the add-account row passes to startActivityForResult.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            addAccountFromIntent(data);
        }	
    }

	private void addAccountFromIntent(Intent data) {
		if (data != null) {
            // Only a result carrying an accountType goes on; the drawer is opened and the
            // credentials screen started for that type.
            if (data.hasExtra("accountType")) {
                ((ActionBarFragmentActivity) getActivity()).openDrawer(ActionBarFragmentActivity.getStartGravity());
                //We have an accountType
                AccountType accountType = data.getParcelableExtra("accountType");

                // The account handed to the credentials screen carries only the server URL from
                // the chosen account type.
                Account tempAccount = new Account();
                tempAccount.setUrl(accountType.getUrl());

                Intent credConfigIntent = new Intent(getContext(), ConfigureConnectionsCredentials.class);
                credConfigIntent.putExtra("accountType", accountType);
                credConfigIntent.putExtra("account", tempAccount);

                AppLogger.logFine("%s, starting activity %s", getClass().getSimpleName(), ConfigureConnectionsCredentials.class.getSimpleName());
                LotusUtils.startFragmentActivitySafely(this, credConfigIntent);
                
                // Restarts the profile loader, or finishes the activity if no account is active.
                buildFavoriteItem();
            }
        }
	}

    @Override
    public int getContainerId() {
        return R.id.left_drawer;
    }

    @Override
    public void setActionsEnabled(boolean force) {
        // Builds an intent for the services URI through the registered IntentBuilder and starts
        // it; the force argument is not read.
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = intentBuilder.createIntent(getActivity(), ConnectionsServicesProvider.connectionsServicesUri, 3, false);
        intentBuilder.startIntent(getActivity(), intent);
    }

	/**
	 * Keeps the drawer rows as a flat MenuEntry list that rebuildItems regenerates from the
	 * profile, accounts, services and showAccounts fields. Position 0 is always the header, and in
	 * services mode positions 1 to n are the n services, which the drag methods rely on.
	 */
	class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements View.OnClickListener, BitmapCache2.OnBitmapLoadedListener {
		private List<MenuEntry> items = new ArrayList<MenuEntry>();
		private List<ConnectionsService> services = new ArrayList<ConnectionsService>();
		private Account[] accounts = new Account[0];
		private Profile profile;

		private boolean showAccounts;

		/**
		 * Service names in display order: first set to the server's custom order for sorting, then
		 * rebuilt by addServiceItems to mirror the service rows, with row k at index k - 1.
		 */
		private List<String> menuOrder;


		private NavigationAdapter(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				// Restores which body was shown before the first rebuild, so a recreated fragment
				// keeps the account list open.
				showAccounts = savedInstanceState.getBoolean("showAccounts", false);
			}
			rebuildItems();
		}

		private void saveState(Bundle outState) {
			outState.putBoolean("showAccounts", showAccounts);
		}

		private void setShowAccounts(boolean visible) {
    		// Rebuilds only on a real change, avoiding a needless full redraw.
    		if (showAccounts != visible) {
    			showAccounts = visible;
                rebuildItems();
            }
    	}



		private void bindProfile(Cursor cursor) {
			// A null or empty cursor keeps the previous profile; the header is redrawn either way.
			if (cursor != null && cursor.moveToFirst()) {
				profile = new Profile();
				profile.read(cursor);
            }
			// Refresh the header
            notifyItemChanged(0);
		}

		private void bindAccounts(Cursor cursor) {
			// Reads every row in order; rows are rebuilt only if the account body is showing,
			// otherwise the new accounts appear at the next rebuild.
			accounts = new Account[cursor.getCount()];

			cursor.moveToFirst();
			for (int i = 0; i < accounts.length; i++){
				accounts[i] = new Account();
				accounts[i].read(cursor);
				cursor.moveToNext();
			}

			if (showAccounts) {
				rebuildItems();
			}
		}

		private void bindServices(Cursor cursor) {
			// The list is emptied first, so a null or empty cursor leaves no services.
			services.clear();
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					services.add((ConnectionsService)readModel(cursor));
					cursor.moveToNext();
				}
			}

			final ServerConfig serverConfig = ServerConfig.getCurrentInstance();

            // Without a server config the services are neither sorted nor the rows rebuilt.
            if (ServerConfig.getCurrentInstance() == null) {
                AppLogger.logFiner("Null instance.");
            } else {
                // A custom order, when present, takes precedence over the server's default order
                // in the comparator below.
                menuOrder = ServerConfig.getCurrentInstance().getCustomNavigationOrder();

    			Collections.sort(services, new Comparator<ConnectionsService>() {
    				private List<String> navigationOrder;
    				
    				@Override
    				public int compare(ConnectionsService lhs, ConnectionsService rhs) {
    					return compareServices(lhs, rhs);
    				}
    				
    				// With menuOrder set, rank is the name's index in it, so a missing name gets
    				// -1 and sorts ahead of every listed service. Example: order [files, blogs]
    				// ranks files 0 and blogs 1, so files comes first.
    				private int rank(ConnectionsService s) {
    					String name = s.getName();
    					int index;
    					if (menuOrder != null) {
    						index = menuOrder.indexOf(name);
    					} else {
    						if (navigationOrder == null) {
    							// The server's default order is fetched once per sort and reused
    							// for every comparison.
    							navigationOrder = serverConfig.getNavigationOrder();
    						}
    						index = serverConfig.indexOfService(navigationOrder, name);
    					}
    					return index;
    				}
    				
    				public int compareServices(ConnectionsService lhs, ConnectionsService rhs) {
    					return rank(lhs) - rank(rhs);
    				}
    			});

    			// Rows are rebuilt only while the services body is showing.
    			if (!showAccounts) {
    				rebuildItems();
    			}
            }
		}

		private void addItem(long type, long offset, int icon, String imageUrl, CharSequence title, Object payload,
				String badgeCount) {
			// Type and offset are OR-ed into one id, so an offset must fit in the low 28 bits for
			// the type to stay readable.
			items.add(new MenuEntry(type | offset, icon, imageUrl, title, payload, badgeCount));
		}

		private void addItem(long type, long offset, int icon, String imageUrl, CharSequence title, Object payload) {
			items.add(new MenuEntry(type | offset, icon, imageUrl, title, payload, null));
		}

		private void addItem(long type, long offset, int icon, CharSequence title, Object payload) {
			addItem(type, offset, icon, null, title, payload);
		}

		private void rebuildItems() {
			items.clear();
			// Header first; an icon of -1 means no drawable, which onBindViewHolder skips.
			addItem(MenuEntry.HEADER_ITEM, 0L, -1, null, null);
			if (showAccounts) {
				addAccountItems();
			} else {
				addServiceItems();
				addItem(MenuEntry.DIVIDER_ITEM, 0L, -1, null, null);
				addSettingsItems();
			}
			// Redraws every row, since row count and types change between the two bodies.
			notifyDataSetChanged();
		}

		private void addAccountItems() {
			for (Account account : accounts) {
				addItem(MenuEntry.ACCOUNT_ITEM, account.getIdAsLong(), R.drawable.profiles,
						account.getAccountName(), account);
			}

			addItem(MenuEntry.DIVIDER_ITEM, 0L, -1, null, null);
			
			// The add row appears when getSingleAccountMode returns -1, when loadAccounts returns
			// null, or when fewer accounts exist than that setting; with a setting of 2 and two
			// accounts it is hidden.
			if ((AppSettings.getInstance().getSingleAccountMode() == -1) || (AccountManager2.loadAccounts() == null) || (AccountManager2.loadAccounts().length < AppSettings.getInstance().getSingleAccountMode())) {
				addItem(MenuEntry.ADD_ACCOUNT_ITEM, 0L, R.drawable.ic_add_circle_outline_gray3,
						getString(R.string.settings_add_account), null);
			}
						
			addItem(MenuEntry.REMOVE_ACCOUNT_ITEM, 0L, R.drawable.ic_remove_circle_outline_gray3,
					getString(R.string.settings_remove_active_account), null);
			addItem(MenuEntry.MANAGE_ACCOUNTS_ITEM, 0L, R.drawable.ic_settings_gray3,
					getString(R.string.settings_manage_account), null);
		}

		private void addSettingsItems() {
			// Offsets 0, 1 and 2 keep the three ids distinct; the logout row's null payload is
			// what onClick treats as logout.
			addItem(MenuEntry.OTHER_ITEM, 0L, -1,
					getString(R.string.settings), new Intent(getActivity(), SettingsActivity.class));
			addItem(MenuEntry.OTHER_ITEM, 1L, -1,
					getString(R.string.help_support), new Intent(getActivity(), AboutActivity.class));
			addItem(MenuEntry.OTHER_ITEM, 2L, -1,
					getString(R.string.logout), null);
		}

		private void addServiceItems() {
			if (services.size() == 0) {
				return;
			}
			// menuOrder is replaced by the names in row order, and its running size gives each
			// service row its offset, so the first service has offset 0 and sits at row 1.
			menuOrder = new ArrayList<String>(services.size());
			for (ConnectionsService cs : services) {
				int iconId = R.drawable.chickselector_default_app;
				Intent intent = null;
				// Services the provider cannot resolve keep the default icon and a null intent,
				// which onClick ignores; that default icon is also what lets a remote image load
				// for the row.
				HomeScreenItem screenItem = ConnectionsServicesProvider.resolveService(getActivity(), cs);
				if (screenItem != null) {
					iconId = screenItem.getItemType();
					intent = screenItem.createIntent();
                    // Non-searchable services pass their label and image to the launched screen as
                    // extras.
                    if (!ServerConfig.isSearchableService(cs.getName())) {
                        intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", cs.getLabel());
                        intent.putExtra("com.ibm.lotus.connections.mobile.PhotoType", cs.getImage());
                    }
				}
				addItem(MenuEntry.SERVICE_ITEM, menuOrder.size(), iconId, cs.getImage(), cs.getLabel(), intent, cs.getBadgeCountAsString());
				menuOrder.add(cs.getName());
			}
		}


		@Override
		public void onClick(View v) {
			MenuEntry entry = (MenuEntry)v.getTag();
			// The type bits pick the action. REMOVE_ACCOUNT_ITEM is negative as an int, but it is
			// sign-extended when OR-ed into the long id and this cast back to int yields
			// 0x80000000 again, so its case still matches.
			switch ((int)(entry.id & MenuEntry.MASK_ITEM_TYPE)) {
			case MenuEntry.ACCOUNT_ITEM:
				// Tapping the active account does nothing; any other account starts the logout
				// flow with that account passed along.
				if (!((Account)entry.payload).getIsActiveAsBoolean()) {
					AccountManager2.startLogoutActivity(getActivity(), null, false, false, (Account) entry.payload);
				}
				break;
				
			case MenuEntry.ADD_ACCOUNT_ITEM:
				Intent intent = new Intent(getActivity(), AddNewAccountLauncher.class);
	            startActivityForResult(intent, 1);
				break;

			case MenuEntry.REMOVE_ACCOUNT_ITEM:
				new RemoveAccountDialog().show(getFragmentManager(), null);
				break;

			case MenuEntry.MANAGE_ACCOUNTS_ITEM:
				startActivity(new Intent(getActivity(), ManageAccountActivity.class));
				break;

			case MenuEntry.SERVICE_ITEM:
				Intent serviceIntent = (Intent)entry.payload;
				if (serviceIntent != null) {
					// An intent with no handler shows an error toast with its data string instead
					// of launching.
					if (IntentUtils.hasHandlers(serviceIntent)) {
						ConnectionsLauncher.launch(getActivity(), serviceIntent);
					} else {
						Toast.makeText(getActivity(), getString(R.string.err_invoking_url,
								serviceIntent.getDataString()), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case MenuEntry.OTHER_ITEM:
				if (entry.payload instanceof Intent) {
					Intent otherIntent = (Intent)entry.payload;
					startActivity(otherIntent);
				} else {
					AccountManager2.launchLogout(getActivity(), true);
				}
				break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int layoutId;
			// View types come from getItemViewType: 0 header, 1 divider, anything else a menu
			// item.
			switch (viewType) {
			case 0:
				layoutId = R.layout.navigation_view_header;
				break;

			case 1:
				layoutId = R.layout.navigation_view_divider;
				break;

			default:
				layoutId = R.layout.navigation_view_item;
				break;
			}
			return new ItemViewHolder(layoutId, getContext(), parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = holder.getItemViewType();
			if (viewType == 0) {
				bindHeader(holder.itemView);
			} else if (viewType != 1) {
				final MenuEntry item = items.get(position);
				Drawable icon = null;
				// Icons are drawn 24dp square at the start of the label.
				if (item.icon != -1) {
					int height = ViewUtils.dpToPx(getContext(), 24f);
					icon = DrawableCompat.wrap(AppCompatDrawableManager.get().getDrawable(getContext(), item.icon));
					icon.setBounds(0, 0, height, height);
				}
				final TextView label = (TextView)holder.itemView.findViewById(R.id.design_menu_item_text);
				TextViewCompat.setCompoundDrawablesRelative(label, icon, null, null, null);
				label.setText(item.title);
				label.setTag(item);
				label.setOnClickListener(this);
                
				if (item.icon == R.drawable.chickselector_default_app && !TextUtils.isEmpty(item.imageUrl)) {     
					String url = item.imageUrl;
                    // URLs containing "://" go through toAbsoluteUrl; others are appended to the
                    // homepage service URL, so icons/a.png becomes the homepage URL plus
                    // /icons/a.png.
                    if (url.indexOf("://") != -1) { //if external URL
                    	url = ServerConfig.getCurrentInstance().toAbsoluteUrl(url);
                    }
                    else { //if relative URL
                    	url = ServerConfig.getCurrentInstance().getServiceUrl("homepage") + "/" + url;
                    }
					BitmapCache2.display(getContext(), url, label, this);
				} else {
					// Rows without a remote image clear the label's cache tag, since a reused
					// label may have been bound to one before.
					BitmapCache2.clearViewTag(label);
				}
                
				TextView badgeCount = (TextView)holder.itemView.findViewById(R.id.badge_count);
				// The badge is hidden for an empty or "0" count; a visible badge is tagged with
				// the entry, so tapping it runs the row's action.
				if (TextUtils.isEmpty(item.badgeCount) || "0".equals(item.badgeCount)) {
					badgeCount.setVisibility(View.GONE);
				} else {
					badgeCount.setText(getString(R.string.notification_count, item.badgeCount));
					badgeCount.setVisibility(View.VISIBLE);
					badgeCount.setTag(item);
					badgeCount.setOnClickListener(this);
				}
			}
		}

		@Override
		public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
			final Context context = getContext();
			// With no context there is nothing to size the image against, so the bitmap is only
			// logged and dropped.
			if (context == null) {
				AppLogger.logFiner("Null context.");
			} else {
				final int height = ViewUtils.dpToPx(context, 24f);
				Drawable icon = DrawableCompat.wrap(new BitmapDrawable(getResources(), bitmap));
				icon.setBounds(0, 0, height, height);
				// The tag is the label handed to BitmapCache2.display; its start drawable is
				// replaced by the 24dp image.
				TextViewCompat.setCompoundDrawablesRelative((TextView)tag, icon, null, null, null);
			}
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// Only menu item rows pass recycling to the base adapter; header and divider views
			// skip it.
			if (holder.getItemViewType() == 2) {
				super.onViewRecycled(holder);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Position 0 always reports id 0; other rows use their packed type and offset.
			return position == 0 ? 0 : items.get(position).id;
		}

		@Override
		public int getItemViewType(int position) {
			switch ((int)(items.get(position).id & MenuEntry.MASK_ITEM_TYPE)) {
			case MenuEntry.HEADER_ITEM:
				return 0;

			case MenuEntry.DIVIDER_ITEM:
				return 1;
			}
			return 2;
		}

		private void bindHeader(View view) {
			// Hidden when no account is active, since every helper below reads the active account.
			if (AccountManager2.getActiveAccount() == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);

				//setup sidemenu UI colors
				view.setBackgroundColor(AppSettings.getPrimaryColor());
				((TextView) view.findViewById(R.id.itemTitle)).setTextColor(AppSettings.getForegroundColor().intValue());
                
				loadHeaderImage((ImageView)view.findViewById(R.id.itemIcon));
				bindHeaderTitle((TextView)view.findViewById(R.id.itemTitle));
				bindAccountSwitcher((TextView)view.findViewById(R.id.server));
				bindHeaderClicks(view);
			}
		}

		private void loadHeaderImage(ImageView target) {
			// Uses the active account's user id until a profile has loaded.
			String profileId = profile != null ? profile.getId() : AccountManager2.getActiveAccount().getUserId();
			ProfileHelper.loadProfilePhoto(target, profileId, new ImageDisplayListener() {
				@Override
				public void onBitmapLoaded(String url, Object target, Bitmap bitmap) {
					displayWithStroke(url, target, bitmap, 0, R.color.JOHNSON_LIGHT_GREY);
				}
			});
		}

		private void bindHeaderTitle(TextView tv) {
			tv.setText(profile != null ? ProfileHelper.getDisplayName(profile) :
					AccountManager2.getActiveAccount().getRealUserName());
		}

		private void bindAccountSwitcher(final TextView tv) {
			tv.setText(AccountManager2.getActiveAccount().getAccountName());
			
			//tinting the text color and account switcher
			tv.setTextColor(AppSettings.getForegroundColor().intValue());
			
			// API 17 and later place the arrow at the end in layout direction; older versions
			// place it on the right.
			if (LotusUtils.isJellyBeanMr1OrLater()){
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ViewTinter.applyColorFilter(getResources().getDrawable(showAccounts ?
						R.drawable.ic_arrow_drop_down_white_24dp : R.drawable.ic_arrow_drop_up_white_24dp), AppSettings.getForegroundColor().intValue()), null);
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewTinter.applyColorFilter(getResources().getDrawable(showAccounts ?
						R.drawable.ic_arrow_drop_down_white_24dp : R.drawable.ic_arrow_drop_up_white_24dp), AppSettings.getForegroundColor().intValue()), null);
			}

			// Toggling rebuilds the rows and rebinds this view so the arrow flips to match.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setShowAccounts(!showAccounts);
					bindAccountSwitcher(tv);
				}
			});
		}

		private void bindHeaderClicks(View container) {
			boolean activeAccountIsCloud = AccountManager2.isActiveAccountCloud();
			// Cloud accounts get no listeners, so photo and name are not clickable; otherwise both
			// open the active user's profile.
			container.findViewById(R.id.itemIcon).setOnClickListener(activeAccountIsCloud ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileHelper.openProfile(getActivity(), AccountManager2.getActiveAccount().getUserId());
				}
			});
			container.findViewById(R.id.itemTitle).setOnClickListener(activeAccountIsCloud ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileHelper.openProfile(getActivity(), AccountManager2.getActiveAccount().getUserId());
				}
			});
		}

		/**
		 * Gives drag directions for a row. With three services at rows 1 to 3: row 1 gets DOWN,
		 * row 3 UP, row 2 both, and row 0 or row 4 none.
		 */
		public int getMoveType(int dragFromPosition) {
			int size = menuOrder != null ? menuOrder.size() : 0;
			if (showAccounts || dragFromPosition == 0 || dragFromPosition > size) {
				// Only service rows can be dragged, and only while the services are shown
				return 0;
			}
			if (dragFromPosition == 1) {
				// The first service can only move down
				return ItemTouchHelper.DOWN;
			}
			if (dragFromPosition == size) {
				// The last service can only move up
				return ItemTouchHelper.UP;
			}
			return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		}

		/**
		 * Moves a service row and its name together. Moving 3 to 1 reinserts the row at 1 and
		 * moves menuOrder index 2 to index 0, keeping row k at index k - 1; each step stores the
		 * order in the server config.
		 */
		public boolean moveItem(int from, int to) {
			int size = menuOrder.size();
			if (to == 0 || to > size) {
				return false; // Only service rows are valid targets
			}

			MenuEntry item = items.remove(from);
			items.add(to, item);
			notifyItemMoved(from, to);
			String item2 = menuOrder.remove(from - 1);
			menuOrder.add(to - 1, item2);

			ServerConfig.getCurrentInstance().setNavigationOrder(menuOrder);
			return true;
		}
	}

	/**
	 * One holder serves all three layouts, since rows look up their views by id inside itemView.
	 */
	private static class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(int layoutId, Context context, ViewGroup parent) {
			super(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
	}

	/**
	 * One drawer row: packed id, drawable resource or -1, optional remote image URL, title, tap
	 * payload (an Account, an Intent or null) and badge text.
	 */
	private static class MenuEntry {
		// An entry id holds its type above the low 28 bits and an offset in the low 28 bits
		private static final long MASK_ITEM_TYPE = ~0xfffffffL;
		private static final int ACCOUNT_ITEM = 0x10000000;
		private static final int SERVICE_ITEM = 0x20000000;
		private static final int ADD_ACCOUNT_ITEM = 0x30000000;
		private static final int MANAGE_ACCOUNTS_ITEM = 0x40000000;
		private static final int OTHER_ITEM = 0x50000000;
		private static final int DIVIDER_ITEM = 0x60000000;
		private static final int HEADER_ITEM = 0x70000000;
		private static final int REMOVE_ACCOUNT_ITEM = 0x80000000;

		private final long id;
		private final int icon;
		private final String imageUrl;
		private final CharSequence title;
		private final Object payload;
		private final String badgeCount;

		public MenuEntry(long id, int icon, String imageUrl, CharSequence title,
				Object payload, String badgeCount) {
			this.id = id;
			this.icon = icon;
			this.imageUrl = imageUrl;
			this.title = title;
			this.payload = payload;
			this.badgeCount = badgeCount;
		}
	}
}
