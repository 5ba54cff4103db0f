/*
 * The messenger's pager (R.id.pager in activity_screen_slide), declared in the layout under this
 * name; it pages as a plain ViewPager.
 */
package com.pelrano.Utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
