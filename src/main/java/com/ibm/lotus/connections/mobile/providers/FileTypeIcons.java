/*
 * Maps a MIME type string to a drawable resource id, falling back to the entry under the key
 * "default" when the type is null or not registered. The static block fills one shared map when
 * the class loads, and getIcon and getIconAt only read it after that. Every registered array holds
 * the same four variants in the same order (ft_, ft_grid_, ft_details_, ft_card_), so one index
 * picks the same kind of icon for any type.
 */
package com.ibm.lotus.connections.mobile.providers;

import com.ibm.lotus.connections.mobile.R;

import java.util.HashMap;

public class FileTypeIcons {

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-S68, Copyright Northwind Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.";

	/**
	 * Keys are exact MIME strings, so the lookup is case-sensitive and does not strip parameters:
	 * "IMAGE/PNG" or "text/plain; charset=utf-8" miss and get the default icons. The map must be
	 * declared above the static block, because static initializers run in textual order and the
	 * block writes into it.
	 */
	private static final HashMap<String, int[]> iconsByMimeType = new HashMap<>(27);

	/**
	 * Returns slot 0 of the type's array, the ft_ variant; for "application/pdf" that is
	 * R.drawable.ft_pdf.
	 */
	public static int getIcon(String mimeType) {
		return getIconAt(mimeType, 0);
	}

	/**
	 * index must be 0 to 3, the length of every registered array, or the read throws
	 * ArrayIndexOutOfBoundsException. For example, getIconAt("image/jpeg", 1) gives ft_grid_photo,
	 * while getIconAt("image/webp", 1) finds no entry and gives ft_grid_default.
	 */
	public static int getIconAt(String mimeType, int index) {
		// A null type skips the map and takes the fallback below. The "default" entry has to stay
		// registered, or icons would still be null here and the index read would throw
		// NullPointerException.
		int[] icons = mimeType != null ? iconsByMimeType.get(mimeType) : null;
		if (icons == null) {
			icons = iconsByMimeType.get("default");
		}

		return icons[index];
	}

	/**
	 * Stores the caller's array itself, not a copy, and registering a type again replaces its
	 * earlier entry. Several types share one look by passing equal arrays; for example, the three
	 * archive types all map to the ft_compressed variants.
	 */
	private static void registerIcons(String mimeType, int... iconIds) {
		iconsByMimeType.put(mimeType, iconIds);
	}

