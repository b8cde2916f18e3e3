// Part of the Google Play services stand-in (not the real library): a plain account screen (views built in
// code). OK stores the email and display name entered as the default account, kept in the stand-in's
// SharedPreferences, and returns RESULT_OK; back returns RESULT_CANCELED.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountActivity extends Activity {

	private static final String PREFS = "gms_stand_in_account";

	public EditText mEmail;
	public EditText mName;
	public Button mOk;

	/** The default account as {email, display name}, or null when none is chosen. */
	public static String[] getAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String email = prefs.getString("email", null);
		return email == null ? null : new String[] { email, prefs.getString("name", email) };
	}

	/** Stores the default account; a null email forgets it. */
	public static void setAccount(Context context, String email, String name) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("email", email)
				.putString("name", name).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose a Google account");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mEmail = new EditText(this);
		mEmail.setHint("Email");
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mName = new EditText(this);
		mName.setHint("Display name");
		mOk = new Button(this);
		mOk.setText("OK");
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEmail.getText().toString().trim();
				if (email.length() == 0)
					return;
				String name = mName.getText().toString().trim();
				setAccount(AccountActivity.this, email, name.length() > 0 ? name : email.split("@")[0]);
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(mEmail);
		layout.addView(mName);
		layout.addView(mOk);
		setContentView(layout);
	}
}
