package com.actionbarsherlock.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The app's search view, used in layouts by its full name. It keeps ActionBarSherlock's
 * SearchView behaviour, including the abs__search_* child ids the screens adjust, except that
 * setQuery(query, true) submits an empty query too: the result screen searches by the form's
 * criteria alone.
 */
public class CustomSearchView extends SearchView {
    private OnQueryTextListener mListener;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        mListener = listener;
    }

    @Override
    public void setQuery(CharSequence query, boolean submit) {
        super.setQuery(query, submit);
        if (submit && mListener != null && (query == null || TextUtils.getTrimmedLength(query) == 0)) {
            mListener.onQueryTextSubmit("");
        }
    }
}
