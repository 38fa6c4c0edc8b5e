/*
 * Serializable profile with an id, names, email, phone, picture, a float fututreRating, a rating
 * count, a list of Rating entries, and bio, gender and occupation.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Owner implements Serializable {

	private String ownerId;
	private String name;
	private String lastName;
	private String email;
	private String phone;
	private String picture;
	/**
	 * A float that stays 0 until set.
	 */
	private float fututreRating;
	/**
	 * Kept as a String, separate from fututreRating; nothing here ties it to the size of
	 * listRating.
	 */
	private String numRating;
	/**
	 * No default: null until setListRating is called. The getter returns this same list, so a
	 * caller that adds to it changes this Owner.
	 */
	private ArrayList<Rating> listRating;
	private String bio;
	private String gender;
	private String occupation;

	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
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
	public float getFututreRating() {
		return fututreRating;
	}
	public void setFututreRating(float fututreRating) {
		this.fututreRating = fututreRating;
	}
	public String getNumRating() {
		return numRating;
	}
	public void setNumRating(String numRating) {
		this.numRating = numRating;
	}
	public ArrayList<Rating> getListRating() {
		return listRating;
	}
	public void setListRating(ArrayList<Rating> listRating) {
		this.listRating = listRating;
	}
	public String getBio() {
		return bio;
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getOccupation() {
		return occupation;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
}
