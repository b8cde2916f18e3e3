/*
 * Describes one purchasable subscription plan (description, title, price, product id, type,
 * duration, display name, bonus editions and status), with every field kept as a string and bound
 * to the JSON key of the same capitalised name. The accessors return or replace fields unchanged,
 * so price, duration and bonus editions reach callers as raw text and any number parsing is left
 * to them. dumpSubscriptionDetails writes each field to Constants.log in declaration order.
 */
package com.et.sunday.model;

import com.et.sunday.constants.Constants;

import org.codehaus.jackson.annotate.JsonProperty;

public class Subscription {

	@JsonProperty("Description")	
	private String Description;
	
	@JsonProperty("Title")
	private String Title;
	
	/**
	 * Kept as text, unlike the float price on Magazine, so no rounding or parsing happens when it
	 * is bound.
	 */
	@JsonProperty("Price")	
	private String Price;
	
	@JsonProperty("ProductId")
	private String ProductId;
	
	@JsonProperty("Type")
	private String Type;
	
	@JsonProperty("Duration")
	private String Duration;

	@JsonProperty("DisplayName")
	private String DisplayName;
	
	@JsonProperty("BonusEditions")
	private String BonusEditions;
	
	/**
	 * Set only through its setter or JSON binding; nothing in this class derives it.
	 */
	@JsonProperty("SubscriptionStatus")
	private String SubscriptionStatus;

	public void dumpSubscriptionDetails() {
		Constants.log("Description = " + Description);
		Constants.log("Title = " + Title);
		Constants.log("Price = " + Price);
		Constants.log("ProductId = " + ProductId);
		Constants.log("Type = " + Type);
		Constants.log("Duration = " + Duration);
		Constants.log("DisplayName = " + DisplayName);
		Constants.log("BonusEditions = " + BonusEditions);
		Constants.log("SubscriptionStatus = " + SubscriptionStatus );
	}

	public String getSubscriptionStatus() {
		return SubscriptionStatus;
	}

	public void setSubscriptionStatus(String subscriptionStatus) {
		this.SubscriptionStatus = subscriptionStatus;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description= description;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		this.ProductId = productId;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		this.Duration = duration;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}

	public String getBonusEditions() {
		return BonusEditions;
	}

	public void setBonusEditions(String bonusEditions) {
		this.BonusEditions = bonusEditions;
	}
	
}
