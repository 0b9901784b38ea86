/*
 * Stand-in for Braintree's client-side card-data encryption client (an outside library that no
 * registry serves). The checkout screen creates it with the service's public key;
 * nothing in this code encrypts with it yet, so it only keeps the key.
 */
package com.braintreegateway.encryption;

public class Braintree {

	private final String publicKey;

	public Braintree(String publicKey) {
		this.publicKey = publicKey;
	}
}
