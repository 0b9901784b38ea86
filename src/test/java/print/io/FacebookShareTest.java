/*
 * Checks FacebookHelper's sign-in and sharing against the server's graph endpoints, clearing the
 * active FacebookSession first so every test signs in from scratch. The first test gets the photo
 * grant through the about screen's Facebook entry and then calls ensureSessionOpen twice. The
 * first call only adds the publish grant, and the second posts the share text. The second test
 * loads albums, pages through photos at five per page, then makes sign-in fail by pointing PIO at
 * port 1.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FacebookHelper;
import unnamed.FacebookPhoto;
import unnamed.FacebookSession;
import unnamed.R;
import unnamed.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private ShopFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new ShopFixture();
		FacebookSession.setActiveSession(null);
	}

	@After
	public void tearDown() {
		fixture.server.stop();
	}

	@Test
	public void secondCallAfterThePublishGrantPostsTheShareTextToTheFeed() throws Exception {
		ActivityAbout menu = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		menu.findViewById(R.id.textview_fb).performClick();
		// Tapping the Facebook entry signs in and asks for user_photos only; publish_actions comes
		// later.
		ShopFixture.await(() -> FacebookSession.getActiveSession().getPermissions().contains("user_photos"));

		final List<String> results = new ArrayList<String>();
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(boolean success, String response) {
				results.add(success + " " + response);
			}
		};
		FacebookHelper.ensureSessionOpen(menu, null, FacebookSession.getActiveSession(), callback);
		ShopFixture.await(() -> FacebookSession.getActiveSession().getPermissions().contains("publish_actions"));
		// The first ensureSessionOpen call ends after the publish grant, so nothing is posted and
		// the callback is not yet called.
		assertTrue(fixture.server.getPhotos().posts().isEmpty());

		FacebookHelper.ensureSessionOpen(menu, null, FacebookSession.getActiveSession(), callback);
		ShopFixture.await(() -> !results.isEmpty());
		List<JSONObject> posts = fixture.server.getPhotos().posts();
		assertEquals(1, posts.size());
		// The callback reports success together with the id the server gave the new post.
		assertEquals("true " + posts.get(0).getString("id"), results.get(0));
		assertEquals(menu.getString(R.string.fb_canvas_share_text), posts.get(0).getString("message"));
	}

	@Test
	public void albumsWaitForThePhotoGrantAndPhotosEndAfterTheirLastPageOrFailWithTheSignIn() throws Exception {
		ActivityAbout menu = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		final List<String> results = new ArrayList<String>();
		// Each result records success, the response and the running photo count, so successive
		// photo pages can be told apart.
		ResultCallback callback = (success, response) -> results.add(success + " " + response + " " + FacebookHelper.photos.size());
		FacebookHelper.loadAlbums(menu, "me", callback); // signs in, then asks for user_photos
		ShopFixture.await(() -> !results.isEmpty());
		assertEquals(4, FacebookHelper.albums.size());

		fixture.server.setGraphPageSize(5); // my 7 photos come in two pages
		FacebookHelper.photos = new ArrayList<FacebookPhoto>();
		results.clear();
		FacebookHelper.loadPhotos(menu, "me", callback);
		ShopFixture.await(() -> results.size() == 3);
		// Seven photos at five per page: the first call brings 5 with "more", the next brings the
		// total to 7 with "more", and a final call with null ends the paging.
		assertEquals(Arrays.asList("true more 5", "true more 7", "true null 7"), results);

		FacebookSession.getActiveSession().closeAndClearTokenInformation();
		// Swapping the trailing port for 1 sends sign-in to a closed port, so the load fails and
		// the photo count stays at 7.
		PIO.setServerUrl(fixture.server.getUrl().replaceAll(":\\d+$", ":1")); // the sign-in fails
		results.clear();
		FacebookHelper.loadPhotos(menu, "me", callback);
		ShopFixture.await(() -> !results.isEmpty());
		assertEquals("false null 7", results.get(0));
	}
}
