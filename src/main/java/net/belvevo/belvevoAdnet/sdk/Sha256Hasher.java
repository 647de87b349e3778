/*
 * Hashes a string with 50 rounds of SHA-256, each round appending a fixed salt to the previous
 * round's lowercase hex digest. digest() resets the shared MessageDigest so rounds do not mix, but
 * one instance should not hash on two threads at once.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.belvevo.belvevoAdnet.common.StringHasher;

public final class Sha256Hasher implements StringHasher {

	private MessageDigest sha256Digest = null;

	public Sha256Hasher()
	{
		try {
			sha256Digest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private static String toHex(byte[] message)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b : message) {
			// A byte of -1 formats as ff, so each digest becomes 64 hex characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public final String hash(String msg)
	{
		for (int i = 0; i < 50; i++) {
			String salted = new StringBuilder(String.valueOf(msg)).append("ZHqJ96YxRkIXZud5").toString();
			sha256Digest.update(salted.getBytes());
			msg = toHex(sha256Digest.digest());
		}
		return msg;
	}
}
