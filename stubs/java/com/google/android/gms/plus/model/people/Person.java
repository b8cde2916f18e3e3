// Stand-in for Google Play services com.google.android.gms.plus.model.people.Person: not the real library.
// The profile holds only what the stand-in knows of the account: id, display name, image and name parts.
package com.google.android.gms.plus.model.people;

public class Person {

	public static class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	public static class Name {
		private final String mGivenName;
		private final String mFamilyName;

		Name(String givenName, String familyName) {
			mGivenName = givenName;
			mFamilyName = familyName;
		}

		public boolean hasGivenName() {
			return mGivenName.length() > 0;
		}

		public String getGivenName() {
			return mGivenName;
		}

		public boolean hasFamilyName() {
			return mFamilyName.length() > 0;
		}

		public String getFamilyName() {
			return mFamilyName;
		}

		public boolean hasMiddleName() {
			return false;
		}

		public String getMiddleName() {
			return null;
		}
	}

	private final String mId;
	private final String mDisplayName;
	private final Image mImage;
	private final Name mName;

	public Person(String id, String displayName, String imageUrl, String givenName, String familyName) {
		mId = id;
		mDisplayName = displayName;
		mImage = new Image(imageUrl);
		mName = new Name(givenName, familyName);
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Image getImage() {
		return mImage;
	}

	public Name getName() {
		return mName;
	}

	/**
	 * Birthday, gender and current location are reported absent for every account in this stub,
	 * whereas the library gives them from the profile when it has them.
	 */
	public boolean hasBirthday() {
		return false;
	}

	public String getBirthday() {
		return null;
	}

	public boolean hasGender() {
		return false;
	}

	public int getGender() {
		return -1;
	}

	public boolean hasCurrentLocation() {
		return false;
	}

	public String getCurrentLocation() {
		return null;
	}
}
