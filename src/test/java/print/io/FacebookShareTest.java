package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FacebookHelper;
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
		assertTrue(fixture.server.getPhotos().posts().isEmpty());

		FacebookHelper.ensureSessionOpen(menu, null, FacebookSession.getActiveSession(), callback);
		ShopFixture.await(() -> !results.isEmpty());
		List<JSONObject> posts = fixture.server.getPhotos().posts();
		assertEquals(1, posts.size());
		assertEquals("true " + posts.get(0).getString("id"), results.get(0));
		assertEquals(menu.getString(R.string.fb_canvas_share_text), posts.get(0).getString("message"));
	}
}
