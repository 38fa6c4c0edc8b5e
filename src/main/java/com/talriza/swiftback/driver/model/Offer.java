/*
 * Serializable offer with its id, source and destination addresses, request date and time,
 * distance, total with its unit, and an Owner.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Offer implements Serializable {

	private int offerId;
	private String sourceAdd;
	private String destAddress;
	/**
	 * Date and time are kept as two separate Strings, exactly as given.
	 */
	private String requestDate;
	private String requestTime;
	/**
	 * Distance and total are text, so any number parsing or formatting is left to the caller.
	 */
	private String distance;
	private String total;
	private String unit;
	/**
	 * Owner is itself Serializable, so serializing an Offer also carries the owner, including its
	 * list of Rating entries.
	 */
	private Owner owner;

	public int getOfferId() {
		return offerId;
	}
	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}
	public String getSourceAdd() {
		return sourceAdd;
	}
	public void setSourceAdd(String sourceAdd) {
		this.sourceAdd = sourceAdd;
	}
	public String getDestAddress() {
		return destAddress;
	}
	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}
	public String getRequestDate() {
		return requestDate;
	}
	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public Owner getOwner() {
		return owner;
	}
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
}
