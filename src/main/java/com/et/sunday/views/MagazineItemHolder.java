/*
 * Plain holder for the views of one magazine list item: title, date, price, thumbnail, four action
 * buttons, a progress bar and a free badge; fields are public for direct assignment.
 */
package com.et.sunday.views;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.services.views.CrossFadeImageView;

public class MagazineItemHolder {
    public TextView title;
    public Button readButton, previewButton, buyButton ,downloadButton;
    public CrossFadeImageView thumbnail;
    public TextView date;
    public TextView price;
    public  ProgressBar progressBar;
    public ImageView freeBadge;
}
