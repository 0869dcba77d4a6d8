package com.pribedor.placeapp.objects;

/**
 * The fields every RSS feed item has, which RSSFeedHandler fills and the RSS fragments share.
 */
public interface RSSItem {

	String getTitle();

	void setTitle(String title);

	String getDescription();

	void setDescription(String description);

	String getLink();

	void setLink(String link);

	String getImageUrl();

	void setImageUrl(String imageUrl);
}
