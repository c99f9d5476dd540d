/*
 * Runs BasicAuthFilter in front of a small servlet on an embedded Jetty server and checks the HTTP
 * status of GET requests with and without Basic credentials. Users come either from filter init
 * parameters or from etc/users.properties under the karaf.base system property. Tests change that
 * property, and stop() restores the value seen when the test instance was created. status() also
 * asserts that every 401 response carries the Admin realm challenge.
 */
package com.galtador.maestro.common.histoAuth;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicAuthFilterTest
{
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so this records the value before that test
	 * changes it.
	 */
	private final String karafBase_ = System.getProperty("karaf.base");
	private Server server_;

	@After
	public void stop() throws Exception
	{
		// A null value must be cleared, because setProperty rejects null.
		if (karafBase_ == null)
			System.clearProperty("karaf.base");
		else
			System.setProperty("karaf.base", karafBase_);
		server_.stop();
	}

	private void start(String... initParameters) throws Exception
	{
		// Port 0 lets the system pick a free port; status() reads the real port back from the
		// connector.
		server_ = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder filter = context.addFilter(BasicAuthFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// Arguments are name/value pairs, so ("username", "admin", "password", x) sets two
		// parameters.
		for (int i = 0; i < initParameters.length; i += 2)
			filter.setInitParameter(initParameters[i], initParameters[i + 1]);
		context.addServlet(PageServlet.class, "/*");
		server_.setHandler(context);
		server_.start();
	}

	private int status(String credentials) throws IOException
	{
		// The first connector is the one Server(0) created, so it holds the port that was picked.
		int port = ((ServerConnector) server_.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/page").openConnection();
		// With null credentials no Authorization header is sent; otherwise "user:password" is sent
		// Base64-encoded from UTF-8.
		if (credentials != null)
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		// getResponseCode returns 401 as a value rather than throwing, so the challenge header can
		// be checked.
		int status = connection.getResponseCode();
		if (status == 401)
			assertEquals("Basic realm=\"Admin\"", connection.getHeaderField("WWW-Authenticate"));
		return status;
	}

	@Test
	public void usersFromInitParameters() throws Exception
	{
		// The init parameter holds the encrypted form, yet the client logs in with the plain
		// password.
		start("username", "admin", "password", CryptoUtils.encrypt("s3cret"));
		assertEquals(401, status(null));
		assertEquals(401, status("admin:wrong"));
		assertEquals(200, status("admin:s3cret"));
	}

	@Test
	public void usersFromKarafUsersProperties() throws Exception
	{
		File etc = folder_.newFolder("etc");
		// The file defines three users: one with a plain password, one with an encrypted value,
		// and one whose password contains a colon. The entries after each password are roles.
		Files.write(new File(etc, "users.properties").toPath(), ("plain = pw1,admin,viewer\n"
				+ "encrypted = " + CryptoUtils.encrypt("pw2") + ",admin\n" + "colon = p:w3,viewer\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("karaf.base", folder_.getRoot().getPath());
		start("username", "admin", "password", "ignored");
		assertEquals(200, status("plain:pw1"));
		assertEquals(200, status("encrypted:pw2"));
		// "colon:p:w3" succeeds, so the credentials are split at the first colon only.
		assertEquals(200, status("colon:p:w3"));
		// The init parameters are ignored once the users file exists.
		assertEquals(401, status("admin:ignored"));
	}

	@Test(expected = ServletException.class)
	public void unreadableUsersFileStopsTheFilter() throws Exception
	{
		// This creates a directory named users.properties, so reading it fails and start() must
		// end in a ServletException.
		folder_.newFolder("etc", "users.properties");
		System.setProperty("karaf.base", folder_.getRoot().getPath());
		start();
	}

	@Test
	public void noUserLetsRequestsPass() throws Exception
	{
		// With no users file and no init parameters, requests pass without credentials.
		System.clearProperty("karaf.base");
		start();
		assertEquals(200, status(null));
	}

	/**
	 * The page that the filter protects.
	 */
	public static class PageServlet extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// Only the status is checked; the body is never read.
			response.getWriter().print("page");
		}
	}
}
