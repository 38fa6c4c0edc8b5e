/*
 * Serializable bill of a trip: distance and time with their unit, base price, distance and time
 * costs, total and payment mode.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Bill implements Serializable {

	/**
	 * Every field is a String kept exactly as given, with no parsing or arithmetic here, so total
	 * is not derived from the other costs.
	 */
	private String distance;
	private String time;
	/**
	 * One unit string sits beside the distance; the class attaches no meaning to its value.
	 */
	private String unit;
	private String basePrice;
	private String distanceCost;
	private String timeCost;
	private String total;
	private String paymentMode;

	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}
	public String getDistanceCost() {
		return distanceCost;
	}
	public void setDistanceCost(String distanceCost) {
		this.distanceCost = distanceCost;
	}
	public String getTimeCost() {
		return timeCost;
	}
	public void setTimeCost(String timeCost) {
		this.timeCost = timeCost;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}
}
