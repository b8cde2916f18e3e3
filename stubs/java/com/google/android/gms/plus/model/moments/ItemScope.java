// Stand-in for Google Play services com.google.android.gms.plus.model.moments.ItemScope: not the real library.
package com.google.android.gms.plus.model.moments;

public class ItemScope {

	public static class Builder {
		private String mUrl;

		public Builder setUrl(String url) {
			mUrl = url;
			return this;
		}

		public ItemScope build() {
			return new ItemScope(mUrl);
		}
	}

	private final String mUrl;

	private ItemScope(String url) {
		mUrl = url;
	}

	@Override
	public String toString() {
		return "{url=" + mUrl + "}";
	}
}
