package com.actionbarsherlock.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's search view, used in layouts by its full name. It keeps ActionBarSherlock's
 * SearchView behaviour, including the abs__search_* child ids the screens adjust.
 */
public class CustomSearchView extends SearchView {

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
