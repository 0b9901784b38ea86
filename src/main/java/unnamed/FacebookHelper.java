/*
 * Static helpers around a Graph API session. One helper posts a fixed share message to the user's
 * feed, one loads a given id's albums with their cover pictures, and one pages through a given
 * id's photos. Loaded data goes into the shared static albums and photos lists, and each loader
 * reports through ResultCallback.onResult(success, data). Each entry point opens or reuses the
 * active session first and sends its requests from the session status callback. Loading albums
 * first secures the user_photos grant, and posting first secures publish_actions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
	/**
	 * Replaced with a new list each time an album response carries a data array; null until the
	 * first such response.
	 */
	public static ArrayList<Album> albums;
	/**
	 * Photos from every page of every loadPhotos call are appended here; nothing in this class
	 * clears the list.
	 */
	public static ArrayList<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
	
	/**
	 * Set when shareFeed asks for publish permission; this class never resets it.
	 */
	public static boolean permissionRequested = false;
	private static final List<String> publishPermissions = Arrays.asList("publish_actions");
	
	public static void ensureSessionOpen(Activity act, FacebookUiHelper fb,
			FacebookSession mSession, ResultCallback callback) {

		// With an open session the feed post is sent at once. Otherwise the active session is
		// opened and its callback only logs a successful login, so on that path no post is sent
		// and callback is not called.
		if (mSession != null && mSession.isOpened()) {
			
			if(mSession != null && mSession.isOpened()) {
				shareFeed(mSession, act, callback);
			}
		} else {
			// open the active session
			FacebookSession.openActiveSession(act, true,
					new FacebookSession.StatusCallback() {
						@Override
						public void call(
								FacebookSession session,
								FacebookSessionState state,
								Exception exception) {
							
							if (state.isOpened()) {
								AppLog
										.log("FACE BOOK LOGED IN ++++++++++++++++++++++");
							}
							
						}
						
					});
		}
	}
	
	public static void loadAlbums(final Context context, final String id, final ResultCallback callback) {
		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		FacebookSession.openActiveSession((Activity)context, true, new FacebookSession.StatusCallback() {
			
			@Override
			public void call(FacebookSession session, FacebookSessionState state,
					Exception exception) {
				// A session error, or a session that is not open, is reported as (false, null) in
				// the else branch.
				if (session.isOpened() && exception == null) {
					// Missing read permissions are requested, and the album request is sent when
					// this callback is called again with the grant; a refused grant is a failure.
					if(!session.getPermissions().contains("user_photos")) {
						ArrayList<String> permissions = new ArrayList<String>();
						permissions.add("user_photos");
						permissions.add("read_friendlists");
						permissions.add("friends_photos");
						session.requestReadPermissions(new FacebookSession.PermissionsRequest((Activity)context, permissions).setCallback(this));
						return;
					}
					Bundle bun = new Bundle();
					// Asks for at most 100 albums, and only the fields that are later read into
					// Album.
					bun.putInt("limit", 100);
					bun.putString("fields", "id,cover_photo,name,count");
					Request request = new Request(session, id + "/albums", bun, GraphHttpMethod.GET, new Request.Callback() {
						@Override
						public void onCompleted(FacebookResponse response) {
							GraphResult top = response.getGraphResult();
							if (top != null) {
								JSONObject jsonObj = top.getJson();
								if (jsonObj != null) {
									JSONArray dataArr = jsonObj
											.optJSONArray("data"); // dataArr
																	// now
																	// holds
																	// items
																	// queried
																	// for
									if (dataArr != null) {
										int count = dataArr.length();
										// A fresh list per response, so albums from an earlier
										// call are dropped; entries that are not objects are
										// skipped.
										albums = new ArrayList<Album>();
										for (int i = 0; i < count; i++) {
											JSONObject found = dataArr.optJSONObject(i);
											if (found != null) {
												albums.add(new Album(found.optString("id"), found.optString("cover_photo"), found.optString("name"), found.optInt("count")));
											}
										}
										// One cover-picture request per album is queued in this
										// batch, and the batch completion callback reports (true,
										// null).
										FacebookRequestBatch requestBatch = new FacebookRequestBatch();
										
										if(callback != null) {
											requestBatch.addCallback(new FacebookRequestBatch.BatchCallback() {
												@Override
												public void onBatchCompleted(FacebookRequestBatch requestBatch) {
													callback.onResult(true, null);
												}
											});
										}
										
										final Bundle pic = new Bundle();
										pic.putString("fields", "picture");
										for(final Album album : albums) {
											// Each callback captures its own album, so the cover
											// URL lands on the right entry whatever order the
											// responses come back in.
											Request request = new Request(FacebookSession.getActiveSession(), album.getCoverId(), pic, null, new Request.Callback() {
												@Override
												public void onCompleted(FacebookResponse response) {
													final GraphResult coverPhoto = response.getGraphResult();
													if(coverPhoto != null) {
														album.setCoverUrl(coverPhoto.getProperty("picture").toString());
													}
												}
											});
											requestBatch.addRequest(request);
										}
										// An empty batch means the data array held no album
										// objects, and that is reported as failure (false, null).
										if(!requestBatch.isEmpty()) {
											requestBatch.executeAsync();
										} else {
											if(callback != null) {
												callback.onResult(false, null);
											}
										}
									}
								}
							}
						}
					});
					request.executeAsync();					
				} else {
					if(callback != null) {
						callback.onResult(false, null);
					}
				}
			}
		});
	}
	
	/**
	 * Posts a fixed link, message and picture to the user's feed through FacebookRequestTask. When
	 * publish_actions is missing, it only requests that grant and returns without posting. On
	 * success callback receives the new post's id. A Graph error is shown as a short toast and a
	 * missing id is only logged, and neither case calls callback.
	 */
	private static void shareFeed(FacebookSession session, final Activity activity, final ResultCallback callback) {
		List<String> permissions = session.getPermissions();
	    
	    // Ask for publish permissions if needed
	    if (!containsAll(publishPermissions, permissions)) {
	    	permissionRequested = true;
	        session.requestPublishPermissions(new FacebookSession.PermissionsRequest(activity,
	                 publishPermissions));
	        return;
	    }
	    
		Bundle params = new Bundle();
	    params.putString("link", "http://app.example");
	    params.putString("message", activity.getString(R.string.fb_canvas_share_text));
	    params.putString("picture", "http://images.example/product-imgs/1642-3cd3-WebFeatured_WEB2.jpg");
	    
	    Request.Callback postCallback = new Request.Callback() {
	    	@Override
	    	public void onCompleted(FacebookResponse response) {
	    		FacebookError error = response.getError();
	            if (error == null) {
	            	try {
						String id = response.getGraphResult().getJson().getString("id");
						if(callback != null)
	            			callback.onResult(true, id);
					} catch (JSONException e) {
						AppLog.log("JSON error " + e.getMessage());
					}	
	            } else {
	            	Toast.makeText(activity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	            }
	    	}
	    };
	    
	    
	    Request request = new Request(session, "me/feed", params,
	            GraphHttpMethod.POST, postCallback);
	    
	    new FacebookRequestTask(request).execute();
		
	}
	
	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private static boolean containsAll(Collection<String> subset, Collection<String> superset) {
	    for (String permission : subset) {
	        if (!superset.contains(permission)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Requests up to 100 photos per page for id and follows next-page links until none is left,
	 * appending each page to photos. Unlike loadAlbums, it neither checks the exception argument
	 * nor asks for read permissions.
	 */
	public static void loadPhotos(final Context context, final String id, final ResultCallback callback) {
		FacebookSession.openActiveSession((Activity) context, true,
				new FacebookSession.StatusCallback() {
					@Override
					public void call(FacebookSession session,
							FacebookSessionState state,
							Exception exception) {
						if (session.isOpened()) {
							Bundle bun = new Bundle();
							bun.putInt("limit", 100);
							bun.putString("fields", "picture,height,width,source");
							Request.Callback listener = new Request.Callback() {
								@Override
								public void onCompleted(FacebookResponse response) {
									if (response != null) {
										// The next page is requested before this page is parsed.
										// On the last page the page's photos are added and
										// onResult(true, "more") fires, then onResult(true, null).
										Request nextPart = response.getPagedRequest(FacebookResponse.Paging.NEXT);
	
										if (nextPart != null) {
											// Reusing this listener makes every page go through
											// the same parsing and paging.
											nextPart.setCallback(this);
											nextPart.executeAsync();
										}
	
										GraphResult top = response.getGraphResult();
										if (top != null) {
											JSONObject jsonObj = top.getJson();
											if (jsonObj != null) {
												JSONArray dataArr = jsonObj.optJSONArray("data"); // dataArr
																									// now
																									// holds
																									// items
																									// queried
																									// for
												if (dataArr != null) {
													int count = dataArr.length();
													for (int i = 0; i < count; i++) {
														JSONObject found = dataArr.optJSONObject(i);
														if (found != null) {	
															photos.add(new FacebookPhoto(found));
														}
													}
													
													if (callback != null) {
														callback.onResult(true, "more");
													}
												}
											}
										}
										// With three pages that each carry data, callback sees
										// (true, "more") three times and then (true, null) once.
										if (nextPart == null && callback != null) {
											callback.onResult(true, null);
										}
									}									
								}
							};
							Request request = new Request(session, id + "/photos", bun, GraphHttpMethod.GET, listener);
							request.executeAsync();
						} else {
							if (callback != null) {
								callback.onResult(false, null);
							}
						}
					}
				});
	}
}
