/*
 * Runs CryptoDataSource against an in-memory H2 database that is created once with user sa and
 * password dbpass. Each connection test passes an encrypted password to the data source and checks
 * whether a connection succeeds, closing the pool in finally. The last test checks that the
 * key-store and trust-store setters publish decrypted values to the javax.net.ssl system
 * properties.
 */
package com.galtador.maestro.common.histoAuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoDataSourceTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database, with its password, alive after the setup
	 * connection closes.
	 */
	private static final String URL = "jdbc:h2:mem:crypto;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void createDatabase() throws SQLException
	{
		// the first connection creates the database with its password
		DriverManager.getConnection(URL, "sa", "dbpass").close();
	}

	/**
	 * The password is passed through unchanged, so callers choose the plain or encrypted form.
	 */
	private static CryptoDataSource dataSource(String password)
	{
		CryptoDataSource dataSource = new CryptoDataSource();
		dataSource.setDriverClassName("org.h2.Driver");
		dataSource.setUrl(URL);
		dataSource.setUsername("sa");
		dataSource.setPassword(password);
		return dataSource;
	}

	@Test
	public void connectsWithEncryptedPassword() throws SQLException
	{
		CryptoDataSource dataSource = dataSource(CryptoUtils.encrypt("dbpass"));
		try (Connection connection = dataSource.getConnection())
		{
			// H2 reports the user name in upper case.
			assertEquals("SA", connection.getMetaData().getUserName());
		}
		finally
		{
			dataSource.close();
		}
	}

	@Test
	public void refusesAnotherEncryptedPassword() throws SQLException
	{
		// This value decrypts to "other", which does not match dbpass, so getConnection must
		// throw.
		CryptoDataSource dataSource = dataSource(CryptoUtils.encrypt("other"));
		try (Connection connection = dataSource.getConnection())
		{
			fail("connected with a wrong password");
		}
		catch (SQLException expected)
		{
			// refused
		}
		finally
		{
			dataSource.close();
		}
	}

	@Test
	public void storePasswordsLandDecryptedInSystemProperties()
	{
		// The setters write JVM-wide properties, so a copy is taken and restored in finally to
		// keep them from reaching other tests.
		Properties saved = (Properties) System.getProperties().clone();
		try
		{
			CryptoDataSource dataSource = new CryptoDataSource();
			// The paths need not exist, because only the property values are checked.
			dataSource.setKeyStore("/tmp/key.jks");
			dataSource.setKeyStorePassword(CryptoUtils.encrypt("keypass"));
			dataSource.setTrustStore("/tmp/trust.jks");
			dataSource.setTrustStorePassword(CryptoUtils.encrypt("trustpass"));
			assertEquals("/tmp/key.jks", System.getProperty("javax.net.ssl.keyStore"));
			assertEquals("keypass", System.getProperty("javax.net.ssl.keyStorePassword"));
			assertEquals("/tmp/trust.jks", System.getProperty("javax.net.ssl.trustStore"));
			assertEquals("trustpass", System.getProperty("javax.net.ssl.trustStorePassword"));
		}
		finally
		{
			System.setProperties(saved);
		}
	}
}
