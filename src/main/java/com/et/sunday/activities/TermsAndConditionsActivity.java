/*
 * Fetches the backend's terms page through AsyncHandler when the activity is created, then shows
 * it in the terms text view rendered from HTML.
 */
package com.et.sunday.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.services.AsyncHandler;
import com.android.services.json.GetMethod;
import com.et.sunday.R;
import com.et.sunday.constants.Constants;

/**
 * Shows the terms and conditions page that the backend serves.
 */
public class TermsAndConditionsActivity extends Activity {

	/**
	 * Passed from the background task to the completion callback; null when the GET fails.
	 */
	private String mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		final TextView terms = (TextView) findViewById(R.id.terms_text);
		new AsyncHandler(this, new AsyncHandler.iBackgroundTask() {
			@Override
			public void DoBackgroundTask(String[] params) {
				mPage = new GetMethod(Constants.TERMS_AND_CONDITIONS_URL).getInternetData(null, null);
			}

			@Override
			public void OnBackgroundTaskCompleted() {
				// A failed load leaves the text view as the layout set it.
				if (mPage != null) {
					// Html.fromHtml turns the page's markup into spanned text, so tags are
					// rendered rather than shown.
					terms.setText(Html.fromHtml(mPage));
				}
			}
		}).execute();
	}
}
