package com.galtador.maestro.common.histoAuth;

/**
 * Provide a key to crypt or decrypt a value.
 * 
 *
 */
public final class CryptoHelper
{
	/**
	 * Hidden constructor; since it's only a helper.
	 */
	private CryptoHelper()
	{
	}

	/**
	 * Generate a passphrase used for cryptography.
	 * 
	 * @return the generated passphrase.
	 */
	public static String getKey()
	{
		String passphrase = "CHANGE_ME_PASSPHRASE";

		int i = passphrase.length()-1;
		while(i==0)
		{	
			passphrase+=passphrase.charAt(i);
			i--;
		}
		
		// The key is the passphrase written twice; changing it stops values encrypted under the
		// old key from decrypting.
		passphrase+=passphrase;
		
		return passphrase;
	}
}
