/*
 * Guards requests with HTTP Basic authentication against a user store that init builds once: from
 * Karaf's etc/users.properties when the karaf.base system property is set, otherwise from the
 * username and password init parameters. init must run before doFilter, because it fills users_
 * and sets authenticationActive_; when no user is loaded, every request passes unchecked.
 */
package com.galtador.maestro.common.histoAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class BasicAuthFilter implements Filter
{
	/**
	 * List of <login,password> association
	 */
	private Properties users_;
	/**
	 * Whether requests must be authenticated
	 */
	private boolean authenticationActive_;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException
	{
		String auth = ((HttpServletRequest) request).getHeader("Authorization");
		if (authenticationActive_)
		{
			boolean ok = false;
			// The header must start with exactly "Basic ", and the check is case-sensitive;
			// anything else, including a missing header, ends in the 401 challenge below.
			if ((auth != null) && (auth.startsWith("Basic ")))
			{
				int index = auth.indexOf(' ');

				if (index > 0)
				{
					String decoded = new String(Base64.decodeBase64(auth.substring(index).getBytes()));
					// Splitting into at most two tokens keeps colons in the password: "bob:a:b"
					// gives "bob" and "a:b", and "bob:" gives an empty password. Text with no
					// colon yields one token and is refused.
					String[] credentials = StringUtils.splitPreserveAllTokens(decoded, ":", 2);
					if ((credentials.length == 2) && (authenticate(credentials[0], credentials[1])))
					{
						ok = true;
						chain.doFilter(request, response);
					}
				}
			}
			// The chain runs only on success; any failure gets a 401 with a Basic challenge
			// instead.
			if (!ok)
			{
				((HttpServletResponse) response).setHeader("WWW-Authenticate", "Basic realm=\"Admin\"");
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		}
		else
		{
			chain.doFilter(request, response);
		}
	}

	/**
	 * Authenticate a couple <login,password> against the configured users
	 * 
	 * @param username
	 *            : login
	 * @param password
	 *            : password
	 * @return TRUE if auth is successful FALSE otherwise
	 */
	private boolean authenticate(String username, String password)
	{
		boolean authenticated = false;
		// getProperty on the CryptoProperties store decrypts ENC(...) values, so the trimmed plain
		// password is compared exactly. An unknown user yields null and fails.
		String value = users_.getProperty(username);

		if ((value != null) && value.trim().equals(password))
			authenticated = true;

		return authenticated;
	}

	@Override
	public void destroy()
	{
		// nothing to do
	}

	@Override
	public void init(FilterConfig config) throws ServletException
	{
		String path = System.getProperty("karaf.base");
		// initialize properties
		users_ = new CryptoProperties();
		// read properties file
		if (path != null)
		{
			try
			{
				String confPath = path + "/etc/users.properties";
				File file = new File(confPath);
				if (file.exists())
				{
					Properties properties = new Properties();
					try (FileInputStream input = new FileInputStream(file))
					{
						properties.load(input);
					}

					for (Object user : properties.keySet())
					{
						String value = (String) properties.get(user);
						if (value != null)
						{
							value = value.trim();
							// Encrypted values keep everything up to the last ")", so
							// "ENC(abc),admin" becomes "ENC(abc)". Other values lose their roles,
							// so "secret,admin" becomes "secret".
							if (value.startsWith("ENC(") && (value.contains(")")))
							{
								value = value.substring(0, value.lastIndexOf(")") + 1);
							}
							else
							{
								value = removeRoles(value);
								value = value.trim();
							}

							users_.put(user, value);
						}
					}
				}
			}
			catch (Exception e)
			{
				throw new ServletException(e);
			}
		}
		else
		{
			// search couple <username,password> in init fields (web.xml)
			String username = config.getInitParameter("username");
			String password = config.getInitParameter("password");
			if ((username != null) && (password != null))
			{
				// These values are stored untrimmed, but authenticate trims the stored value
				// before comparing.
				users_.put(username, password);
			}
		}

		// Authentication is only active when at least one user is configured
		if (users_.isEmpty())
		{
			authenticationActive_ = false;
		}
		else
		{
			authenticationActive_ = true;
		}
	}

	/**
	 * Remove roles after commas.
	 * 
	 * @param password
	 *            to deal.
	 * @return password without roles.
	 */
	private String removeRoles(String password)
	{
		int commaIndex = password.indexOf(",");
		String res = password;
		if (commaIndex > -1)
		{
			res = password.substring(0, commaIndex);
		}

		return res;
	}

	/**
	 * Get users store map.
	 * 
	 * @return the users_
	 */
	public Properties getUsers()
	{
		// Returns the live store; lookups through it decrypt ENC(...) values.
		return users_;
	}
}
