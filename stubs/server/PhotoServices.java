/*
 * Stand-in for the photo services (part of StandInServer): the Facebook Graph, Instagram, Flickr,
 * Picasa, Dropbox and Photobucket calls the SDK makes, and the token endpoint that signs in to
 * each. Every listing is computed from the files under data/photos: me/ is the signed-in user's
 * library (each folder that holds images is an album; Dropbox sees the whole tree) and
 * friends/<name>/ is the library of each Facebook friend. The image files are served too.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PhotoServices {

	/** Items in one page of a Graph list that asks no limit. */
	static final int GRAPH_PAGE = 5;
	/** Items in one page of Instagram's media list. */
	static final int INSTAGRAM_PAGE = 3;

	private final StandInServer server;
	private final File root = new File(StandInServer.DATA, "photos");
	private final File me = new File(root, "me");
	private final File friends = new File(root, "friends");
	private final Map<String, File> byId = new HashMap<String, File>();
	private final Map<File, String> ids = new HashMap<File, String>();
	private final Map<File, int[]> sizes = new ConcurrentHashMap<File, int[]>();
	private final Map<String, Grant> grants = new ConcurrentHashMap<String, Grant>();
	private final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());

	private static class Grant {
		final String service;
		final long expiry;
		final List<String> scope;

		Grant(String service, long expiry, List<String> scope) {
			this.service = service;
			this.expiry = expiry;
			this.scope = scope;
		}
	}

	private interface Handler {
		void handle(HttpExchange exchange, String path, Map<String, String> params) throws Exception;
	}

	PhotoServices(StandInServer server) {
		this.server = server;
	}

	void register(HttpServer http) {
		index(root, new int[] {1001});
		context(http, "/oauth/token", this::token);
		context(http, "/facebook/", this::facebook);
		context(http, "/instagram/", this::instagram);
		context(http, "/flickr/", this::flickr);
		context(http, "/picasa/", this::picasa);
		context(http, "/dropbox/", this::dropbox);
		context(http, "/photobucket/", this::photobucket);
	}

	/** The posts made to the user's Facebook feed, each with its id, message, link and picture. */
	public List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}

	private void context(HttpServer http, String prefix, final Handler handler) {
		http.createContext(prefix, exchange -> {
			try {
				byte[] body = StandInServer.readBody(exchange);
				handler.handle(exchange, exchange.getRequestURI().getPath(), StandInServer.params(exchange, body));
			} catch (Exception e) {
				StandInServer.sendJson(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
			} finally {
				exchange.close();
			}
		});
	}

	// ---- the data: ids are given to every folder and file in name order ----

	private void index(File dir, int[] next) {
		for (File child : children(dir)) {
			String id = String.valueOf(next[0]++);
			byId.put(id, child);
			ids.put(child, id);
			if (child.isDirectory()) {
				index(child, next);
			}
		}
	}

	private static List<File> children(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>(files == null ? Arrays.<File>asList() : Arrays.asList(files));
		list.sort(Comparator.comparing((File f) -> f.getName().toLowerCase()));
		return list;
	}

	private static boolean isImage(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
	}

	private static List<File> images(File dir) {
		List<File> list = new ArrayList<File>();
		for (File child : children(dir)) {
			if (isImage(child)) {
				list.add(child);
			}
		}
		return list;
	}

	private static List<File> allImages(File dir) {
		List<File> list = new ArrayList<File>();
		for (File child : children(dir)) {
			if (isImage(child)) {
				list.add(child);
			} else if (child.isDirectory()) {
				list.addAll(allImages(child));
			}
		}
		return list;
	}

	/** The folders under a user's library that hold images, in name order. */
	private static List<File> albums(File dir) {
		List<File> list = new ArrayList<File>();
		for (File child : children(dir)) {
			if (child.isDirectory()) {
				if (!images(child).isEmpty()) {
					list.add(child);
				}
				list.addAll(albums(child));
			}
		}
		return list;
	}

	private boolean isUser(File file) {
		return file.equals(me) || friends.equals(file.getParentFile());
	}

	private int[] size(File image) throws IOException {
		int[] size = sizes.get(image);
		if (size == null) {
			BufferedImage decoded = ImageIO.read(image);
			size = new int[] {decoded.getWidth(), decoded.getHeight()};
			sizes.put(image, size);
		}
		return size;
	}

	private static String relative(File base, File file) {
		return base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	private static String encodePath(String path) {
		StringBuilder out = new StringBuilder();
		for (String segment : path.split("/")) {
			out.append(out.length() == 0 ? "" : "/").append(encode(segment).replace("+", "%20"));
		}
		return out.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String query(Map<String, String> params) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.append(out.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		return out.toString();
	}

	private String fileUrl(String service, File file) {
		return server.getUrl() + "/" + service + "/files/" + encodePath(relative(root, file));
	}

	private void sendImage(HttpExchange exchange, File file) throws IOException {
		if (file == null || !isImage(file)) {
			StandInServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
		StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** Serves path's file when path lies under prefix + "files/"; says whether it did. */
	private boolean servedFile(HttpExchange exchange, String path, String prefix) throws IOException {
		if (!path.startsWith(prefix + "files/")) {
			return false;
		}
		sendImage(exchange, new File(root, path.substring((prefix + "files/").length())));
		return true;
	}

	// ---- sign-in ----

	/**
	 * Grants a token for the service named in "service", holding the permissions in "scope".
	 * Photobucket signs in with a user name, which must not be empty.
	 */
	private void token(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		String service = params.get("service");
		List<String> known = Arrays.asList("facebook", "instagram", "flickr", "picasa", "dropbox", "photobucket");
		if (!known.contains(service)) {
			StandInServer.sendJson(exchange, 400, "{\"error\":\"unknown service\"}");
			return;
		}
		if (service.equals("photobucket") && (params.get("username") == null || params.get("username").trim().isEmpty())) {
			StandInServer.sendJson(exchange, 401, "{\"error\":\"user name and password required\"}");
			return;
		}
		String token = service + "-" + UUID.randomUUID();
		String scope = params.containsKey("scope") ? params.get("scope") : "";
		grants.put(token, new Grant(service, System.currentTimeMillis() + server.tokenLifetime, Arrays.asList(scope.split(","))));
		JSONObject answer = new JSONObject();
		answer.put("access_token", token);
		answer.put("scope", scope);
		StandInServer.sendJson(exchange, 200, answer.toString());
	}

	/** The unexpired grant for the service that the request's token holds, or null. */
	private Grant grant(HttpExchange exchange, Map<String, String> params, String service) {
		String token = params.get("access_token");
		if (token == null) {
			token = params.containsKey("auth_token") ? params.get("auth_token") : params.get("oauth_token");
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (token == null && header != null && header.startsWith("Bearer ")) {
			token = header.substring("Bearer ".length());
		}
		Grant grant = token == null ? null : grants.get(token);
		return grant != null && grant.service.equals(service) && System.currentTimeMillis() < grant.expiry ? grant : null;
	}

	// ---- Facebook Graph ----

	private void facebook(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (servedFile(exchange, path, "/facebook/")) {
			return;
		}
		String[] parts = path.substring("/facebook/".length()).split("/");
		File node = parts[0].equals("me") ? me : byId.get(parts[0]);
		if (node != null && isUser(node) && parts.length == 2 && parts[1].equals("picture")) {
			List<File> pictures = allImages(node);
			// Sends the image bytes directly, whereas the real Graph picture edge answers with a
			// redirect to the image unless asked not to.
			sendImage(exchange, pictures.isEmpty() ? null : pictures.get(0));
			return;
		}
		Grant grant = grant(exchange, params, "facebook");
		if (grant == null) {
			graphError(exchange, 400, "Invalid OAuth access token.");
			return;
		}
		if (node == null || parts.length > 2) {
			graphError(exchange, 404, "Unknown path components: " + path);
			return;
		}
		if (exchange.getRequestMethod().equals("POST") && node.equals(me) && parts.length == 2 && parts[1].equals("feed")) {
			if (!grant.scope.contains("publish_actions")) {
				graphError(exchange, 403, "(#200) The user hasn't authorized the application to perform this action");
				return;
			}
			JSONObject post = new JSONObject().put("message", params.get("message")).put("link", params.get("link"))
					.put("picture", params.get("picture"));
			synchronized (posts) {
				posts.add(post.put("id", ids.get(me) + "_" + (posts.size() + 1)));
			}
			StandInServer.sendJson(exchange, 200, new JSONObject().put("id", post.get("id")).toString());
			return;
		}
		if (parts.length == 1) {
			if (isUser(node)) {
				StandInServer.sendJson(exchange, 200, user(node).toString());
			} else if (isImage(node)) {
				StandInServer.sendJson(exchange, 200, photo(node).toString());
			} else if (node.isDirectory() && !images(node).isEmpty()) {
				StandInServer.sendJson(exchange, 200, album(node).toString());
			} else {
				graphError(exchange, 404, "Unsupported get request.");
			}
			return;
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (parts[1].equals("friends") && node.equals(me)) {
			for (File friend : children(friends)) {
				items.add(user(friend));
			}
		} else if (parts[1].equals("albums") && isUser(node)) {
			for (File album : albums(node)) {
				items.add(album(album));
			}
		} else if (parts[1].equals("photos") && node.isDirectory()) {
			for (File image : isUser(node) ? allImages(node) : images(node)) {
				items.add(photo(image));
			}
		} else {
			graphError(exchange, 404, "Unknown path components: " + path);
			return;
		}
		if (!parts[1].equals("friends") && !grant.scope.contains("user_photos")) {
			items.clear(); // albums and photos are listed only with the user_photos permission
		}
		StandInServer.sendJson(exchange, 200, page(exchange, params, items).toString());
	}

	/**
	 * Errors here carry only a message, whereas real Graph errors also give a type and a code,
	 * such as OAuthException and 190 for a bad access token.
	 */
	private void graphError(HttpExchange exchange, int status, String message) throws Exception {
		JSONObject error = new JSONObject().put("message", message);
		StandInServer.sendJson(exchange, status, new JSONObject().put("error", error).toString());
	}

	/**
	 * One page of a Graph list ("limit", at most the server's Graph page size, and "offset"), with
	 * the address of the next page.
	 */
	private JSONObject page(HttpExchange exchange, Map<String, String> params, List<JSONObject> items) throws Exception {
		int limit = Math.min(server.graphPageSize, params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : GRAPH_PAGE);
		int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
		JSONArray data = new JSONArray();
		for (int i = offset; i < Math.min(offset + limit, items.size()); i++) {
			data.put(items.get(i));
		}
		JSONObject answer = new JSONObject().put("data", data);
		// Only a next link is given, whereas real Graph paging also gives a previous link on later
		// pages, and cursors on cursor-based lists.
		if (offset + limit < items.size()) {
			Map<String, String> next = new LinkedHashMap<String, String>(params);
			next.put("limit", String.valueOf(limit));
			next.put("offset", String.valueOf(offset + limit));
			String url = server.getUrl() + exchange.getRequestURI().getRawPath() + "?" + query(next);
			answer.put("paging", new JSONObject().put("next", url));
		}
		return answer;
	}

	private JSONObject user(File user) throws JSONException {
		return new JSONObject().put("id", ids.get(user)).put("name", user.getName());
	}

	private JSONObject album(File album) throws JSONException {
		List<File> images = images(album);
		return new JSONObject().put("id", ids.get(album)).put("name", album.getName()).put("count", images.size())
				.put("cover_photo", ids.get(images.get(0)));
	}

	private JSONObject photo(File image) throws Exception {
		int[] size = size(image);
		String url = fileUrl("facebook", image);
		// picture and source point at the same full-size file here, whereas Graph gives a small
		// thumbnail in picture and the full image in source.
		return new JSONObject().put("id", ids.get(image)).put("picture", url).put("source", url)
				.put("width", size[0]).put("height", size[1]);
	}

	// ---- Instagram ----

	private void instagram(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (servedFile(exchange, path, "/instagram/")) {
			return;
		}
		if (!path.equals("/instagram/v1/users/self/media/recent")) {
			instagramError(exchange, 404, "APINotFoundError", "this request does not exist");
			return;
		}
		if (grant(exchange, params, "instagram") == null) {
			instagramError(exchange, 400, "OAuthAccessTokenException", "The access_token provided is invalid.");
			return;
		}
		List<File> images = allImages(me);
		int start = 0;
		if (params.containsKey("max_id")) {
			start = images.indexOf(byId.get(params.get("max_id"))) + 1;
		}
		int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : INSTAGRAM_PAGE;
		int end = Math.min(start + count, images.size());
		JSONArray data = new JSONArray();
		for (File image : images.subList(start, end)) {
			int[] size = size(image);
			JSONObject version = new JSONObject().put("url", fileUrl("instagram", image)).put("width", size[0]).put("height", size[1]);
			// All three versions point at the same full-size file, whereas Instagram gives each
			// version its own, smaller size.
			JSONObject versions = new JSONObject().put("thumbnail", version).put("low_resolution", version)
					.put("standard_resolution", version);
			data.put(new JSONObject().put("id", ids.get(image)).put("type", "image").put("images", versions));
		}
		// Only next_url is given, whereas Instagram's pagination also carries next_max_id.
		JSONObject pagination = new JSONObject();
		if (end < images.size()) {
			Map<String, String> next = new LinkedHashMap<String, String>();
			next.put("access_token", params.get("access_token"));
			next.put("count", String.valueOf(count));
			next.put("max_id", ids.get(images.get(end - 1)));
			pagination.put("next_url", server.getUrl() + path + "?" + query(next));
		}
		JSONObject answer = new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data).put("pagination", pagination);
		StandInServer.sendJson(exchange, 200, answer.toString());
	}

	private void instagramError(HttpExchange exchange, int status, String type, String message) throws Exception {
		JSONObject meta = new JSONObject().put("code", status).put("error_type", type).put("error_message", message);
		StandInServer.sendJson(exchange, status, new JSONObject().put("meta", meta).toString());
	}

	// ---- Flickr ----

	private void flickr(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (path.startsWith("/flickr/farm")) {
			// /flickr/farm<farm>/<server>/<id>_<secret>_<size>.jpg
			String[] name = path.substring(path.lastIndexOf('/') + 1).split("_");
			sendImage(exchange, name.length == 3 && name[1].equals(name[0]) ? byId.get(name[0]) : null);
			return;
		}
		// No user_id is needed here, whereas Flickr requires one for flickr.people.getPhotos.
		if (!path.equals("/flickr/services/rest") || !"flickr.people.getPhotos".equals(params.get("method"))) {
			flickrError(exchange, 112, "Method \"" + params.get("method") + "\" not found");
			return;
		}
		if (grant(exchange, params, "flickr") == null) {
			flickrError(exchange, 98, "Invalid auth token");
			return;
		}
		JSONArray list = new JSONArray();
		for (File image : allImages(me)) {
			list.put(new JSONObject().put("id", ids.get(image)).put("secret", ids.get(image))
					.put("server", ids.get(image.getParentFile())).put("farm", 1));
		}
		// Here one page holds every image and there is no paging, whereas real Flickr photos
		// objects also carry page, pages, perpage and total.
		JSONObject photos = new JSONObject().put("photo", list);
		StandInServer.sendJson(exchange, 200, new JSONObject().put("photos", photos).put("stat", "ok").toString());
	}

	private void flickrError(HttpExchange exchange, int code, String message) throws Exception {
		StandInServer.sendJson(exchange, 200, new JSONObject().put("stat", "fail").put("code", code).put("message", message).toString());
	}

	// ---- Picasa ----

	private void picasa(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (servedFile(exchange, path, "/picasa/")) {
			return;
		}
		String feedPath = "/picasa/data/feed/api/user/default";
		if (!path.startsWith(feedPath)) {
			StandInServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (grant(exchange, params, "picasa") == null) {
			StandInServer.send(exchange, 403, "text/plain", "Token invalid - the token is unknown or has expired".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONArray entries = new JSONArray();
		if (path.equals(feedPath)) {
			for (File album : albums(me)) {
				List<File> images = images(album);
				JSONObject thumbnail = new JSONObject().put("url", fileUrl("picasa", images.get(0)));
				entries.put(new JSONObject().put("gphoto$id", text(ids.get(album))).put("title", text(album.getName()))
						.put("gphoto$numphotos", text(images.size()))
						.put("media$group", new JSONObject().put("media$thumbnail", new JSONArray().put(thumbnail))));
			}
		} else {
			File album = path.startsWith(feedPath + "/albumid/") ? byId.get(path.substring((feedPath + "/albumid/").length())) : null;
			if (album == null || !album.isDirectory() || !album.getPath().startsWith(me.getPath())) {
				StandInServer.send(exchange, 404, "text/plain", "No album found.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (File image : images(album)) {
				int[] size = size(image);
				String url = fileUrl("picasa", image);
				JSONObject thumbnail = new JSONObject().put("url", url).put("width", size[0]).put("height", size[1]);
				entries.put(new JSONObject().put("gphoto$id", text(ids.get(image))).put("gphoto$width", text(size[0]))
						.put("gphoto$height", text(size[1])).put("content", new JSONObject().put("src", url))
						.put("media$group", new JSONObject().put("media$thumbnail", new JSONArray().put(thumbnail))));
			}
		}
		// The answer is always JSON here, whereas the real Picasa feed answers in Atom XML unless
		// the request asks for alt=json.
		StandInServer.sendJson(exchange, 200, new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString());
	}

	private static JSONObject text(Object value) throws JSONException {
		return new JSONObject().put("$t", String.valueOf(value));
	}

	// ---- Dropbox ----

	private void dropbox(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		String metadata = "/dropbox/1/metadata/dropbox";
		String thumbnails = "/dropbox/1/thumbnails/dropbox";
		if (grant(exchange, params, "dropbox") == null) {
			StandInServer.sendJson(exchange, 401, "{\"error\":\"The given OAuth 2 access token doesn't exist or has expired.\"}");
			return;
		}
		if (path.startsWith(thumbnails)) {
			// Sends the whole file, whereas Dropbox's thumbnails call returns a scaled-down image.
			sendImage(exchange, new File(me, path.substring(thumbnails.length())));
			return;
		}
		File file = path.startsWith(metadata) ? new File(me, path.substring(metadata.length())) : null;
		if (file == null || !file.exists()) {
			StandInServer.sendJson(exchange, 404, "{\"error\":\"Path not found\"}");
			return;
		}
		JSONObject answer = entry(file);
		// Contents are listed only when list is "true", whereas Dropbox's /1/metadata call lists a
		// folder's contents by default.
		if (file.isDirectory() && "true".equals(params.get("list"))) {
			JSONArray contents = new JSONArray();
			for (File child : children(file)) {
				contents.put(entry(child));
			}
			answer.put("contents", contents);
		}
		StandInServer.sendJson(exchange, 200, answer.toString());
	}

	private JSONObject entry(File file) throws Exception {
		// Entries here hold only path, is_dir, thumb_exists and the image size. Dropbox's metadata
		// entries also carry size, bytes, rev and modified, and give no top-level width or height.
		JSONObject entry = new JSONObject().put("path", "/" + relative(me, file)).put("is_dir", file.isDirectory())
				.put("thumb_exists", isImage(file));
		if (isImage(file)) {
			int[] size = size(file);
			entry.put("width", size[0]).put("height", size[1]);
		}
		return entry;
	}

	// ---- Photobucket ----

	private void photobucket(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (servedFile(exchange, path, "/photobucket/")) {
			return;
		}
		if (grant(exchange, params, "photobucket") == null) {
			StandInServer.sendJson(exchange, 401, "{\"error\":\"not signed in\"}");
			return;
		}
		JSONObject answer = new JSONObject();
		if (path.equals("/photobucket/albums")) {
			JSONArray albums = new JSONArray();
			for (File album : albums(me)) {
				albums.put(new JSONObject().put("id", ids.get(album)).put("name", album.getName()));
			}
			answer.put("albums", albums);
		} else if (path.startsWith("/photobucket/albums/") && path.endsWith("/media")) {
			File album = byId.get(path.substring("/photobucket/albums/".length(), path.length() - "/media".length()));
			if (album == null || !album.isDirectory() || !album.getPath().startsWith(me.getPath())) {
				StandInServer.sendJson(exchange, 404, "{\"error\":\"no such album\"}");
				return;
			}
			JSONArray media = new JSONArray();
			for (File image : images(album)) {
				String url = fileUrl("photobucket", image);
				media.put(new JSONObject().put("id", ids.get(image)).put("thumbnailUrl", url).put("fileUrl", url));
			}
			answer.put("media", media);
		} else {
			StandInServer.sendJson(exchange, 404, "{\"error\":\"unknown request\"}");
			return;
		}
		StandInServer.sendJson(exchange, 200, answer.toString());
	}
}
