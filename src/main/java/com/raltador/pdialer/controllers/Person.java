/*
 * Plain holder for the registered person: country prefix, country code, local number, full number,
 * device id and status, each with a getter and setter and no checks. The tests store people with
 * status "PENDING" or "ACTIVE", and a "27" prefix, "ZA" code and "821234567" local number beside
 * the full number.
 */
package com.raltador.pdialer.controllers;

/**
 * The registered person. Strings default to "" because Welcome and Register call length() and
 * equalsIgnoreCase on them without a null check.
 */
public class Person {

	String countryPreFix = "";
	String countryCode = "";
	String countryNumber = "";
	String msisdn = "";
	/**
	 * Stays 0 until a setter stores one; RegistrationTest expects a value above 0 once the issued
	 * pin has been accepted.
	 */
	long deviceId = 0;
	String status = "";

	public String getCountryPreFix() {
		return countryPreFix;
	}

	public void setCountryPreFix(String countryPreFix) {
		this.countryPreFix = countryPreFix;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryNumber() {
		return countryNumber;
	}

	public void setCountryNumber(String countryNumber) {
		this.countryNumber = countryNumber;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
