/*
 * Checks the CryptoUtils command-line tool, the cases where decrypt returns its input unchanged,
 * and that CryptoProperties and CryptoMap decrypt values when they are read. runTool() captures
 * what the tool prints by swapping System.out.
 */
package com.galtador.maestro.common.histoAuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.jetty.util.security.Password;
import org.junit.Test;

public class CryptoUtilsTest
{
	/**
	 * System.out is restored in finally even if main throws, and the output is trimmed to drop the
	 * trailing newline.
	 */
	private static String runTool(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes sure every println reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			CryptoUtils.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	public void toolEncryptsWhatItDecrypts() throws Exception
	{
		String encrypted = runTool("-short", "s3cret");
		// With -short, the tool prints only the ENC(...) form with Base64 inside.
		assertTrue(encrypted, encrypted.matches("ENC\\([A-Za-z0-9+/=]+\\)"));
		assertEquals("s3cret", runTool("-short", "-decrypt", encrypted));
		// Without flags, the tool prints both encoded forms.
		String both = runTool("s3cret");
		assertTrue(both, both.contains(CryptoUtils.obfuscate("s3cret")) && both.contains(encrypted));
		// With no arguments, the tool prints its usage line.
		assertEquals("[-short [-decrypt]] <password>", runTool());
	}

	@Test
	public void decryptLeavesOtherValuesUnchanged()
	{
		// Plain text, null, a value encrypted under another passphrase and an unclosed "ENC(" all
		// come back unchanged.
		assertEquals("plain", CryptoUtils.decrypt("plain"));
		assertNull(CryptoUtils.decrypt(null));
		String otherKey = CryptoUtils.encrypt("pw", "another passphrase");
		assertEquals(otherKey, CryptoUtils.decrypt(otherKey));
		assertEquals("ENC(abc", CryptoUtils.decrypt("ENC(abc"));
	}

	@Test
	public void cryptoPropertiesAndMapDecryptWhenRead()
	{
		CryptoProperties properties = new CryptoProperties();
		properties.put("enc", CryptoUtils.encrypt("pw"));
		properties.put("plain", "pw2");
		assertEquals("pw", properties.getProperty("enc"));
		// Both get and getProperty decrypt.
		assertEquals("pw", properties.get("enc"));
		assertEquals("pw2", properties.getProperty("plain"));
		CryptoMap map = new CryptoMap();
		map.put("enc", CryptoUtils.encrypt("pw"));
		map.put("plain", "pw2");
		assertEquals("pw", map.get("enc"));
		assertEquals("pw2", map.get("plain"));
	}

	@Test
	public void obfuscatedPasswordReadsBackInJetty()
	{
		assertEquals("Pax-Web 9!", Password.deobfuscate(CryptoUtils.obfuscate("Pax-Web 9!")));
	}
}
