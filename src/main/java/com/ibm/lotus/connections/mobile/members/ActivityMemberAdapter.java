/*
 * Lists the members of one activity and narrows them as the user types. getFilter creates one
 * inner filter. Its request asks the activities service for the access list of containerId, with
 * ps set to 100. publishResults then keeps only the entries whose title contains the typed text.
 * The members field and the ArrayAdapter's storage are the same list, so clearing and refilling
 * members changes the rows shown.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.services.ActivitiesUriHandler;
import com.ibm.lotus.connections.mobile.services.BaseDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityMemberAdapter extends ArrayAdapter<ActivityMember>
{
  protected final String PAGE_SIZE = "100";
  protected String containerId;
  protected Filter filter;
  protected List<ActivityMember> members;

  public ActivityMemberAdapter(Context context, ArrayList<ActivityMember> list)
  {
    super(context, R.layout.type_ahead_person_list_item, list);
    // ArrayAdapter keeps this list object as its backing store, so later edits to members are
    // edits to the adapter's rows.
    this.members = list;
  }

  public ActivityMemberAdapter(Context context, ArrayList<ActivityMember> members, String containerId)
  {
    this(context, members);
    this.containerId = containerId;
    this.members = members;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ActivityMember member = getItem(position);
    Context context = parent.getContext();
    View view = convertView;
    if (view == null)
      view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.list_item_person, parent, false);
    ProfileHelper.bindListItem(view, member.getContributor().getName(), null, member.getContributor().getUserId());
    return view;
  }

  @Override
  public Filter getFilter()
  {
    // Created once and reused, so every call returns the same filter.
    if (this.filter == null)
      this.filter = new ActivityMemberSearchFilter();
    return this.filter;
  }

  public class ActivityMemberSearchFilter extends ActivityMemberFilter
  {
    protected ActivityMemberSearchFilter()
    {
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results)
    {
      // With zero results the current rows are kept as they are, but a refresh is still sent.
      if (results.count > 0)
      {
        // Held off until the end; notifyDataSetChanged below sends one refresh for the batch and
        // turns auto-notify back on.
        ActivityMemberAdapter.this.setNotifyOnChange(false);
        ActivityMemberAdapter.this.members.clear();
        Locale locale = Locale.getDefault();
        String query = constraint.toString().toLowerCase(locale);
        for (ActivityMember member : (List<ActivityMember>)results.values)
        {
          // The match is a case-insensitive substring test in the default locale; for example, the
          // query "ann" keeps a member titled "Joanna".
          if (member.getTitle().toString().toLowerCase(locale).contains(query))
            ActivityMemberAdapter.this.members.add(member);
        }
      }
      ActivityMemberAdapter.this.notifyDataSetChanged();
    }

    @Override
    protected BaseDataService getServiceHelper()
    {
      return new ActivitiesUriHandler();
    }

    @Override
    protected String getLink()
    {
      return "/service/atom2/acl";
    }

    @Override
    protected String getServiceName()
    {
      return "activities";
    }

    @Override
    protected void setApiParams(Uri.Builder builder, CharSequence constraint)
    {
      // The typed text is not sent; the server returns the whole list, and publishResults does the
      // narrowing.
      builder.appendQueryParameter("activityUuid", ActivityMemberAdapter.this.containerId);
      builder.appendQueryParameter("ps", "100");
    }
  }
}
