/*
 * A DBCP BasicDataSource whose password setters accept values in ENC(...) form and decrypt them
 * with the shared CryptoHelper key, while plain values pass through unchanged. The keystore and
 * truststore setters also publish non-blank values as javax.net.ssl system properties. These are
 * process-wide, so they reach every SSL connection built from the JVM's default settings, not only
 * this pool's.
 */
package com.galtador.maestro.common.histoAuth;

import org.apache.commons.dbcp.BasicDataSource;

public class CryptoDataSource extends BasicDataSource
{
    private String keyStore_;
    private String keyStorePassword_;
    private String trustStore_;
    private String trustStorePassword_;
    
	@Override
	synchronized public void setPassword(String password)
	{
		// decrypt returns its input unchanged when it is not wrapped in ENC(...) or cannot be
		// decrypted, so plain passwords still work.
		String decrypted = CryptoUtils.decrypt(password, CryptoHelper.getKey());
		super.setPassword(decrypted);
	}

    /**
     * @return the keyStore_
     */
    public String getKeyStore()
    {
        return keyStore_;
    }

    /**
     * @param keyStore the keyStore to set
     */
    public void setKeyStore(String keyStore)
    {
        keyStore_ = keyStore;
        // Null or blank values leave any earlier system property in place.
        if ((keyStore_ != null) && (!keyStore_.trim().isEmpty()))
        {
            System.setProperty("javax.net.ssl.keyStore", keyStore_);            
        }
    }

    /**
     * @return the keyStorePassword_
     */
    public String getKeyStorePassword()
    {
        return keyStorePassword_;
    }

    /**
     * @param keyStorePassword the keyStorePassword to set
     */
    public void setKeyStorePassword(String keyStorePassword)
    {
        // The decrypted form is both kept in the field and published, so getKeyStorePassword
        // returns plain text.
        keyStorePassword_ = CryptoUtils.decrypt(keyStorePassword,CryptoHelper.getKey());
        if ((keyStorePassword_ != null) && (!keyStorePassword_.trim().isEmpty()))
        {
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword_);            
        }
    }

    /**
     * @return the trustStore_
     */
    public String getTrustStore()
    {
        return trustStore_;
    }

    /**
     * @param trustStore the trustStore to set
     */
    public void setTrustStore(String trustStore)
    {
        trustStore_ = trustStore;
        if ((trustStore_ != null) && (!trustStore_.trim().isEmpty()))
        {
            System.setProperty("javax.net.ssl.trustStore", trustStore_);            
        }
    }

    /**
     * @return the trustStorePassword_
     */
    public String getTrustStorePassword()
    {
        return trustStorePassword_;
    }

    /**
     * @param trustStorePassword the trustStorePassword to set
     */
    public void setTrustStorePassword(String trustStorePassword)
    {
        // As with the keystore password, the field and the system property hold the decrypted
        // text, and a blank result is not published.
        trustStorePassword_ = CryptoUtils.decrypt(trustStorePassword,CryptoHelper.getKey());
        if ((trustStorePassword_ != null) && (!trustStorePassword_.trim().isEmpty()))
        {
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword_);            
        }
    }
}
