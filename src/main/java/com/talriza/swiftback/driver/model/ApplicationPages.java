/*
 * Serializable holder for one page entry with a numeric id, title, data text, unread count and
 * icon.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class ApplicationPages implements Serializable {

	private int id;
	private String title;
	private String data;
	/**
	 * A plain int, so a page with nothing set reads as zero unread.
	 */
	private int unRead;
	private String icon;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getUnRead() {
		return unRead;
	}
	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
