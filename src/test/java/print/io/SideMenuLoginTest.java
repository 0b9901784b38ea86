/*
 * Tests the login rows of ActivityAbout against the tokens that SignIn stores, using waitFor from
 * PhotoTestBase for results that arrive asynchronously. Each row's label and icon must reflect
 * whether a token is stored, and a click must flip both along with the token. Facebook is checked
 * separately through its session, which a second screen must pick up.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import print.io.social.SignIn;
import unnamed.FacebookSession;
import unnamed.R;

public class SideMenuLoginTest extends PhotoTestBase {

	@Test
	public void rowsFollowTheStoredTokensAndFlipOnLoginAndLogout() throws Exception {
		// With flickr and picasa signed in and instagram and dropbox not, the loop tests both
		// logout and login.
		SignIn.setToken(RuntimeEnvironment.getApplication(), "flickr", "stored");
		SignIn.setToken(RuntimeEnvironment.getApplication(), "picasa", "stored");
		ActivityAbout menu = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		// Each row holds the view id, the service name, the signed-in icon and the signed-out
		// icon.
		Object[][] rows = {
				{R.id.textview_flickr, "flickr", R.drawable.icon_flickr_white, R.drawable.icon_flickr_transparent},
				{R.id.textview_picasa, "picasa", R.drawable.icon_picasa_white, R.drawable.icon_picasa_transparent},
				{R.id.textview_instagram, "instagram", R.drawable.icon_instagram_white, R.drawable.icon_instagram_transparent},
				{R.id.textview_dropbox, "dropbox", R.drawable.icon_dropbox_white, R.drawable.icon_dropbox_transparent}};
		for (Object[] row : rows) {
			final TextView view = (TextView) menu.findViewById((Integer) row[0]);
			String service = (String) row[1];
			// The state is read from the stored token before the click, and it decides both the
			// expected label now and the flipped one after.
			final boolean signedIn = SignIn.getToken(menu, service) != null;
			assertEquals(service, signedIn ? "Logout" : "Login", view.getText().toString());
			assertTrue(service, icons(view).contains(signedIn ? row[2] : row[3]));

			view.performClick();
			waitFor(service + " flips", () -> view.getText().toString().equals(signedIn ? "Login" : "Logout"));
			assertEquals(service, !signedIn, SignIn.getToken(menu, service) != null);
			assertTrue(service, icons(view).contains(signedIn ? row[3] : row[2]));
		}

		// Photobucket has no login and shows the coming-soon notice instead.
		menu.findViewById(R.id.textview_photobucket).performClick();
		View notice = menu.findViewById(R.id.item_information);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(menu.getString(R.string.photobucket_comming_soon),
				((TextView) notice.findViewById(R.id.textview_help)).getText().toString());
	}

	@Test
	public void facebookRowFollowsTheSessionThroughItsStatusCallback() throws Exception {
		ActivityAbout menu = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		final TextView row = (TextView) menu.findViewById(R.id.textview_fb);
		assertEquals("Login", row.getText().toString());

		row.performClick();
		// Logging in is awaited until the active session holds the user_photos read permission.
		waitFor("read permissions", () -> FacebookSession.getActiveSession().getPermissions().contains("user_photos"));
		assertEquals("Logout", row.getText().toString());
		assertTrue(icons(row).contains(R.drawable.icon_fb_white));
		assertNotNull(SignIn.getToken(menu, "facebook"));

		FacebookSession.setActiveSession(null); // another screen opens the stored session
		// A fresh screen, with no active session, restores it from what was stored: its row says
		// Logout and the session has its permissions again.
		TextView other = (TextView) Robolectric.buildActivity(ActivityAbout.class).setup().get().findViewById(R.id.textview_fb);
		assertEquals("Logout", other.getText().toString());
		assertTrue(FacebookSession.getActiveSession().getPermissions().contains("user_photos"));

		row.performClick();
		// The logout clicked on the first screen also updates the second screen's row, and it
		// clears both the active session and the stored token.
		assertEquals("Login", other.getText().toString());
		assertNull(FacebookSession.getActiveSession());
		assertNull(SignIn.getToken(menu, "facebook"));
	}

	private static List<Integer> icons(TextView view) {
		// Collects the resource id each non-null compound drawable was created from; empty
		// drawable slots are skipped.
		List<Integer> icons = new ArrayList<Integer>();
		for (Drawable drawable : view.getCompoundDrawables()) {
			if (drawable != null) {
				icons.add(shadowOf(drawable).getCreatedFromResId());
			}
		}
		return icons;
	}
}
