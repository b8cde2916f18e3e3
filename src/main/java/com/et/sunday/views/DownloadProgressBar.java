/*
 * ProgressBar that also carries a product id, so a download's progress can be tied to a product;
 * only the attribute constructor exists, for inflation from layout XML.
 */
package com.et.sunday.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownloadProgressBar extends ProgressBar {

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to "" rather than null.
     */
    private String productId="";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
