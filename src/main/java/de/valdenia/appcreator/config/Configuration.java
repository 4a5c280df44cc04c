/*
 * Holds what ConfigurationHelper reads; the fields are package-private so only that reader fills
 * them.
 */
package de.valdenia.appcreator.config;

import java.util.ArrayList;

public class Configuration
{
	ArrayList<Content> contents = new ArrayList<Content>();
	Style style = new Style();
	String admobKey;

	public ArrayList<Content> getContents()
	{
		// Returns the list itself, so a caller's changes show in this configuration.
		return contents;
	}

	public Style getStyle()
	{
		return style;
	}
}
