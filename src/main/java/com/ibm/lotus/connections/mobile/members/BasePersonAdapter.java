/*
 * Shows type-ahead people by name and, where the server exposes email, by address too. Results
 * reach the adapter through one Handler: getFilter gives the filter this handler, and
 * handleMessage replaces the rows. The new rows are the people in message.obj minus the signed-in
 * user and the author, or a single placeholder row when message.what is 0 or less. Subclasses
 * choose the filter through getTypeAheadFilter.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public abstract class BasePersonAdapter extends TypeAheadAdapter<TypeAheadPerson>
  implements Adapter
{
  /**
   * Matches the "-1" type given to the placeholder row, so getUserTypeInt on that row returns this
   * value.
   */
  protected static final int CONTACT_OUTSIDE_ORG_TYPE = -1;
  boolean isFolderGroupShare;
  String authorId;
  boolean isExternal;
  Handler handler;
  private String noResults;

  public BasePersonAdapter(Context context, int layoutId, List<TypeAheadPerson> list, boolean isFolderGroupShare, String authorId)
  {
    this(context, layoutId, list, isFolderGroupShare, authorId, false);
  }

  public BasePersonAdapter(Context context, int layoutId, List<TypeAheadPerson> list, boolean isFolderGroupShare, String authorId, boolean isExternal)
  {
    super(context, layoutId, list);
    this.layoutId = layoutId;
    this.isFolderGroupShare = isFolderGroupShare;
    this.authorId = authorId;
    this.isExternal = isExternal;
    // Label of the placeholder row added when a search finds nothing.
    this.noResults = context.getString(R.string.empty_list);
    // Built in the constructor, so the handler is bound to the looper of the thread that creates
    // the adapter, and rows are changed on that thread.
    this.handler = getPublishResultsHandler();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    TypeAheadPerson person = getItem(position);
    LinearLayout layout = (LinearLayout)convertView;
    if (layout == null)
    {
      // A new wrapper is made only when no row is being recycled, and the layout is inflated into
      // it.
      layout = new LinearLayout(getContext());
      ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(this.layoutId, layout, true);
    }
    ((TextView)layout.findViewById(getUserNameTextViewResourceId())).setText(person.getUserName());
    // Email shows only when the server exposes it and the person has one. Otherwise the view is
    // cleared and hidden, so a recycled row does not keep the last person's address.
    if ((ServerConfig.getCurrentInstance().isEmailExposed()) && (person.getUserHasEmail()))
    {
      TextView emailView = (TextView)layout.findViewById(getUserEmailTextViewResourceId());
      if (emailView != null)
      {
        emailView.setText(person.getUserEmail());
        emailView.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      TextView emailView = (TextView)layout.findViewById(getUserEmailTextViewResourceId());
      if (emailView != null)
      {
        emailView.setText(null);
        emailView.setVisibility(View.GONE);
      }
    }
    return layout;
  }

  @Override
  public JsonApiFilter getFilter()
  {
    JsonApiFilter filter = super.getFilter();
    // The cast requires the subclass filter to be a HandlerSuggestionFilter; any other
    // JsonApiFilter would throw ClassCastException here.
    if (filter != null)
      ((HandlerSuggestionFilter)filter).setHandler(getPublishResultsHandler());
    return filter;
  }

  private Handler getPublishResultsHandler()
  {
    // Returns the handler once it is built, so the adapter and its filter share one instance.
    if (this.handler != null)
      return this.handler;
    return new Handler()
    {
      @Override
      public void handleMessage(Message message)
      {
        BasePersonAdapter.this.setNotifyOnChange(false);
        BasePersonAdapter.this.clear();
        // A positive what means message.obj holds a list of people. For example, 3 listed people,
        // one of them the signed-in user, leave 2 rows.
        if (message.what > 0)
        {
          String currentUserId = AccountManager2.getActiveAccount().getUserId();
          for (TypeAheadPerson person : (List<TypeAheadPerson>)message.obj)
          {
            // People with no id, the signed-in user and the author are never listed.
            if ((!TextUtils.isEmpty(person.getUserId())) && (!person.getUserId().equals(currentUserId)) && (!person.getUserId().equals(BasePersonAdapter.this.authorId)))
              BasePersonAdapter.this.add(person);
          }
        }
        else
        {
          // Single row telling the user that nothing matched
          TypeAheadPerson placeholder = new GroupSharePerson();
          placeholder.setUserName(BasePersonAdapter.this.noResults);
          placeholder.setUserType("-1");
          BasePersonAdapter.this.add(placeholder);
        }
        // Sends one refresh for the whole batch and turns auto-notify back on.
        BasePersonAdapter.this.notifyDataSetChanged();
      }
    };
  }

  protected int getUserNameTextViewResourceId()
  {
    return R.id.typeAheadFullName;
  }

  protected int getUserEmailTextViewResourceId()
  {
    return R.id.typeAheadEmail;
  }
}
