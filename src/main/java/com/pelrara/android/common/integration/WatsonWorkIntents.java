package com.pelrara.android.common.integration;

import android.content.Intent;
import android.net.Uri;

public class WatsonWorkIntents {

	/**
	 * Build a URI for watson work
	 * For existing space of direct rooms, path = (ID string)
	 * {@code https://watsonwork.me/direct/{path}} or {@code https://watsonwork.me/{path}}
	 *
	 * @param path				The path of the URI that will appear after the domain.
	 * @param directPathFlag	Whether the path is appended without the "direct" segment
	 * @return The Watson Work intent
	 */
	public static Intent buildWatsonWorkIntent(String path, boolean directPathFlag) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https"); //$NON-NLS-1$
		builder.authority("watsonwork.me"); //$NON-NLS-1$
		if (directPathFlag) {
			builder.appendEncodedPath(path);
		} else {
			builder.appendPath("direct").appendEncodedPath(path); //$NON-NLS-1$
		}

		return new Intent(Intent.ACTION_VIEW, builder.build());
	}
}
