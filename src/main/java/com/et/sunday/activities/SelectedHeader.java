/*
 * Tracks which of three issue tabs is selected (0 all, 1 free, 2 my) and saves the index as an int
 * in private shared preferences, so the choice survives restarts and rotations. Releasing a touch
 * on a tab button saves its index, restyles the buttons and broadcasts the grid-update action.
 * getCursorForSelectedHeader maps the saved index to the matching DBServices query, and the
 * default index is 0.
 */
package com.et.sunday.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.et.sunday.R;
import com.et.sunday.db.DBServices;

public class SelectedHeader {

	private static final String SHARED_PREFERENCE_SELECTED_HEADER = "SHARED_PREFERENCE_SELECTED_HEADER";
	private static final String KEY_SELECTED_HEADER = "KEY_SELECTED_HEADER";
	private Activity activity = null;
	/**
	 * Cache of the last index read; every use reloads it from preferences, which hold the real
	 * value.
	 */
	private int selected_header = 0;
	private Button btn_all_issues = null;
	private Button btn_free_issues = null;
	private Button btn_my_issues = null;

	public SelectedHeader(Activity activity) {
		this.activity = activity;
		this.setOnClickHeaderHandler(activity);
	}

	public int getSelectedHeader() {
		SharedPreferences shared = this.activity.getSharedPreferences(SHARED_PREFERENCE_SELECTED_HEADER, Context.MODE_PRIVATE); 
		return shared.getInt(KEY_SELECTED_HEADER, 0/*Default*/);
	}
	
	public void setSelectedHeader(int header) {
		SharedPreferences pref = this.activity.getSharedPreferences(SHARED_PREFERENCE_SELECTED_HEADER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(KEY_SELECTED_HEADER, header);
		// commit writes synchronously before returning, and its boolean result is ignored.
		edit.commit();
	}

	public Cursor getCursorForSelectedHeader() {
		Cursor cursor = null;
		DBServices mDb = new DBServices(this.activity);
		selected_header = this.getSelectedHeader();
		// An index outside 0 to 2 matches no case and returns a null cursor.
		switch(selected_header) {
		case 0: {
			// all issues
			cursor = mDb.GetAllMagazinesFromDb();
			break;
		}
		case 1: {
			// free issues
			cursor = mDb.GetFreeMagazinesFromDb();
			break;
		}
		case 2: {
			// my issues
			cursor = mDb.GetMyMagazinesFromDb();
			break;
		}
		}
		return cursor;
	}

	/**
	 * Must run after the layout holding the three buttons is set, since findViewById searches it;
	 * it restyles the buttons from the saved index and attaches the touch listener.
	 */
	public void setOnClickHeaderHandler(Activity activity) {
		btn_all_issues = (Button)activity.findViewById(R.id.all_issues_button);
		btn_free_issues = (Button)activity.findViewById(R.id.free_issues_button);
		btn_my_issues = (Button)activity.findViewById(R.id.my_issues_button);

		this.onClickHeaderHandler();

		btn_all_issues.setOnTouchListener(HeaderTouchListener);
		btn_free_issues.setOnTouchListener(HeaderTouchListener);
		btn_my_issues.setOnTouchListener(HeaderTouchListener);
	}

	/**
	 * OnTouchListener of header button.
	 */
	private View.OnTouchListener HeaderTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on touch release. For example, lifting a finger on free_issues_button
			// stores 1, selects only that button, and the broadcast makes HomeActivity re-query
			// free magazines.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
				switch (v.getId()) {
				case R.id.all_issues_button: {
					SelectedHeader.this.setSelectedHeader(0);
					break;
				}
				case R.id.free_issues_button: {
					SelectedHeader.this.setSelectedHeader(1);
					break;
				}
				case R.id.my_issues_button: {
					SelectedHeader.this.setSelectedHeader(2);
					break;
				}
				}

				SelectedHeader.this.onClickHeaderHandler();

				// update the grid using broadcast
				SelectedHeader.this.activity.sendBroadcast(new Intent("android.intent.action.etsunday.GRID_UPDATE"));
			}
			// Returning false leaves the event unconsumed, so the button's normal press handling
			// still runs.
			return false;
		}
	};

	public void onClickHeaderHandler() {
		selected_header = this.getSelectedHeader();
		// Change button UI
		switch(selected_header) {
		case 0: /*All */{ 
			btn_all_issues.setSelected(true);
			btn_free_issues.setSelected(false);
			btn_my_issues.setSelected(false);
			break;
		}
		case 1:/*Free */{
			btn_all_issues.setSelected(false);
			btn_free_issues.setSelected(true);
			btn_my_issues.setSelected(false);
			break;
		}
		case 2: /*My */{ 
			btn_all_issues.setSelected(false);
			btn_free_issues.setSelected(false);
			btn_my_issues.setSelected(true);
			break;
		}
		}
	}
}
