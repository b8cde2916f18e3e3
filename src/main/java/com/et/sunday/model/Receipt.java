/*
 * Holds one payment record (transaction id, receipt text, payment date and receipt source), each
 * kept as a string and bound to a lowercase JSON key of the same name. The fields are
 * package-private, so code in this package can read them without the accessors.
 */
package com.et.sunday.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class Receipt  {
	@JsonProperty("transactionid")	
	String transactionid;
	
	@JsonProperty("paymentreceipt")	
	String paymentreceipt;
	
	@JsonProperty("paymentdate")	
	String paymentdate;
	
	@JsonProperty("receiptsource")	
	String receiptsource;

	
	public String getReceiptsource() {
		return receiptsource;
	}

	public void setReceiptsource(String receiptsource) {
		this.receiptsource = receiptsource;
	}

	public String getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(String transactionid) {
		this.transactionid = transactionid;
	}

	public String getPaymentreceipt() {
		return paymentreceipt;
	}

	public void setPaymentreceipt(String paymentreceipt) {
		this.paymentreceipt = paymentreceipt;
	}

	public String getPaymentdate() {
		return paymentdate;
	}

	public void setPaymentdate(String paymentdate) {
		this.paymentdate = paymentdate;
	}
}
