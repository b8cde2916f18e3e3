/*
 * Holds one Facebook user's profile as plain values, mostly strings, along with an auth token and
 * its expiry date. It has no logic: each setter stores the reference it is given and each getter
 * returns it, with no checks, so any field stays null until it is set.
 */
package com.et.sunday.model;

import java.util.Date;

/**
 * The Facebook user that FacebookLogin reads from the graph.
 */
public class FBUser {

	private String userId;
	private String emailId;
	private String name;
	private String firstName;
	private String lastName;
	/**
	 * The birthday is kept as text, so no date format is checked or parsed here.
	 */
	private String bitrhday;
	private String gender;
	private String hometown;
	private String location;
	private String imgUrl;
	private String authToken;
	/**
	 * The only field that is not a String.
	 */
	private Date expirationDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBitrhday() {
		return bitrhday;
	}

	public void setBitrhday(String bitrhday) {
		this.bitrhday = bitrhday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
