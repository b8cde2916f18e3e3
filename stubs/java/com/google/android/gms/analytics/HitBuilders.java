// Stand-in for Google Play services com.google.android.gms.analytics.HitBuilders: not the real library. Each
// builder makes the parameter map of one hit (hit type "&t" plus the values set; null values are left out).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	static class HitBuilder {
		private final Map<String, String> mParams = new HashMap<String, String>();

		HitBuilder(String hitType) {
			put("&t", hitType);
		}

		final void put(String key, Object value) {
			if (value != null)
				mParams.put(key, String.valueOf(value));
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			super("screenview");
		}

		public AppViewBuilder setCustomDimension(int index, String dimension) {
			put("&cd" + index, dimension);
			return this;
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			put("&el", label);
			return this;
		}
	}

	public static class TimingBuilder extends HitBuilder {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String category) {
			put("&utc", category);
			return this;
		}

		public TimingBuilder setValue(long value) {
			put("&utt", value);
			return this;
		}

		public TimingBuilder setVariable(String variable) {
			put("&utv", variable);
			return this;
		}

		public TimingBuilder setLabel(String label) {
			put("&utl", label);
			return this;
		}
	}

	public static class TransactionBuilder extends HitBuilder {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			put("&ti", transactionId);
			return this;
		}

		public TransactionBuilder setRevenue(double revenue) {
			put("&tr", revenue);
			return this;
		}

		public TransactionBuilder setTax(double tax) {
			put("&tt", tax);
			return this;
		}

		public TransactionBuilder setShipping(double shipping) {
			put("&ts", shipping);
			return this;
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			put("&cu", currencyCode);
			return this;
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			put("&ta", affiliation);
			return this;
		}
	}

	public static class ItemBuilder extends HitBuilder {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			put("&ti", transactionId);
			return this;
		}

		public ItemBuilder setName(String name) {
			put("&in", name);
			return this;
		}

		public ItemBuilder setSku(String sku) {
			put("&ic", sku);
			return this;
		}

		public ItemBuilder setCategory(String category) {
			put("&iv", category);
			return this;
		}

		public ItemBuilder setPrice(double price) {
			put("&ip", price);
			return this;
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			put("&cu", currencyCode);
			return this;
		}
	}
}
