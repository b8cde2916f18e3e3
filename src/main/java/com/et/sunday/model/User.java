/*
 * Serializable holder of the signed-in user's email, ticket id and username.
 */
package com.et.sunday.model;

import java.io.Serializable;

/**
 * The signed-in user, kept in shared preferences through Serializer.
 */
public class User implements Serializable {

	/**
	 * Serializer writes this class into shared preferences. Changing this id makes earlier stored
	 * users fail to read back, and Serializer.deserialize returns them as null.
	 */
	private static final long serialVersionUID = 1L;

	private String emailid;
	private String ticketid;
	private String username;

	public String getEmailid() {
		return emailid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	public String getTicketid() {
		return ticketid;
	}

	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
