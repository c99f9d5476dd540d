package com.galtador.maestro.common.histoAuth;

import java.util.HashMap;

/**
 * Map that decrypts string values when read
 * 
 *
 */
public class CryptoMap extends HashMap<String, String>
{
	/**
	 * Only get decrypts. Values read through entrySet or values() keep their stored form.
	 */
	@Override
	synchronized public String get(Object key)
	{
		String res = super.get(key);
		if (res != null)
		{
			res = CryptoUtils.decrypt(res, CryptoHelper.getKey());
		}

		return res;
	}

}
