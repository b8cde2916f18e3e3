/*
 * Carries one issue's listing data (name, title, publish time, image and content links, product
 * id, buy type, price and buy status), each field bound to a capitalised JSON key. Most accessors
 * return or set a field unchanged, though several getter names differ from the key they map:
 * getCoverUrl reads "Cover" and getProductId reads "Itunes_Product_Id". getDate alone transforms
 * its field, turning the stored text into epoch milliseconds. dumpMagazineDetails passes each
 * field to Constants.log.
 */
package com.et.sunday.model;

import android.annotation.SuppressLint;

import com.et.sunday.constants.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.annotate.JsonProperty;

public class Magazine {
	    
	@JsonProperty("Name")
	private String Name;
	
	@JsonProperty("Title")
	private String Title;
	
	@JsonProperty("Date")
	private String Date;
	
	@JsonProperty("Cover")
	private String Cover;
	
	@JsonProperty("Thumbnail")
	private String Thumbnail;
	
	@JsonProperty("Content")
	private String Content;
	
	@JsonProperty("Preview")
	private String Preview;
	
	@JsonProperty("Itunes_Product_Id")
	private String Itunes_Product_Id;
	
	@JsonProperty("BuyType")
	private String BuyType;
	
	/**
	 * Price is a float here, while Subscription keeps its price as text.
	 */
	@JsonProperty("Price")
	private float Price;	
	
	@JsonProperty("BuyStatus")
	private String BuyStatus;

	public void dumpMagazineDetails(){
		Constants.log("Name = "	+ Name);
		Constants.log("Title = "	+ Title);
		Constants.log("Date = "	+ Date);
		Constants.log("mCoverUrl = " + Cover );
		Constants.log("mThumbnailUrl = "	+ Thumbnail );
		Constants.log("mContentUrl = " + Content);
		Constants.log("mPreviewUrl = "		+ Preview );
		Constants.log("pid = "	+ Itunes_Product_Id );
		Constants.log("mBuyType = "	+ BuyType);
		Constants.log("mPrice = " + Price  );
		Constants.log("BuyStatus = " + BuyStatus );
	}

	public String getBuyStatus() {
		return BuyStatus;
	}

	public void setBuyStatus(String buyStatus) {
		this.BuyStatus = buyStatus;
	}

	public String getMagazineName() {
		return Name;
	}

	public void setMagazineName(String mMagazineName) {
		this.Name = mMagazineName;
	}

	public String getMagazineTitle() {
		return Title;
	}

	public void setMagazineTitle(String mMagazineTitle) {
		this.Title = mMagazineTitle;
	}
	
	/**
	 * Parses Date with the pattern yyyy-MM-dd HH:mm:ss.0, where the trailing ".0" is matched as
	 * literal text, and returns milliseconds since the epoch as a decimal string, read in the
	 * device's default time zone. Text that does not fit the pattern throws ParseException, which
	 * is swallowed, so the result is an empty string and callers must treat "" as no date.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDate() {
		String dateTime="";
		try{
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");      
			dateTime = df.parse(this.Date).getTime()+"";
		}catch(ParseException e){
			
		}
		return dateTime;
	}

	public void setDate(String mDate) {
		this.Date = mDate;
	}

	public String getCoverUrl() {
		return Cover;
	}

	public void setCoverUrl(String mCoverUrl) {
		this.Cover = mCoverUrl;
	}

	public String getThumbnailUrl() {
		return Thumbnail;
	}

	public void setThumbnailUrl(String mThumbnailUrl) {
		this.Thumbnail = mThumbnailUrl;
	}

	public String getContentUrl() {
		return Content;
	}

	public void setContentUrl(String mContentUrl) {
		this.Content = mContentUrl;
	}

	public String getPreviewUrl() {
		return Preview;
	}

	public void setPreviewUrl(String Preview) {
		this.Preview = Preview;
	}

	public String getProductId() {
		return Itunes_Product_Id;
	}

	public void setProductId(String pid) {
		this.Itunes_Product_Id= pid;
	}

	public String getBuyType() {
		return BuyType;
	}

	public void setBuyType(String mBuyType) {
		this.BuyType = mBuyType;
	}

	public float getPrice() {
		return Price;
	}

	public void setPrice(float mPrice) {
		this.Price = mPrice;
	}
	
}
