/*
 * Holds one request with its id and job status, the client's name, profile and rating, pickup and
 * destination coordinates, addresses, distance and cost. Java serialization covers all fields. The
 * Parcel path is written by writeToParcel and read back by the Parcel constructor through CREATOR.
 * A Parcel carries no field names, only an order, so those two methods must list the same fields
 * in the same order with matching types.
 */
package com.talriza.swiftback.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A request as the driver sees it: Serializable for the job screen's Bundle, Parcelable for the
 * request lists sent in broadcasts.
 */
public class RequestDetail implements Serializable, Parcelable {

	private int requestId;
	private int jobStatus;
	private String clientName;
	private String clientProfile;
	private float clientRating;
	private double clientLatitude;
	private double clientLongitude;
	private double client_d_latitude;
	private double client_d_longitude;
	private String source_address;
	private String dest_address;
	/**
	 * Distance and cost are text and pass unchanged through both kinds of serialization.
	 */
	private String total_distance;
	private String trip_cost;

	/**
	 * No-argument constructor for building a request through setters; fields start at 0, 0.0 or
	 * null.
	 */
	public RequestDetail() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. Swapping two readDouble calls
	 * would silently exchange coordinates, and a mismatched type shifts every later field.
	 */
	protected RequestDetail(Parcel in) {
		requestId = in.readInt();
		jobStatus = in.readInt();
		clientName = in.readString();
		clientProfile = in.readString();
		clientRating = in.readFloat();
		clientLatitude = in.readDouble();
		clientLongitude = in.readDouble();
		client_d_latitude = in.readDouble();
		client_d_longitude = in.readDouble();
		source_address = in.readString();
		dest_address = in.readString();
		total_distance = in.readString();
		trip_cost = in.readString();
	}

	/**
	 * Parcel and Bundle use this to rebuild single RequestDetail objects and arrays of them, for
	 * instance when a request list is read from a broadcast Intent.
	 */
	public static final Parcelable.Creator<RequestDetail> CREATOR = new Parcelable.Creator<RequestDetail>() {
		@Override
		public RequestDetail createFromParcel(Parcel in) {
			return new RequestDetail(in);
		}

		@Override
		public RequestDetail[] newArray(int size) {
			return new RequestDetail[size];
		}
	};

	/**
	 * 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout: two ints, two Strings, the float rating, four doubles,
		// then four Strings. A new field must go at the same position in the Parcel constructor.
		dest.writeInt(requestId);
		dest.writeInt(jobStatus);
		// writeString accepts null and the matching readString returns null, so unset text fields
		// survive the round trip.
		dest.writeString(clientName);
		dest.writeString(clientProfile);
		dest.writeFloat(clientRating);
		dest.writeDouble(clientLatitude);
		dest.writeDouble(clientLongitude);
		dest.writeDouble(client_d_latitude);
		dest.writeDouble(client_d_longitude);
		dest.writeString(source_address);
		dest.writeString(dest_address);
		dest.writeString(total_distance);
		dest.writeString(trip_cost);
	}

	public int getRequestId() {
		return requestId;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public int getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(int jobStatus) {
		this.jobStatus = jobStatus;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getClientProfile() {
		return clientProfile;
	}
	public void setClientProfile(String clientProfile) {
		this.clientProfile = clientProfile;
	}
	public float getClientRating() {
		return clientRating;
	}
	public void setClientRating(float clientRating) {
		this.clientRating = clientRating;
	}
	public double getClientLatitude() {
		return clientLatitude;
	}
	public void setClientLatitude(double clientLatitude) {
		this.clientLatitude = clientLatitude;
	}
	public double getClientLongitude() {
		return clientLongitude;
	}
	public void setClientLongitude(double clientLongitude) {
		this.clientLongitude = clientLongitude;
	}
	public double getClient_d_latitude() {
		return client_d_latitude;
	}
	public void setClient_d_latitude(double client_d_latitude) {
		this.client_d_latitude = client_d_latitude;
	}
	public double getClient_d_longitude() {
		return client_d_longitude;
	}
	public void setClient_d_longitude(double client_d_longitude) {
		this.client_d_longitude = client_d_longitude;
	}
	public String getSource_address() {
		return source_address;
	}
	public void setSource_address(String source_address) {
		this.source_address = source_address;
	}
	public String getDest_address() {
		return dest_address;
	}
	public void setDest_address(String dest_address) {
		this.dest_address = dest_address;
	}
	public String getTotal_distance() {
		return total_distance;
	}
	public void setTotal_distance(String total_distance) {
		this.total_distance = total_distance;
	}
	public String getTrip_cost() {
		return trip_cost;
	}
	public void setTrip_cost(String trip_cost) {
		this.trip_cost = trip_cost;
	}
}
