/*
 * Changes measurement only: after ImageView measures normally, the height is replaced by the
 * width. The four constructors pass straight through to ImageView.
 */
package com.welmeria.studeos.beautymakeupselfiecam.gallerylib;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class makes a square image view (based on width).
 */

public class GallerySquareImageView extends ImageView {

    public GallerySquareImageView( final Context context ) {
        super( context );
    }

    public GallerySquareImageView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public GallerySquareImageView( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }

    @TargetApi( 21 )
    public GallerySquareImageView( final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    @Override
    protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
        // super.onMeasure must run first so that getMeasuredWidth holds this pass's width. A view
        // measured at 300 x 180 then becomes 300 x 300, whatever height the parent offered.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        final int w = getMeasuredWidth();
        setMeasuredDimension( w, w );
    }
}
