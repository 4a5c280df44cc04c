/*
 * Keeps the configured header image name and turns it into a drawable on request.
 */
package de.valdenia.appcreator.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Style
{
	/** Header image file, relative to the contents folder; null where none is configured. */
	String header;

	public Drawable getHeader(Context context)
	{
		// Decodes the file anew on every call.
		return header == null ? null : ConfigurationHelper.getDrawable(context, header);
	}
}
