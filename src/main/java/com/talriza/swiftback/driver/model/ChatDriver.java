/*
 * Serializable chat contact with identity, email, phone, picture and an unread counter.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class ChatDriver implements Serializable {

	/**
	 * The id is a String here, unlike the int ids of Document and User.
	 */
	private String id;
	private String fullName;
	private String email;
	private String phone;
	private String picture;
	/**
	 * A plain int that defaults to zero; nothing here bounds it or keeps it from going negative.
	 */
	private int unread;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
}
