/*
 * Holds one process-wide color, so a later configuration without the attribute keeps the earlier
 * value.
 */
package de.valdenia.appcreator.style;

public class StyleHelper
{
	/** Background of headers and list rows, set from the configured style when it is read. */
	public static int listItemBackgroundColor = 0xFFFFFFFF;
}
