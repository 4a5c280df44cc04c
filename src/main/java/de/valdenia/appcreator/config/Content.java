/*
 * Plain data for one configured content, filled by ConfigurationHelper from a content element.
 */
package de.valdenia.appcreator.config;

/**
 * One configured content: a page of the main screen and its tab.
 */
public class Content
{
	/**
	 * Names must match the XML type attribute exactly.
	 */
	public enum Type { ONLINEWEBSITE, OFFLINEHTML, YOUTUBE, TWITTER, FACEBOOK, RSS, MOVIE, AUDIO, PDF }

	public Type type;
	public String url;
	public String title;
	/** Image file of the tab, relative to the contents folder. */
	public String icon;
}
