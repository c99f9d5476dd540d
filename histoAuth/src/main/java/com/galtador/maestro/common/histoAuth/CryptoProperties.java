/*
 * Properties whose lookups return ENC(...) values decrypted with the CryptoHelper key; other
 * values, and null for absent keys, come back as stored.
 */
package com.galtador.maestro.common.histoAuth;

import java.util.Properties;

/**
 * Properties that decrypts values when read.
 * 
 *
 */
public class CryptoProperties extends Properties
{

	private static final long serialVersionUID = 2524907028688622609L;

	@Override
	public String getProperty(String key){
		String res = super.getProperty(key);
		return CryptoUtils.decrypt(res,CryptoHelper.getKey());
	}

	@Override
	synchronized public Object get(Object key)
	{
		Object res = super.get(key);
		
		// Only String values are decrypted.
		if ( (res!=null) && res.getClass() == String.class)
		{
			res = CryptoUtils.decrypt(res.toString(), CryptoHelper.getKey());
		}
		return res;
	}
}
