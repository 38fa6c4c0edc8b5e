/*
 * Serializable chat message holding message, myMessage and sentTime, all as Strings.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Message implements Serializable {

	private String message;
	private String myMessage;
	/**
	 * Stored exactly as given; no time format is parsed or applied here.
	 */
	private String sentTime;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMyMessage() {
		return myMessage;
	}
	public void setMyMessage(String myMessage) {
		this.myMessage = myMessage;
	}
	public String getSentTime() {
		return sentTime;
	}
	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}
}
