/*
 * A string list adapter whose rows inflate the given layout, which must be a TextView.
 */
package com.tormetor.android.grow.search;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of a search tab.
 */
public class SearchAdapter extends ArrayAdapter<String> {

    public SearchAdapter(Context context, int rowLayoutId) {
        super(context, rowLayoutId);
    }
}
