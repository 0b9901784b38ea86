/*
 * Stand-in for the shop's REST API (part of StandInServer).
 */
package server;

import com.sun.net.httpserver.HttpServer;

class ShopApi {

	private final StandInServer server;

	ShopApi(StandInServer server) {
		this.server = server;
	}

	void register(HttpServer http) {
	}
}
