/*
 * Runs the example web application in an embedded Jetty server, fetches report URLs over HTTP and
 * extracts each PDF's text with PDFBox to match the people it lists. The server is started once
 * before all tests and stopped after them, so every HTTP test shares it; the provider test calls
 * PersonQueryProvider directly instead.
 */
package org.elteto.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report jobs through the example's web.xml as Jetty starts it.
 */
public class ExampleWebAppTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; pdfText later reads the bound port back from
		// the first connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webApp = new WebAppContext("src/test/webapp", "/");
		// Parent loader priority makes the web app load classes from the test class path first, so
		// it shares the test's classes.
		webApp.setParentLoaderPriority(true);
		// Makes a failure while starting the web app throw from server.start(), so the class fails
		// at setup instead of testing a broken app.
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private String pdfText(String path) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		assertEquals("application/pdf", connection.getContentType());
		try (InputStream in = connection.getInputStream(); PDDocument pdf = PDDocument.load(in)) {
			return new PDFTextStripper().getText(pdf);
		}
	}

	@Test
	public void dataSourceReportListsThePeopleInOrder() throws Exception {
		assertTrue(pdfText("/report").matches(
				"(?s)People of the example.*Ada Lovelace London.*Alan Turing Wilmslow.*Grace Hopper New York.*"));
	}

	@Test
	public void prefixNarrowsTheDataSourceReport() throws Exception {
		String text = pdfText("/report?prefix=Al");
		assertTrue(text.contains("Alan Turing"));
		assertFalse(text.contains("Ada Lovelace") || text.contains("Grace Hopper"));
	}

	@Test
	public void providerPagesThroughTheHandedOverTemplate() {
		// With no prefix every person matches; firstResult 1 and maxResults 1 skip the first by
		// name order (Ada Lovelace) and return only the second.
		List<?> page = new PersonQueryProvider().getObjects(new PersonCriteria(null), 1, 1);
		assertEquals(1, page.size());
		assertEquals("Alan Turing", ((Person) page.get(0)).getName());
	}

	@Test
	public void hqlReportListsThePeople() throws Exception {
		assertTrue(pdfText("/report?type=HQL&large=true").matches(
				"(?s)People of the example.*Ada Lovelace London.*Alan Turing Wilmslow.*Grace Hopper New York.*"));
	}
}
