// Stand-in for Google Play services com.google.android.gms.plus.Plus: not the real library. The signed-in
// account is the default account chosen on the stand-in's AccountActivity; moments written are kept in a list.
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.AccountActivity;
import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();
	public static final Moments MomentsApi = new Moments();

	private static String[] account(GoogleApiClient client) {
		return client.isConnected() ? AccountActivity.getAccount(client.getContext()) : null;
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			String[] account = account(client);
			if (account == null)
				return null;
			// The profile is made here from the stored account rather than fetched from a server:
			// the id is a name-based UUID of the lowercased account name, shifted so it is never
			// negative, and the display name splits at its first space.
			String id = Long.toString(UUID.nameUUIDFromBytes(account[0].toLowerCase().getBytes())
					.getMostSignificantBits() >>> 1);
			String name = account[1];
			int space = name.indexOf(' ');
			return new Person(id, name, "https://lh3.googleusercontent.com/" + id + "/photo.jpg?sz=50",
					space < 0 ? name : name.substring(0, space),
					space < 0 ? "" : name.substring(space + 1).trim());
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			String[] account = account(client);
			return account == null ? null : account[0];
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			AccountActivity.setAccount(client.getContext(), null, null);
		}
	}

	public static class Moments {
		private final List<Moment> mWritten = new ArrayList<Moment>();

		public void write(GoogleApiClient client, Moment moment) {
			Log.i("Plus", "write moment " + moment + " for " + AccountApi.getAccountName(client));
			mWritten.add(moment);
		}

		public List<Moment> getWritten() {
			return mWritten;
		}
	}
}
