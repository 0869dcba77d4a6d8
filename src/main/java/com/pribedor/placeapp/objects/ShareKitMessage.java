package com.pribedor.placeapp.objects;

/**
 * A message to share on Facebook or Twitter. A story is a link post with its name, caption,
 * description and picture; a status is only the message text.
 */
public class ShareKitMessage {

	private MessageType type;
	private String message;
	private String name;
	private String caption;
	private String description;
	private String link;
	private String picture;

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public enum MessageType {
		NMShareTypeStory, NMShareTypeStatus
	}
}
