/*
 * An ImageView subclass that adds only the constructor used when it is inflated from XML.
 */
package com.garralia.raino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewLonger extends ImageView {

    public ImageViewLonger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
