package com.tormetor.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.detectunfollowers.R;
import com.tormetor.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchUserActivityTest extends AppTest {

    @Test
    public void theFollowingListFiltersByNameAndTogglesTheWhitelist() throws Exception {
        startServer(DATA);
        loggedIn("anna.ray", "sunrise42");
        SearchUserActivity screen = Robolectric.setupActivity(SearchUserActivity.class);
        assertEquals("I follow (6)", screen.getTitle().toString());
        ListView list = (ListView) screen.findViewById(R.id.list);

        ((EditText) screen.findViewById(R.id.searchEditText)).setText("  HART ");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).performClick();
        assertTrue(screen.getFavoriteManager().isFavorite(13));

        screen.onBackPressed();
        assertEquals(6, list.getAdapter().getCount());
    }
}
