/*
 * Serializable pair of a numeric id and a document name.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Document implements Serializable {

	/**
	 * Defaults to zero until setId is called.
	 */
	private int id;
	private String documentName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDocumentName() {
		return documentName;
	}
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
}
