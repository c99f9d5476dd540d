/*
 * Converts secrets to and from the "ENC(base64)" form, Blowfish-encrypted under a key derived from
 * a passphrase, and builds the "OBF:" form; main is a command-line front end. The encrypt and
 * decrypt methods never throw: on any failure they return their input, so callers cannot tell a
 * failed call from an unencrypted value.
 */
package com.galtador.maestro.common.histoAuth;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class CryptoUtils
{
	public static final String __OBFUSCATE = "OBF:";
	public static final String __ENCRYPT = "ENC(";

	public static String obfuscate(String s)
	{
		StringBuffer buf = new StringBuffer();
		byte[] b = s.getBytes();

		synchronized (buf)
		{
			buf.append(__OBFUSCATE);
			for (int i = 0; i < b.length; i++)
			{
				byte a = b[i];
				byte c = b[b.length - (i + 1)];

				// pad each base-36 chunk to four characters
				int i0 = (127 + a + c) * 256 + (127 + a - c);
				String x = Integer.toString(i0, 36);

				switch (x.length())
				{
					// The padding comes from the fall-through: a two-character x gets two zeros, a
					// one-character x three.
					case 1:
						buf.append('0');
					case 2:
						buf.append('0');
					case 3:
						buf.append('0');
					default:
						buf.append(x);
					break;
				}
			}

			return buf.toString();
		}
	}

	public static String encrypt(String value)
	{
		return encrypt(value, CryptoHelper.getKey());
	}

	public static String encrypt(String value, String passphrase)
	{
		try
		{
			byte[] bytes = value.getBytes("UTF-8");
			return encrypt(bytes, passphrase);
		}
		catch (Exception e)
		{
			return value;
		}
	}

	public static String encrypt(byte[] bytes, String passphrase)
	{
		try
		{
			return __ENCRYPT + DatatypeConverter.printBase64Binary(process(bytes, passphrase, Cipher.ENCRYPT_MODE)) + ")";
		}
		catch (Exception e)
		{
			return new String(bytes);
		}
	}

	public static String decrypt(String value)
	{
		return decrypt(value, CryptoHelper.getKey());
	}

	public static String decrypt(String value, String passphrase)
	{
		try
		{
			// Only values wrapped as ENC(...) are decrypted; null and anything else return
			// unchanged, as does a value that fails to decode or decrypt.
			if ((value == null) || (!value.startsWith(__ENCRYPT)) || (!value.endsWith(")")))
			{
				return value;
			}

			String decode = value.substring(__ENCRYPT.length(), value.length() - 1);
			byte[] bytes = DatatypeConverter.parseBase64Binary(decode);
			return new String(process(bytes, passphrase, Cipher.DECRYPT_MODE), "UTF-8");
		}
		catch (Exception e)
		{
			return value;
		}
	}

	public static byte[] process(byte[] value, String passphrase, int cipherMode) throws Exception
	{
		byte[] bytes = passphrase.getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		bytes = sha.digest(bytes);
		// The SHA-256 digest of the passphrase is cut to its first 16 bytes, giving a 128-bit
		// Blowfish key, so the same passphrase always yields the same key.
		bytes = Arrays.copyOf(bytes, 16);
		Key key = new SecretKeySpec(bytes, "Blowfish");
		Cipher cipher = Cipher.getInstance("Blowfish");

		cipher.init(cipherMode, key);

		return cipher.doFinal(value);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.out.println("[-short [-decrypt]] <password>");
			return;
		}

		boolean shortDump = false;
		boolean decrypt = false;
		// Options are read from every argument but the last, which is always the value to process;
		// -decrypt without -short has no effect.
		for (int i = 0; i < args.length - 1; i++)
		{
			if ("-short".equals(args[i]))
				shortDump = true;
			else if ("-decrypt".equals(args[i]))
				decrypt = true;
		}

		if (shortDump)
		{
			String ret;
			if (decrypt)
				ret = CryptoUtils.decrypt(args[args.length - 1]);
			else
				ret = CryptoUtils.encrypt(args[args.length - 1]);

			System.out.println(ret);
		}
		else
		{
			System.out.println("\nFor \"org.ops4j.pax.web.ssl.password\", the encrypted password is: " + CryptoUtils.obfuscate(args[args.length - 1]));
			System.out.println("\nFor all other passwords, the encrypted password is: " + CryptoUtils.encrypt(args[args.length - 1], CryptoHelper.getKey()));
		}
	}

}
