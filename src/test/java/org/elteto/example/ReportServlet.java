/*
 * Builds a fresh report map on each GET, stores it in the session under PdfServlet's attribute and
 * forwards to /pdf. The compiled report path and TITLE parameter are the same for both report
 * kinds. Only the data part differs: an HQL report gets a Hibernate session from the Spring
 * context, and any other request gets a paged data source narrowed by the prefix parameter.
 */
package org.elteto.example;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elteto.report.ReportSource;
import org.elteto.report.impl.PagedHibernateReportDataSource;
import org.elteto.servlet.PdfServlet;
import org.hibernate.SessionFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The example application's part: puts the report map of the people report into the session
 * (a paged data source, or with <code>type=HQL</code> a new Hibernate session for the report's
 * own query) and forwards the request to PdfServlet.
 */
public class ReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		reportMap.put(PdfServlet.REPORT_MAP_REPORTPATH_KEY, "reports/people.jasper");
		Map<String, Object> reportParameters = new HashMap<String, Object>();
		reportParameters.put("TITLE", "People of the example");
		reportMap.put(PdfServlet.REPORT_MAP_PARAMETERS_KEY, reportParameters);

		// The request parameter is compared with the enum's name, so only the exact text HQL
		// selects this branch; a missing or differently cased type uses the data source.
		if (PdfServlet.ReportType.HQL.name().equals(request.getParameter("type"))) {
			SessionFactory sessionFactory = WebApplicationContextUtils
					.getRequiredWebApplicationContext(getServletContext()).getBean(SessionFactory.class);
			reportMap.put(PdfServlet.REPORT_MAP_TYPE_KEY, PdfServlet.ReportType.HQL);
			// A new session is opened on every HQL request and is put into the map for the
			// report's own query to run against.
			reportMap.put(PdfServlet.REPORT_MAP_HIBERNATE_SESSION_KEY, sessionFactory.openSession());
		} else {
			PagedHibernateReportDataSource dataSource = new PagedHibernateReportDataSource();
			dataSource.setQueryProvider(new PersonQueryProvider());
			dataSource.setCriteria(new PersonCriteria(request.getParameter("prefix")));
			reportMap.put(PdfServlet.REPORT_MAP_DATASOURCE_KEY, new ReportSource(dataSource));
		}

		// The map must be in the session before the forward, because PdfServlet looks for it
		// there; the forward keeps the same request and session.
		request.getSession().setAttribute(PdfServlet.REPORT_MAP_SESSION_ATTRIBUTE, reportMap);
		request.getRequestDispatcher("/pdf").forward(request, response);
	}
}
