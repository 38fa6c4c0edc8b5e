/*
 * Serializable record of one request: two addresses, two coordinate pairs plus a third pair,
 * scheduled date and time, payment and fare text, passenger details and a linked Owner. It is a
 * plain bean whose setters store values unchanged and whose getters return them, with no checks
 * between related fields. Serialization succeeds only if the Owner it holds is itself serializable
 * or null.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Future implements Serializable {
	
	

	/**
	 * The accessors keep this exact spelling as getRequstId and setRequstId.
	 */
	private String RequstId;
	
	/**
	 * Distance, total and unit are Strings, so any arithmetic on them needs parsing by the caller.
	 */
	private String sourceAddress,desAddress,startTime,paymentMode, distance,total,unit;
	/**
	 * Raw ints with no named constants here; both read 0 until set.
	 */
	private int later,status;
	
	/**
	 * The plain pair and the des-prefixed pair are doubles defaulting to 0.0, so an unset location
	 * reads as 0,0 rather than null.
	 */
	private double latitude,longitude,desLatitude,desLongitude;
	
	private String futureDate;
	
	private Owner owner;
	private String riderDistance;
	private String mapImage;

	/**
	 * A further coordinate pair, separate from the two above and likewise 0.0 when unset.
	 */
	private double WalkerLatitude,WalkerLongitude;
	
	public String getPassNote() {
		return passNote;
	}
	public void setPassNote(String passNote) {
		this.passNote = passNote;
	}

	/**
	 * These fields are declared below the getPassNote and setPassNote accessors that use them,
	 * which Java allows because member order does not matter to methods.
	 */
	private String futureTime,numberOfPass,passNote;
	
	
	
	public String getNumberOfPass() {
		return numberOfPass;
	}
	public void setNumberOfPass(String numberOfPass) {
		this.numberOfPass = numberOfPass;
	}
	public double getWalkerLatitude() {
		return WalkerLatitude;
	}
	public void setWalkerLatitude(double walkerLatitude) {
		WalkerLatitude = walkerLatitude;
	}
	public double getWalkerLongitude() {
		return WalkerLongitude;
	}
	public void setWalkerLongitude(double walkerLongitude) {
		WalkerLongitude = walkerLongitude;
	}
	public String getMapImage() {
		return mapImage;
	}
	public void setMapImage(String mapImage) {
		this.mapImage = mapImage;
	}
	public String getRiderDistance() {
		return riderDistance;
	}
	public void setRiderDistance(String riderDistance) {
		this.riderDistance = riderDistance;
	}
	public Owner getOwner() {
		return owner;
	}
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getFutureDate() {
		return futureDate;
	}
	public void setFutureDate(String futureDate) {
		this.futureDate = futureDate;
	}
	public String getFutureTime() {
		return futureTime;
	}
	public void setFutureTime(String futureTime) {
		this.futureTime = futureTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getDesLatitude() {
		return desLatitude;
	}
	public void setDesLatitude(double desLatitude) {
		this.desLatitude = desLatitude;
	}
	public double getDesLongitude() {
		return desLongitude;
	}
	public void setDesLongitude(double desLongitude) {
		this.desLongitude = desLongitude;
	}
	public String getRequstId() {
		return RequstId;
	}
	public void setRequstId(String requstId) {
		RequstId = requstId;
	}
	public int getLater() {
		return later;
	}
	public void setLater(int later) {
		this.later = later;
	}
	public String getSourceAddress() {
		return sourceAddress;
	}
	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}
	public String getDesAddress() {
		return desAddress;
	}
	public void setDesAddress(String desAddress) {
		this.desAddress = desAddress;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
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
	/**
	 * Public mutable flag with no accessors, read and written directly by callers; it defaults to
	 * false and, not being transient, is serialized with the other fields.
	 */
	public boolean isSelected;
	
}
