/*
 * One step of a route, held as a list of map points.
 */
package com.talriza.swiftback.driver.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

public class BeanStep {

	/**
	 * No default: null until setListPoints is called.
	 */
	private List<LatLng> listPoints;

	public List<LatLng> getListPoints() {
		return listPoints;
	}
	public void setListPoints(List<LatLng> listPoints) {
		this.listPoints = listPoints;
	}
}
