/*
 * Robolectric tests of AdListAdapter that build it from JSON strings made by ad(), render rows
 * with getView and check the texts, the featured background and the install button. They also
 * check that a malformed entry still yields a row, and that the placeholder layout ignores the ad
 * data. Clicks are checked through the intents recorded on the shadow of the activity.
 */
package com.synonix.callnametracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdListAdapterTest
{
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own activity and its
	 * own record of started activities.
	 */
	private final G_MainActivity activity = Robolectric.setupActivity(G_MainActivity.class);
	private final ListView parent = new ListView(activity);

	/**
	 * The description is always the title plus " app", which assertRowOpens relies on when it
	 * checks the description text.
	 */
	private static String ad(String title, String featured, String url, String image) throws Exception
	{
		return new JSONObject().put("title", title).put("description", title + " app").put("is_featured", featured)
				.put("url", url).put("image_path", image).toString();
	}

	private void assertRowOpens(View row, String title, String url)
	{
		assertEquals(title, ((TextView) row.findViewById(R.id.tvAdsTitle)).getText().toString());
		assertEquals(title + " app", ((TextView) row.findViewById(R.id.tvAdsDescription)).getText().toString());
		// The click must start an ACTION_VIEW intent carrying the row's url;
		// getNextStartedActivity consumes it, and if no intent was started, the next line fails on
		// null.
		row.findViewById(R.id.btnAdsInstall).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	@Test
	public void eachAdShowsInItsOwnLayoutAndOpensItsOwnUrl() throws Exception
	{
		// Three entries: a featured ad whose image file does not exist, a plain ad with an empty
		// image path, and a string that is not JSON at all.
		AdListAdapter adapter = new AdListAdapter(activity, R.layout.as_install_item, new ArrayList<>(Arrays.asList(
				ad("Featured", "1", "https://ads.example/featured", "file:///no such/ad.png"),
				ad("Plain", "0", "https://ads.example/plain", ""),
				"not json")));

		View featured = adapter.getView(0, null, parent);
		View plain = adapter.getView(1, null, parent);
		// An is_featured value of "1" gives the row a background and "0" leaves it without one.
		assertNotNull(featured.getBackground());
		assertNull(plain.getBackground());
		assertRowOpens(featured, "Featured", "https://ads.example/featured");
		assertRowOpens(plain, "Plain", "https://ads.example/plain");

		// The malformed third entry still produces an inflated row with its install button, and
		// the parse failure is logged under the tag ERROR.
		assertNotNull(adapter.getView(2, null, parent).findViewById(R.id.btnAdsInstall));
		assertFalse(ShadowLog.getLogsForTag("ERROR").isEmpty());
	}

	@Test
	public void builtWithNoItemFoundEveryRowIsThePlaceholder() throws Exception
	{
		// With the n_item_found layout the adapter is expected to show the no_item_found text even
		// though the list holds a valid ad.
		AdListAdapter adapter = new AdListAdapter(activity, R.layout.n_item_found, new ArrayList<>(Arrays.asList(
				ad("Featured", "1", "https://ads.example/featured", ""))));

		TextView row = (TextView) adapter.getView(0, null, parent);
		assertEquals(activity.getString(R.string.no_item_found), row.getText().toString());
	}
}
