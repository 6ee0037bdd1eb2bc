/*
 * Runs the network half of activity member search. It fetches an Atom feed of ActivityMember
 * entries from the URL the subclass builds and hands the list to publishResults.
 */
package com.ibm.lotus.connections.mobile.members;

import android.text.TextUtils;
import android.widget.Filter;

import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class ActivityMemberFilter extends ApiFilter
{
  @Override
  protected Filter.FilterResults performFiltering(CharSequence constraint)
  {
    Filter.FilterResults results = new Filter.FilterResults();
    List<ActivityMember> members = Collections.emptyList();
    // Null or empty input makes no request and yields a count of 0 with an empty list.
    if (!TextUtils.isEmpty(constraint))
    {
      try
      {
        String apiUrl = getApiUrl(constraint);
        Feed feed = new Feed(ActivityMember.class);
        members = AtomClient.getInstance().get(apiUrl, feed).getElements();
      }
      catch (IOException e)
      {
        // A failed read is printed to the stack trace and treated as no members.
        e.printStackTrace();
      }
    }
    // A feed with no element list is reported as zero results with an empty list, never as null
    // values.
    results.count = members == null ? 0 : members.size();
    if (members == null)
      members = Collections.emptyList();
    results.values = members;
    return results;
  }

  @Override
  public CharSequence convertResultToString(Object resultValue)
  {
    // This is the text placed in the input when a suggestion is picked.
    return ((ActivityMember)resultValue).getTitle().getText();
  }
}
