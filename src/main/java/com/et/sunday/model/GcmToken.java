/*
 * Wraps a list of GcmTokenValue entries bound to the JSON key "Token", with a plain getter and
 * setter.
 */
package com.et.sunday.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class GcmToken {
	@JsonProperty("Token")	
	private ArrayList<GcmTokenValue> tokenvalues;
	
	public ArrayList<GcmTokenValue> getTokenvalues() {
		return tokenvalues;
	}
	public void setTokenvalues(ArrayList<GcmTokenValue> tokenvalues) {
		this.tokenvalues = tokenvalues;
	}

}
