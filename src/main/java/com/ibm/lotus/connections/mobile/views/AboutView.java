/*
 * Builds an HTML page of bold labels, each followed by its value, and loads it into this web view.
 * Entries live in an insertion-ordered map keyed by the resolved label text. The factory methods
 * create empty entries to fix the order, and the populate helpers fill in values, using
 * placeholder text for an empty description or tags, then render. The put and add methods only
 * change the map, while setValue, commitEntries and the populate helpers rebuild and reload the
 * whole page.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.BaseWebViewClient;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AboutView extends PressRestrictedWebView
{
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

   /**
    * Insertion order is what the index returned by putEntry and taken by setValue refers to;
    * putting an existing label again replaces its value but keeps its position.
    */
   private Map<String, String> sections = new LinkedHashMap<String, String>();

   public AboutView(Context context)
   {
      super(context);
   }

   public AboutView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public AboutView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   /**
    * Adds one empty entry per label resource, in argument order, so later calls with the same
    * labels only fill in values.
    */
   public AboutView(Context context, int... labels)
   {
      super(context);
      addEntries(labels);
   }

   public static AboutView createSummaryView(Context context)
   {
      return new AboutView(context, R.string.description, R.string.tags);
   }

   public static AboutView createDetailView(Context context)
   {
      return new AboutView(context, R.string.title_label, R.string.description, R.string.tags, R.string.created);
   }

   /**
    * TextUtils.isEmpty treats null as empty, so a null or empty description or tags value shows
    * the placeholder string instead.
    */
   public static void populateSummary(AboutView view, String description, String tags)
   {
      if (TextUtils.isEmpty(description))
         description = view.getContext().getString(R.string.no_description);

      if (TextUtils.isEmpty(tags))
         tags = view.getContext().getString(R.string.none_found);

      view.addEntryFromResource(R.string.description, description);
      view.addEntryFromResource(R.string.tags, tags);
      view.renderSections();
   }

   public static void populateDetails(AboutView view, String title, String description, String tags, String created)
   {
      if (TextUtils.isEmpty(description))
         description = view.getContext().getString(R.string.no_description);

      if (TextUtils.isEmpty(tags))
         tags = view.getContext().getString(R.string.none_found);

      view.addEntryFromResource(R.string.title_label, title);
      view.addEntryFromResource(R.string.description, description);
      view.addEntryFromResource(R.string.tags, tags);
      view.addEntryFromResource(R.string.created, created);
      view.renderSections();
   }

   /**
    * Returns the total entry count afterwards, not the number added; a label already present is
    * reset to an empty value in place.
    */
   public int addEntries(int... labels)
   {
      for (int resId : labels)
      {
         addEmptyEntry(resId);
      }
      return sections.size();
   }

   public int addEmptyEntry(int labelResId)
   {
      return addEntryFromResource(labelResId, ""); //$NON-NLS-1$
   }

   public int addEntryFromResource(int labelResId, String value)
   {
      String label = getContext().getString(labelResId);
      return putEntry(label, value);
   }

   /**
    * Finds the label's position by copying the key set to an array and searching it; with
    * Description and Tags present, putting Tags again returns 1.
    */
   public int putEntry(String label, String value)
   {
      sections.put(label, value);
      return Arrays.asList(sections.keySet().toArray()).indexOf(label);
   }

   public void setValueFromResource(int itemIndex, int valResId)
   {
      String value = getContext().getString(valResId);
      setValue(itemIndex, value);
   }

   public void setFormattedValue(int itemIndex, int formatResId, Object... formatArgs)
   {
      String value = getContext().getString(formatResId, formatArgs);
      setValue(itemIndex, value);
   }

   /**
    * itemIndex must lie between 0 and size minus 1, or the array lookup throws; every call reloads
    * the page.
    */
   public void setValue(int itemIndex, CharSequence value)
   {
      String label = (String) sections.keySet().toArray()[itemIndex];
      sections.put(label, value.toString());
      renderSections();
   }

   /**
    * Shows the entries put so far.
    */
   public void commitEntries()
   {
      renderSections();
   }

   /**
    * Each entry becomes a bold label, a line break, and a div holding the value whose id is the
    * label text; the whole output is wrapped in an rtl div when the default locale lays out right
    * to left.
    */
   public void renderSections()
   {
      StringBuilder builder = new StringBuilder();

      Iterator<String> iter = sections.keySet().iterator();

      // A layout direction of 1 means right-to-left
      boolean rtl = BidiHelper.getLayoutDirection(Locale.getDefault()) == 1;

      builder.append(rtl ? "<div dir=\"rtl\">" : "");

      while (iter.hasNext())
      {
         String label = iter.next();
         builder.append("<b>");
         builder.append(label);
         builder.append("</b><br><div id="); //$NON-NLS-1$
         builder.append(label);
         builder.append(">");
         builder.append(sections.get(label));
         builder.append("</div><br><br>"); //$NON-NLS-1$

      }
      
      builder.append(rtl ? "</div>" : "");
      
      // With no current server configuration the page loads without a base URL; otherwise relative
      // references in values resolve against the server URL.
      if (ServerConfig.getCurrentInstance() == null)
      {
         super.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
         super.loadDataWithBaseURL(ServerConfig.getCurrentInstance().getServerUrlAsUri().toString(), builder.toString(), "text/html", "UTF-8", null); //$NON-NLS-1$ //$NON-NLS-2$
      }

   }

   /**
    * Runs on every attach, so any client set earlier is replaced by a new BaseWebViewClient and
    * built-in zoom is turned on again.
    */
   @Override
   protected void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      BaseWebViewClient client = new BaseWebViewClient();
      WebSettings settings = super.getSettings();
      settings.setBuiltInZoomControls(true);
      super.setWebViewClient(client);
   }
}
