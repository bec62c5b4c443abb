/*
 * Plain holder for one recent dial, used by RecentListAdapter for row text. Fields default to
 * empty strings and zero, so a new instance yields blank text rather than null.
 */
package com.raltador.pdialer.controllers;

public class Recent {

	String dialNumber = "";
	String dialDisplay = "";
	String dialDate = "";
	int dialTimes = 0; //number of times the number has been dialed
	
	public Recent(){
		
	}

	public String getDialNumber() {
		return dialNumber;
	}

	public void setDialNumber(String dialNumber) {
		this.dialNumber = dialNumber;
	}

	

	public String getDialDate() {
		return dialDate;
	}

	public void setDialDate(String dialDate) {
		this.dialDate = dialDate;
	}

	public int getDialTimes() {
		return dialTimes;
	}

	public void setDialTimes(int dialTimes) {
		this.dialTimes = dialTimes;
	}

	public String getDialDisplay() {
		return dialDisplay;
	}

	public void setDialDisplay(String dialDisplay) {
		this.dialDisplay = dialDisplay;
	}
}
