/*
 * Inflates the error-message layout and sets the given text on its android.R.id.message TextView.
 * Each getPoplatedView call builds and returns a new view that is not yet attached to any parent.
 */
package com.et.sunday.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.et.sunday.R;

public class ErrorMessageView {
    private Context mContext;
    private String mMessage;
    private View mView;

    public ErrorMessageView(Context context) {
        this.mContext = context;
    }
    
    public View getPoplatedView(String message){
        // With a null parent, layout params from the root element are not applied; the caller
        // attaches the view.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_error_message, null);
        mMessage = message;
        return getDataFilledView(mView);
    }
    
    private  View getDataFilledView(View view) {
        // The layout must contain a TextView with this id, or setText throws.
        TextView typeTextView = (TextView) view.findViewById(android.R.id.message);
        typeTextView.setText(mMessage);
        return view;
    }

}
