/*
 * Serializable rating entry with fname, pic, rating and comment, all Strings.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Rating implements Serializable {

	private String fname;
	private String pic;
	/**
	 * The rating value is text, so a caller that needs a number must parse it and handle values
	 * that do not parse.
	 */
	private String rating;
	private String comment;

	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
