package com.galtador.maestro.common.histoAuth;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Example: what a container does with a CryptoDataSource.
 * Arguments: url, username and password (plain or ENC(...)).
 */
public class CryptoDataSourceExample
{
	/**
	 * Opens a pooled connection and prints the current database user.
	 * 
	 * @param args
	 *            url, username and password
	 * @throws Exception
	 *             when the connection or the query fails
	 */
	public static void main(String[] args) throws Exception
	{
		CryptoDataSource dataSource = new CryptoDataSource();
		dataSource.setUrl(args[0]);
		dataSource.setUsername(args[1]);
		dataSource.setPassword(args[2]);
		// The pool is closed in finally even when the query fails.
		try (Connection connection = dataSource.getConnection();
				ResultSet result = connection.createStatement().executeQuery("SELECT current_user"))
		{
			// The query returns one row, and next() must move onto it before column 1 is read.
			result.next();
			System.out.println("current_user: " + result.getString(1));
		}
		finally
		{
			dataSource.close();
		}
	}
}
