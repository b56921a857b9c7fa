package org.elteto.servlet;

/**
 * The parent of <code>PdfServlet</code>: JasperReports' own PDF servlet, which
 * writes the report stored in the session under
 * <code>net.sf.jasperreports.j2ee.jasper_print</code> as
 * <code>application/pdf</code>.
 */
public class BasePdfServlet extends net.sf.jasperreports.j2ee.servlets.PdfServlet {
}
