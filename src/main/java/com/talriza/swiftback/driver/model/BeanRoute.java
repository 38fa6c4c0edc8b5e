/*
 * A route held as an ordered list of steps.
 */
package com.talriza.swiftback.driver.model;

import java.util.ArrayList;

public class BeanRoute {

	/**
	 * Starts as an empty list, so getListStep returns null only after setListStep(null).
	 */
	private ArrayList<BeanStep> listStep = new ArrayList<BeanStep>();

	public ArrayList<BeanStep> getListStep() {
		return listStep;
	}
	public void setListStep(ArrayList<BeanStep> listStep) {
		this.listStep = listStep;
	}
}
