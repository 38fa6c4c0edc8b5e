/*
 * Serializable user profile with a numeric userId, fname, lname, email, contact, picture, and car
 * type, number and color.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * An int that stays 0 until setUserId is called.
	 */
	private int userId;
	private String fname;
	private String lname;
	private String email;
	/**
	 * Contact is free text; no format is enforced here.
	 */
	private String contact;
	private String picture;
	/**
	 * The three car fields are separate Strings set independently, so a profile can carry any
	 * subset of them.
	 */
	private String carType;
	private String carNumber;
	private String carColor;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
}
