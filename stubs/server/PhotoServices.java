/*
 * Stand-in for the photo services (part of StandInServer).
 */
package server;

import com.sun.net.httpserver.HttpServer;

class PhotoServices {

	private final StandInServer server;

	PhotoServices(StandInServer server) {
		this.server = server;
	}

	void register(HttpServer http) {
	}
}
