/*
 * Applies a configured text direction to Android text views and wraps strings with Unicode
 * direction controls, from API 19 on. The enabled flag is static and so shared by every instance,
 * while each instance keeps its own direction code; isEnabled needs both the flag and API 19.
 * Settings arrive as levels 1 to 3, which toDirectionCode maps to view direction constants.
 * updateAll pushes a change to each registered view whose entry has no direction of its own. Edit
 * texts also get a BidiActionModeCallback so the user can toggle direction from the selection bar.
 */
package com.pelrara.android.common.ui.bidi;

import static android.view.View.TEXT_ALIGNMENT_VIEW_START;
import static android.view.View.TEXT_DIRECTION_FIRST_STRONG;
import static android.view.View.TEXT_DIRECTION_LTR;
import static android.view.View.TEXT_DIRECTION_RTL;

import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrara.android.common.ui.bidi.BidiUtil.ProxyChannel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 Shared code for support of Bidi in text views
 */
public class BidiHelper
	{
	/**
	 * Static, so setEnabled on any instance switches support for all of them.
	 */
	private static boolean enabled = false;
	/**
	 * Current direction as a view constant, or -1 when none is set; -1 makes wrapText and
	 * updateAll leave text alone.
	 */
	private int direction = -1;
	/**
	 * Entries keyed by view id; notifyDirection finds a view here by its getId value.
	 */
	private static Map<Integer,ViewDirectionEntry> registeredViews = new HashMap<Integer,ViewDirectionEntry>();
	/**
	 * Label that marks an entry as a multi-line editor whose lines are re-marked by its watcher
	 * instead of being wrapped.
	 */
	private static String mleTag = "MLE"; //$NON-NLS-1$
	
	public BidiHelper(boolean isEnabled, int level)
		{
		setEnabled(isEnabled);
		direction = toDirectionCode(level);
		}
	
	public boolean isActive()
		{
		return enabled;
		}
	
	public void setEnabled(boolean isEnabled)
		{
		enabled = isEnabled;
		}
	
	public void setDirection(int newDirection)
		{
		int code = toDirectionCode(newDirection);
		
		// Only a changed code is pushed; a level that maps to -1 is also ignored by updateAll, so
		// the current direction is kept.
		if (code != direction)
			{
			updateAll(code, false);
			}
		}
	
	void updateAll(int newDirection, boolean force)
		{
		// force re-applies a direction equal to the current one.
		if (isEnabled() && newDirection != -1 && (newDirection != direction || force))
			{
			direction = newDirection;

			ProxyChannel channel;
			for (Integer key : registeredViews.keySet())
				{
				ViewDirectionEntry entry = registeredViews.get(key);
				// Views that were given a direction of their own through notifyDirection are left
				// as they are.
				if (!entry.isDirectionSet())
					{
					TextView view = entry.getView();
					String label = entry.getText();
					// An empty label means the direction is set on the view itself; the MLE label
					// re-marks the lines of a multi-line editor; any other label rewraps the whole
					// text under that label's rules.
					if ("".equals(label)) //$NON-NLS-1$
						{
						applyTo(view, direction, true, true);
						}
					else if (mleTag.equals(label))
						{
						entry.getEditor().reformat(direction, false);
						installActionMode((EditText)view);
						}
					else 
						{
						// First-strong, and any value other than LTR or RTL, is wrapped on the
						// AUTO channel.
						if (direction == TEXT_DIRECTION_LTR)
							channel = ProxyChannel.LTR;
						else if (direction == TEXT_DIRECTION_RTL)
							channel = ProxyChannel.RTL;
						else
							channel = ProxyChannel.AUTO;
		
						view.setText(BidiUtil.wrap(view.getText().toString(), label, channel));
						}
					}
				}
					
			}
		}
	
	void applyTo(TextView view, int direction, boolean doNotify, boolean installActionMode)
		{
		if (isEnabled() && view != null)
			{
			if (view instanceof EditText)
				applyDirectionToEditText((EditText)view, direction, installActionMode);
			else
				applyDirection(view, direction);
			
			if (!doNotify)
				notifyDirection(view, direction);
			}
		}
	
	String wrapWithDirection(String text, String dirCode, int direction)
		{
		if (isEnabled())
			{
			// LTR, RTL and first-strong map to their own channels; anything else, including -1,
			// uses DEFAULT. The label is lowercased, so "File" and "file" reach BidiUtil.wrap as
			// the same label.
			ProxyChannel channel = direction == TEXT_DIRECTION_LTR 
					? ProxyChannel.LTR : direction == TEXT_DIRECTION_RTL
					? ProxyChannel.RTL : direction == TEXT_DIRECTION_FIRST_STRONG ?
					ProxyChannel.AUTO : ProxyChannel.DEFAULT;

			text = BidiUtil.wrap(text, dirCode.toLowerCase(), channel);
			}
		
		return text;
		}
	
	private static void notifyDirection(TextView view, int direction)
		{
		if (isEnabled())
			{
			// Views not registered under their id are ignored.
			ViewDirectionEntry entry = registeredViews.get((view.getId()));
			if (entry != null)
				{
				entry.setDirection(direction);
				}
			}
		}
	
	public void apply(TextView view, boolean notifyOnly)
		{
		applyTo(view, direction, notifyOnly, true);
		}

	public void applyWithOptions(TextView view, boolean notifyOnly, boolean delayActionMode)
		{
		applyTo(view, direction, notifyOnly, delayActionMode);
		}
	
	public String wrapLabeled(String text, String label)
		{
		return wrapWithDirection(text, label, direction);
		}
	
	private static int toDirectionCode(int level)
		{
		// Levels 1, 2 and 3 give LTR, RTL and first-strong; any other level, and every level below
		// API 19, gives -1, meaning no direction.
		int result = -1;
		if(Build.VERSION.SDK_INT < 19)
			{
			return result;
			}
		switch (level)
			{
			case 1 :
				result = TEXT_DIRECTION_LTR;
				break;
			case 2 :
				result = TEXT_DIRECTION_RTL;
				break;
			case 3 :
				result = TEXT_DIRECTION_FIRST_STRONG;
				break;
			}
		return result;
		}
	
	protected static void applyDirection(TextView view, int direction)
		{
		if (Build.VERSION.SDK_INT >= 19 )
			{
			// Alignment follows the view start, so it turns with the direction; a direction of -1
			// keeps the view's current one.
			view.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
			if (direction != -1)
				{
				view.setTextDirection(direction);
				}
			}
		}
	
	protected static void applyDirectionToEditText(EditText editText, int direction, boolean doActionMode)
		{
		if(Build.VERSION.SDK_INT >= 19)
			{
			// A multi-line field takes only an explicit LTR or RTL, and only while its text holds
			// no LRM or RLM, because marked lines carry their own direction; a single-line field
			// takes any direction.
			if ((editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE)
				{
				if (direction == TEXT_DIRECTION_RTL || direction == TEXT_DIRECTION_LTR) 
					{
					String content = String.valueOf(editText.getText());
					// text that already holds direction marks keeps its direction
					if (content.indexOf('\u200e') == -1 && content.indexOf('\u200f') == -1)
						{
						editText.setTextDirection(direction);
						// make sure displayed
						if (editText.getText().length() > 0)
							editText.setText(editText.getText());
						}
					}
				}
			else
				{
				editText.setTextDirection(direction);

				// make sure displayed
				if (editText.getText().length() > 0)
					editText.setText(editText.getText());
				}
			
			if (doActionMode)
				installActionMode(editText);
			}
		}

		

	// the first strong character decides; left to right when there is none
	static int resolveDirection(int direction, String tester)
		{
		// Below API 19 the answer is always first-strong, and an explicit LTR or RTL comes back
		// unchanged. Digits and spaces are not strong, so digits followed by a Hebrew word resolve
		// to RTL. Whitespace-only text skips the scan and gives LTR.
		int result = TEXT_DIRECTION_FIRST_STRONG;
		if(Build.VERSION.SDK_INT >= 19)
			{
			result = direction;
			if (direction != TEXT_DIRECTION_RTL && direction != TEXT_DIRECTION_LTR)
				{
				result = TEXT_DIRECTION_LTR;
				if (tester.trim().length() != 0)
					{
					for (int i = 0; i < tester.length(); i++)
						{
						byte dir = Character.getDirectionality(tester.charAt(i));
						if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
							{
							result = TEXT_DIRECTION_RTL;
							break;
							}
						if (dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
							{
							result = TEXT_DIRECTION_LTR;
							break;
							}
						}
					}
				}
			}
		return result;
		}
	
	public static boolean isEnabled()
		{
		return Build.VERSION.SDK_INT >= 19 && enabled;
		}
	
	static String wrapWithMarks(String text, int dir)
		{
		if (Build.VERSION.SDK_INT >= 19)
			{
			// An explicit LTR or RTL passes through resolveDirection unchanged, so only
			// first-strong looks at the text itself.
			boolean textRtl = BidiHelper.resolveDirection(dir, text) == TEXT_DIRECTION_RTL;
			boolean sysRtl = BidiHelper.getLayoutDirection(Locale.getDefault()) != 0;
			int leader = textRtl ? 0x202b : 0x202a;
			int tail = sysRtl ? 0x200f : 0x200e;
			StringBuffer buf = new StringBuffer();
			// The result is the system mark (RLM for a right-to-left locale, else LRM), an
			// embedding opener (RLE for right-to-left text, else LRE), an LRM and an RLM, the
			// text, PDF closing the embedding, and the system mark again. For "abc" under an
			// English locale that gives LRM, LRE, LRM, RLM, abc, PDF, LRM.
			buf.append((char)tail).append((char)leader).append((char)(0x200e)).append((char)(0x200f)).append(text).append((char)(0x202c)).append((char)tail);
			text = buf.toString();
			}
		return text;
		}
	
	/**
	 * True for a locale whose language is written right to left.
	 */
	public static boolean isInRtlLangs(Locale locale)
		{
		return TextUtils.getLayoutDirectionFromLocale(locale) == android.view.View.LAYOUT_DIRECTION_RTL;
		}
	
	public static int getLayoutDirection(Locale locale)
		{
		// Below API 19 every locale counts as left to right (0).
		return Build.VERSION.SDK_INT < 19 ? 0 : TextUtils.getLayoutDirectionFromLocale(locale);
		}
	
	
	public String wrapText(String text)
		{
		// Null text, no direction or disabled support returns the input unchanged.
		return isEnabled() && direction != -1 && text != null ? wrapWithMarks(text, direction) : text;
		}
		
	// The names the app's pages use. Plain texts (names, titles, descriptions) go through
	// wrapText; structured texts name their rules (for example "file") and go through wrapLabeled.

	public String formatText(String text)
		{
		return wrapText(text);
		}

	public String formatName(String name)
		{
		return wrapText(name);
		}

	public String formatUserName(String name)
		{
		return wrapText(name);
		}

	public String formatDisplayName(String name)
		{
		return wrapText(name);
		}

	public String toDisplayName(String name)
		{
		return wrapText(name);
		}

	public String getCommonName(String name)
		{
		return wrapText(name);
		}

	public String getDisplayName(String name)
		{
		return wrapText(name);
		}

	public String formatDisplayText(String text)
		{
		return wrapText(text);
		}

	public String getDisplayText(String text)
		{
		return wrapText(text);
		}

	public String formatForDisplay(String text)
		{
		return wrapText(text);
		}

	public String formatTitle(String title)
		{
		return wrapText(title);
		}

	public String formatVersion(String version)
		{
		return wrapText(version);
		}

	public String localize(String text)
		{
		return wrapText(text);
		}

	public String getTextPrefix(String text)
		{
		return wrapText(text);
		}

	public String formatFileName(String fileName)
		{
		// The label is lowercased again in wrapWithDirection before it reaches BidiUtil.wrap.
		return wrapLabeled(fileName, "file"); //$NON-NLS-1$
		}

	public String formatTitle(String title, String label)
		{
		return wrapLabeled(title, label);
		}

	public String formatLabel(String text, String label)
		{
		return wrapLabeled(text, label);
		}

	public String formatForDisplay(String text, String label)
		{
		return wrapLabeled(text, label);
		}

	public String getDisplayName(String name, String label)
		{
		return wrapLabeled(name, label);
		}

	public String getLabel(String text, String label)
		{
		return wrapLabeled(text, label);
		}

	public void setBidiEnabled(boolean isEnabled)
		{
		// Alias of setEnabled, so it also switches the shared static flag.
		setEnabled(isEnabled);
		}

	public void setTextDirection(int level)
		{
		// Takes a level from 1 to 3, not a view direction constant, because it goes through
		// toDirectionCode.
		setDirection(level);
		}

	/**
	 * True when bidi support is on and the text direction is right to left.
	 */
	public boolean isRtl()
		{
		return isEnabled() && direction == TEXT_DIRECTION_RTL;
		}

	/**
	 * Views take a text direction from API 19 on.
	 */
	public boolean isTextDirectionSupported()
		{
		return Build.VERSION.SDK_INT >= 19;
		}

	/**
	 * True when bidi support is on and a text direction is set.
	 */
	public boolean isTextDirectionEnabled()
		{
		return isEnabled() && direction != -1;
		}

	private static void installActionMode(EditText editText)
		{
		// Each call makes a new callback, which replaces any custom selection callback the field
		// already had.
		editText.setCustomSelectionActionModeCallback(new BidiActionModeCallback(editText));
		}

	}