	static {
		// Runs once at class load, before any getIcon call can read the map. Types in one visual
		// category (archives, word processing, spreadsheets, presentations, photos, audio, video,
		// code) get identical four-slot arrays.
		registerIcons("application/zip", new int[] { R.drawable.ft_compressed, R.drawable.ft_grid_compressed,
				R.drawable.ft_details_compressed, R.drawable.ft_card_compressed });
		registerIcons("application/x-tar", new int[] { R.drawable.ft_compressed, R.drawable.ft_grid_compressed,
				R.drawable.ft_details_compressed, R.drawable.ft_card_compressed });
		registerIcons("application/x-gzip", new int[] { R.drawable.ft_compressed, R.drawable.ft_grid_compressed,
				R.drawable.ft_details_compressed, R.drawable.ft_card_compressed });
		registerIcons("text/plain", new int[] { R.drawable.ft_wordprocessing, R.drawable.ft_grid_wordprocessing,
				R.drawable.ft_details_wordprocessing, R.drawable.ft_card_wordprocessing });
		registerIcons("application/pdf", new int[] { R.drawable.ft_pdf, R.drawable.ft_grid_pdf,
				R.drawable.ft_details_pdf, R.drawable.ft_card_pdf });
		registerIcons("application/vnd.oasis.opendocument.excel", new int[] { R.drawable.ft_spreadsheet,
				R.drawable.ft_grid_spreadsheet, R.drawable.ft_details_spreadsheet, R.drawable.ft_card_spreadsheet });
		registerIcons("application/vnd.oasis.opendocument.presentation", new int[] { R.drawable.ft_presentation,
				R.drawable.ft_grid_presentation, R.drawable.ft_details_presentation, R.drawable.ft_card_presentation });
		registerIcons("application/vnd.oasis.opendocument.text", new int[] { R.drawable.ft_wordprocessing,
				R.drawable.ft_grid_wordprocessing, R.drawable.ft_details_wordprocessing,
				R.drawable.ft_card_wordprocessing });
		registerIcons("application/vnd.ms-excel", new int[] { R.drawable.ft_spreadsheet, R.drawable.ft_grid_spreadsheet,
				R.drawable.ft_details_spreadsheet, R.drawable.ft_card_spreadsheet });
		registerIcons("application/vnd.ms-powerpoint", new int[] { R.drawable.ft_presentation,
				R.drawable.ft_grid_presentation, R.drawable.ft_details_presentation, R.drawable.ft_card_presentation });
		registerIcons("application/msword", new int[] { R.drawable.ft_wordprocessing,
				R.drawable.ft_grid_wordprocessing, R.drawable.ft_details_wordprocessing,
				R.drawable.ft_card_wordprocessing });
		registerIcons("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				new int[] { R.drawable.ft_wordprocessing, R.drawable.ft_grid_wordprocessing,
						R.drawable.ft_details_wordprocessing, R.drawable.ft_card_wordprocessing });
		registerIcons("application/vnd.openxmlformats-officedocument.presentationml.presentation",
				new int[] { R.drawable.ft_presentation, R.drawable.ft_grid_presentation,
						R.drawable.ft_details_presentation, R.drawable.ft_card_presentation });
		registerIcons("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				new int[] { R.drawable.ft_spreadsheet, R.drawable.ft_grid_spreadsheet,
						R.drawable.ft_details_spreadsheet, R.drawable.ft_card_spreadsheet });
		registerIcons("application/vnd.openxmlformats-officedocument.excelml.sheet",
				new int[] { R.drawable.ft_spreadsheet, R.drawable.ft_grid_spreadsheet,
						R.drawable.ft_details_spreadsheet, R.drawable.ft_card_spreadsheet });
		registerIcons("image/png", new int[] { R.drawable.ft_photo, R.drawable.ft_grid_photo,
				R.drawable.ft_details_photo, R.drawable.ft_card_photo });
		registerIcons("image/jpg", new int[] { R.drawable.ft_photo, R.drawable.ft_grid_photo,
				R.drawable.ft_details_photo, R.drawable.ft_card_photo });
		registerIcons("image/jpeg", new int[] { R.drawable.ft_photo, R.drawable.ft_grid_photo,
				R.drawable.ft_details_photo, R.drawable.ft_card_photo });
		registerIcons("image/gif", new int[] { R.drawable.ft_photo, R.drawable.ft_grid_photo,
				R.drawable.ft_details_photo, R.drawable.ft_card_photo });
		registerIcons("image/bmp", new int[] { R.drawable.ft_photo, R.drawable.ft_grid_photo,
				R.drawable.ft_details_photo, R.drawable.ft_card_photo });
		registerIcons("audio/mpeg", new int[] { R.drawable.ft_audio, R.drawable.ft_grid_audio,
				R.drawable.ft_details_audio, R.drawable.ft_card_audio });
		registerIcons("audio/x-wav", new int[] { R.drawable.ft_audio, R.drawable.ft_grid_audio,
				R.drawable.ft_details_audio, R.drawable.ft_card_audio });
		registerIcons("video/mp4", new int[] { R.drawable.ft_video, R.drawable.ft_grid_video,
				R.drawable.ft_details_video, R.drawable.ft_card_video });
		registerIcons("video/quicktime", new int[] { R.drawable.ft_video, R.drawable.ft_grid_video,
				R.drawable.ft_details_video, R.drawable.ft_card_video });
		registerIcons("video/x-msvideo", new int[] { R.drawable.ft_video, R.drawable.ft_grid_video,
				R.drawable.ft_details_video, R.drawable.ft_card_video });
		registerIcons("video/3gpp", new int[] { R.drawable.ft_video, R.drawable.ft_grid_video,
				R.drawable.ft_details_video, R.drawable.ft_card_video });
		registerIcons("application/xml", new int[] { R.drawable.ft_code, R.drawable.ft_grid_code,
				R.drawable.ft_details_code, R.drawable.ft_card_code });
		registerIcons("text/html", new int[] { R.drawable.ft_code, R.drawable.ft_grid_code, R.drawable.ft_details_code,
				R.drawable.ft_card_code });
		// This is the fallback entry getIconAt reads for null or unknown types. Its key is an
		// ordinary map key, so passing "default" as the type returns these same icons.
		registerIcons("default", new int[] { R.drawable.ft_default, R.drawable.ft_grid_default,
				R.drawable.ft_details_default, R.drawable.ft_card_default });
	}
}
