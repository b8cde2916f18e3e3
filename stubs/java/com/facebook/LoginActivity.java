// Stand-in for the Facebook SDK 3 com.facebook.LoginActivity: not the real SDK. A plain sign-in screen
// (views built in code): OK returns RESULT_OK with the email and name entered; back returns RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginActivity extends Activity {

	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_NAME = "name";

	public EditText mEmail;
	public EditText mName;
	public Button mOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Log in with Facebook");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mEmail = new EditText(this);
		mEmail.setHint("Email");
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mName = new EditText(this);
		mName.setHint("Name");
		mOk = new Button(this);
		mOk.setText("OK");
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(EXTRA_EMAIL, mEmail.getText().toString());
				data.putExtra(EXTRA_NAME, mName.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(mEmail);
		layout.addView(mName);
		layout.addView(mOk);
		setContentView(layout);
	}
}
