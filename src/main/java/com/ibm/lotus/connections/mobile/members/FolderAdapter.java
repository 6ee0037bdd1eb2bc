/*
 * Shows folder search results with an HTML-rendered title and a readable label for the created
 * date. Searching goes through a QuickSearchFilter bound to this adapter.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends TypeAheadAdapter<TypeAheadFolder>
{
  private final Context context;

  public FolderAdapter(Context context, List<TypeAheadFolder> list)
  {
    super(context, R.layout.type_ahead_folder_list_item, list);
    this.layoutId = R.layout.type_ahead_folder_list_item;
    this.context = context;
  }

  public static String getDateHeader(Context context, long time)
  {
    // Negative for future times; unless the time falls today, such times land in the relative-span
    // branch.
    long elapsed = System.currentTimeMillis() - time;
    if (DateUtils.isToday(time))
      return context.getString(R.string.navigation_today);
    if (DateUtils2.isYesterday(time, false))
      return context.getResources().getString(R.string.navigation_yesterday);
    // Within seven days (604800000 ms), a time 3 days back gives a span at day resolution, such as
    // "3 DAYS AGO", upper-cased in the default locale.
    if (elapsed < 604800000L)
      return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 86400000L).toString().toUpperCase(Locale.getDefault());
    String pattern;
    // Within 364 days (31449600000 ms) the label shows weekday, month name and two-digit day
    // without the year; older dates add the year.
    if (elapsed < 31449600000L)
      pattern = "EEEE, MMMM dd";
    else
      pattern = "EEEE, MMMM dd, yyyy";
    // Formatted with the default locale's month and weekday names.
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(Long.valueOf(time));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The folder date must be a numeric millisecond string, or Long.parseLong throws
    // NumberFormatException while the row is bound.
    TypeAheadFolder folder = getItem(position);
    LinearLayout layout = (LinearLayout)convertView;
    if (layout == null)
    {
      layout = new LinearLayout(getContext());
      ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(this.layoutId, layout, true);
    }
    ((TextView)layout.findViewById(R.id.typeAheadFolderName)).setText(Html.fromHtml(folder.getTitle()));
    ((TextView)layout.findViewById(R.id.typeAheadCreated)).setText(getDateHeader(this.context, Long.parseLong(folder.getDate())));
    return layout;
  }

  @Override
  protected JsonApiFilter getTypeAheadFilter()
  {
    return new QuickSearchFilter(this);
  }
}
