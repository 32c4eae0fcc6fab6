/*
 * Pairs a VXArrayList with one ChillRating. Both are set by the constructor and can be replaced
 * through setters, and the references are stored as given, with no copy or null check.
 */
package com.e510.chill.model;

import com.e510.libutils.utils.VXArrayList;

public class Valoration {

	private VXArrayList chillsRating;
	private ChillRating myRating;
	
	public Valoration(VXArrayList chillsRating, ChillRating myRating){
		this.chillsRating = chillsRating;
		this.myRating = myRating;
	}
	
	public VXArrayList getChillsRating() {
		return chillsRating;
	}
	public void setChillsRating(VXArrayList chillsRating) {
		this.chillsRating = chillsRating;
	}
	public ChillRating getMyRating() {
		return myRating;
	}
	public void setMyRating(ChillRating myRating) {
		this.myRating = myRating;
	}
}
