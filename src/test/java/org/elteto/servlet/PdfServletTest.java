/*
 * Calls PdfServlet.service directly with Spring mock requests and responses. The first test checks
 * the PdfServletException message for each kind of input the servlet refuses. The second renders a
 * real compiled report through a context class loader that records when the report stream is
 * closed. It then checks that the session's report map has been used up.
 */
package org.elteto.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;

import org.elteto.exception.PdfServletException;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PdfServletTest {

	/**
	 * Puts the map in the session under PdfServlet's attribute, then delegates to the overload
	 * that takes the request.
	 */
	private String refusal(Map<String, Object> reportMap) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute(PdfServlet.REPORT_MAP_SESSION_ATTRIBUTE, reportMap);
		return refusal(request);
	}

	/**
	 * Returns the refusal message; a request that renders without throwing fails the test, so the
	 * final return is never reached.
	 */
	private String refusal(MockHttpServletRequest request) throws Exception {
		try {
			new PdfServlet().service(request, new MockHttpServletResponse());
		} catch (PdfServletException e) {
			return e.getMessage();
		}
		fail("no PdfServletException");
		return null;
	}

	private Map<String, Object> reportMap(String path, Object dataSource) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(PdfServlet.REPORT_MAP_REPORTPATH_KEY, path);
		map.put(PdfServlet.REPORT_MAP_DATASOURCE_KEY, dataSource);
		return map;
	}

	@Test
	public void refusesWhatItCannotRender() throws Exception {
		assertEquals("No datasource map found in session.", refusal(new MockHttpServletRequest()));
		// A blank path counts as no path, even though a data source is given.
		assertEquals("No file path specified for report.", refusal(reportMap(" ", new JREmptyDataSource())));
		Map<String, Object> noDataSource = reportMap("reports/none.jasper", null);
		// With the type set to JR_DATASOURCE, a null data source is refused before the missing
		// report file is noticed.
		noDataSource.put(PdfServlet.REPORT_MAP_TYPE_KEY, PdfServlet.ReportType.JR_DATASOURCE);
		assertEquals("No report datasource specified.", refusal(noDataSource));
		// A path with no resource on the class path is refused, with the path shown in brackets.
		assertEquals("Could not get an InputStream for the resource: [reports/none.jasper]",
				refusal(reportMap("reports/none.jasper", new JREmptyDataSource())));
	}

	@Test
	public void rendersOnceAndClosesTheReportStream() throws Exception {
		final boolean[] closed = { false };
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Only the people report's stream is wrapped so its close can be seen; every other
		// resource goes to the original loader, which is restored in finally.
		Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
			@Override
			public InputStream getResourceAsStream(String name) {
				if (!name.equals("reports/people.jasper")) {
					return super.getResourceAsStream(name);
				}
				return new FilterInputStream(super.getResourceAsStream(name)) {
					@Override
					public void close() throws IOException {
						closed[0] = true;
						super.close();
					}
				};
			}
		});
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute(PdfServlet.REPORT_MAP_SESSION_ATTRIBUTE,
				reportMap("reports/people.jasper", new JREmptyDataSource()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			new PdfServlet().service(request, response);
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
		assertEquals("application/pdf", response.getContentType());
		assertTrue(closed[0]);
		// Serving the same request again is refused as if no map were there, so rendering removes
		// the map from the session.
		assertEquals("No datasource map found in session.", refusal(request));
	}
}
