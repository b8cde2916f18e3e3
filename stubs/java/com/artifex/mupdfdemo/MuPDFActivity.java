// Stand-in for the MuPDF reader's MuPDFActivity (com.artifex.mupdfdemo).
// This is a stand-in, not the real renderer: a plain screen that opens the file the intent's data
// names (a plain path) and shows which document it is and its size in bytes.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = uri == null ? null : uri.getPath();
		TextView text = new TextView(this);
		if (path != null && new File(path).isFile())
			text.setText("Opened " + path + " (" + new File(path).length() + " bytes)");
		else
			text.setText("File not found: " + path);
		setContentView(text);
	}
}
