/*
 * Holds one immutable message for the user: a content key from a fixed catalog, a severity, how it
 * should be displayed, and optional extra text. Each instance gets its own random UUID when it is
 * created.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.util.UUID;

public class UserMessage {

	/**
	 * Set by the field initializer before either constructor body runs, so two messages with equal
	 * content still get different IDs.
	 */
	private final UUID messageID = UUID.randomUUID();

	private final MessageContent messageContent;
	private final MessageType messageType;
	private final MessageDisplayType messageDisplayType;
	/**
	 * The three-argument constructor stores an empty string here; the four-argument one stores
	 * whatever it is given, null included.
	 */
	private final String additionalMessage;

	public enum MessageType {
		INFO, WARNING, ERROR
	}

	public enum MessageDisplayType {
		DIALOG, TOAST_SHORT, TOAST_LONG, FATAL
	}

	/**
	 * The INFO, WARN and ERR groups are only a naming convention; the constructors do not check
	 * that messageType matches the group of the content.
	 */
	public enum MessageContent {

		// INFO
		INFO_UNDO_EMPTY, INFO_REDO_EMPTY, INFO_SAVE_OK, INFO_LOAD_OK, INFO_CONNECTION_ESTABLISHED, INFO_CONNECTION_REESTABLISHED, INFO_SYNC_TO_SERVER, INFO_SYNC_FROM_SERVER,

		// WARNING
		WARN_NO_VIDEO_FILES_ALLOWED, WARN_INCOMPATIBLE_FORMAT, WARN_DUPLICATES_NOT_LOADED, WARN_CONNECTION_FAILED, WARN_CONNECTION_LOST, WARN_USE_EXISTING_TYPE,

		// ERROR
		ERR_TYPE_NAME_EMPTY, ERR_ANNOTATION_NAME_EMPTY, ERR_TYPELIBRARY_UPGRADE_FAILED, ERR_TYPELIBRARY_NOT_FOUND, ERR_SKETCH_UPGRADE_FAILED, ERR_FILE_NAME_EMPTY, ERR_FILE_EXISTS, ERR_WRITING_FAILED, ERR_FILE_NOT_FOUND, ERR_NO_STORAGE_ACCESS, ERR_EXPORT_PICTURE_TOO_LARGE, ERR_SYMBOL_TYPE_NAME_EXISTS, ERR_LINK_TYPE_NAME_EXISTS, ERR_LINK_SAME_TYPE_NAME_EXISTS

	}

	public UserMessage(MessageContent content, MessageType messageType,
			MessageDisplayType messageDisplayType, String additionalMessage) {
		this.messageContent = content;
		this.messageType = messageType;
		this.messageDisplayType = messageDisplayType;
		this.additionalMessage = additionalMessage;
	}

	public UserMessage(MessageContent content, MessageType messageType,
			MessageDisplayType messageDisplayType) {
		this.messageContent = content;
		this.messageType = messageType;
		this.messageDisplayType = messageDisplayType;
		this.additionalMessage = "";
	}

	/**
	 * @return the messageID
	 */
	public UUID getMessageID() {
		return messageID;
	}

	/**
	 * @return the messageContent
	 */
	public MessageContent getMessageContent() {
		return messageContent;
	}

	/**
	 * @return the messageType
	 */
	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * @return the messageDisplayType
	 */
	public MessageDisplayType getMessageDisplayType() {
		return messageDisplayType;
	}

	/**
	 * @return the additionalMessage
	 */
	public String getAdditionalMessage() {
		return additionalMessage;
	}

	/**
	 * Includes the random ID, so two messages that are otherwise equal produce different strings.
	 */
	@Override
	public String toString() {
		return "MessageID: " + messageID.toString() + ", Type: "
				+ messageType + ", MessageContent: "
				+ messageContent + ", AdditionalMessage: "
				+ additionalMessage + ", DisplayType: "
				+ messageDisplayType;
	}
}
