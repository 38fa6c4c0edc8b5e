/*
 * Leaderboard data held as Strings, with a self-referencing listBoard so one instance can carry a
 * list of further entries. Unlike the other model classes here it is not Serializable, and nothing
 * limits nesting depth or prevents an instance from listing itself.
 */
package com.talriza.swiftback.driver.model;

import java.util.ArrayList;

public class LeaderBoard {

	private String myRank,rank, myPoint,swiftPoint,picture,walkerName;
	/**
	 * Null until set; getListBoard returns this same list reference, so changes made through it
	 * affect this object.
	 */
	private ArrayList<LeaderBoard> listBoard;
	
	public ArrayList<LeaderBoard> getListBoard() {
		return listBoard;
	}
	public void setListBoard(ArrayList<LeaderBoard> listBoard) {
		this.listBoard = listBoard;
	}
	
	public String getMyRank() {
		return myRank;
	}
	public void setMyRank(String myRank) {
		this.myRank = myRank;
	}
	public String getMyPoint() {
		return myPoint;
	}
	public void setMyPoint(String myPoint) {
		this.myPoint = myPoint;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getWalkerName() {
		return walkerName;
	}
	public void setWalkerName(String walkerName) {
		this.walkerName = walkerName;
	}
	public String getSwiftPoint() {
		return swiftPoint;
	}
	public void setSwiftPoint(String swiftPoint) {
		this.swiftPoint = swiftPoint;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	
}
