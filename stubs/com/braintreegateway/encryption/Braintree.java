/*
 * Stand-in for the client-side card-data encryption client of a card payment service (an outside
 * library that no registry serves). The checkout screen creates it with the service's public key;
 * nothing in this code encrypts with it yet, so it only keeps the key.
 */
package unnamed;

public class ob {

	private final String publicKey;

	public ob(String publicKey) {
		this.publicKey = publicKey;
	}
}
