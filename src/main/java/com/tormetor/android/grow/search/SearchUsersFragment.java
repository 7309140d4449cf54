/*
 * Search page for the first tab; its load returns null for any query.
 */
package com.tormetor.android.grow.search;

import com.tormetor.android.grow.criteria.Criteria;

import java.util.List;

public class SearchUsersFragment extends BaseSearchFragment {
    @Override
    public List<Criteria> load(String query) throws Exception {
        return null;
    }
}
