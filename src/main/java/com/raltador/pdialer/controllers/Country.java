package com.raltador.pdialer.controllers;

/**
 * A row of the country table: its name and dialling code.
 */
public class Country {

	String countryName = "";
	String dialCode = "";

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}
}
