package com.et.sunday.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The editions feed as read by Jackson: its issues and its subscriptions.
 */
public class Products {

	@JsonProperty("Magazines")
	private ArrayList<Magazine> Magazines;

	@JsonProperty("Subscriptions")
	private ArrayList<Subscription> Subscriptions;

	public ArrayList<Magazine> getMagazines() {
		return Magazines;
	}

	public ArrayList<Subscription> getSubscriptions() {
		return Subscriptions;
	}
}
