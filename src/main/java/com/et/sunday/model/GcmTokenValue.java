/*
 * Pairs a token string with a status string, bound to the JSON keys "TokenValue" and "Status";
 * nothing here checks either value.
 */
package com.et.sunday.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class GcmTokenValue {
	
	@JsonProperty("TokenValue")
	private String TokenValue;
	
	@JsonProperty("Status")
	private String Status;
	
	public String getTokenValue() {
		return TokenValue;
	}
	public void setTokenValue(String tokenValue) {
		TokenValue = tokenValue;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}	

}
