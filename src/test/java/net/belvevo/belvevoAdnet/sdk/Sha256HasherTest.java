/*
 * Compares Sha256Hasher.hash with one fixed digest of "abc", so any change to the salt, the round
 * count or the hex case breaks it.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: fifty salted SHA-256 rounds, each passing on lowercase hex. */
public class Sha256HasherTest
{
	@Test
	public void hashesFiftySaltedRounds()
	{
		assertEquals("541411886f82226a2f89a9ec89d02b57133358d636b042cba2cae73ffe6113ca", new Sha256Hasher().hash("abc"));
	}
}
