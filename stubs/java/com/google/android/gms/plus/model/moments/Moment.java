// Stand-in for Google Play services com.google.android.gms.plus.model.moments.Moment: not the real library.
package com.google.android.gms.plus.model.moments;

/**
 * Builder gathers a type and target; build freezes them into a Moment.
 */
public class Moment {

	public static class Builder {
		private String mType;
		private ItemScope mTarget;

		public Builder setType(String type) {
			mType = type;
			return this;
		}

		public Builder setTarget(ItemScope target) {
			mTarget = target;
			return this;
		}

		public Moment build() {
			return new Moment(mType, mTarget);
		}
	}

	private final String mType;
	private final ItemScope mTarget;

	private Moment(String type, ItemScope target) {
		mType = type;
		mTarget = target;
	}

	@Override
	public String toString() {
		return "{type=" + mType + ", target=" + mTarget + "}";
	}
}
