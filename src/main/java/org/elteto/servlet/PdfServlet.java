package org.elteto.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRVirtualizationHelper;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.query.JRHibernateQueryExecuterFactory;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSwapFile;
import net.sf.jasperreports.j2ee.servlets.BaseHttpServlet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.elteto.exception.PdfServletException;
import org.elteto.util.FileUtils;
import org.elteto.util.LogUtils;
import org.hibernate.Session;

/**
 * This controller class outputs JasperReports as web-viewable PDF files.
 * 
 */
public class PdfServlet extends BasePdfServlet {
	private static final long serialVersionUID = 16L;

	public static final String REPORT_MAP_SESSION_ATTRIBUTE = "DATASOURCE_MAP";
	public static final String REPORT_MAP_DATASOURCE_KEY = "DATASOURCE";
	public static final String REPORT_MAP_HIBERNATE_SESSION_KEY = "HIBERNATE_SESSION";
	public static final String REPORT_MAP_PARAMETERS_KEY = "PARAMETERS";
	public static final String REPORT_MAP_REPORTPATH_KEY = "REPORTPATH";
	public static final String REPORT_MAP_TYPE_KEY = "REPORT_TYPE";

	public static final String LARGE_REPORT_REQUEST_ATTRIBUTE = "large";

	/**
	 * The application log4j logger.
	 */
	Logger logger = Logger.getLogger(PdfServlet.class);

	/**
	 * The Java Servlet API controller defined by this class. It fills the
	 * report described by the report map in the session, serializes it to
	 * disk, reads it back and lets the parent class render it.
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, 
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		LogUtils.log(logger, Level.INFO, "Running service method");

		JasperPrint filledReport = null;
		String serializedReportPath = null;
		JRSwapFileVirtualizer fillVirtualizer = null;
		JRSwapFileVirtualizer deserializeVirtualizer = null;

		LogUtils.log(logger, Level.INFO, "Retrieving report datasource map from session.");
		
		// Get the data source map
		HttpSession session = request.getSession();
		// The caller must put the report map in the session under this attribute before the
		// request reaches this servlet.
		Map reportMap = (Map) session.getAttribute(REPORT_MAP_SESSION_ATTRIBUTE);

		String reportPath = null;
		Map reportParameters = null;
		
		// If no report datasource map found in session, throw exception.
		if (reportMap == null) {
			throw new PdfServletException("No datasource map found in session.");
		}
		
		reportPath = (String) reportMap.get(REPORT_MAP_REPORTPATH_KEY);
		
		// Blank counts as missing, so whitespace-only paths are rejected before any file work.
		if (StringUtils.isBlank(reportPath)) {
			throw new PdfServletException("No file path specified for report.");
		}
		
		reportParameters = (Map) reportMap.get(REPORT_MAP_PARAMETERS_KEY);
		if (reportParameters == null) {
			// An empty map is used so the fill methods below can add the virtualizer without a
			// null check.
			reportParameters = new HashMap();
		}

		try {
			try {
				
				// Prepare virtualizer
				JRSwapFile fillSwapFile = new JRSwapFile(FileUtils.TMP_DIR, 2048, 1024);
				// Keeps at most 5 pages in memory and spills the rest to the swap file in the temp
				// directory.
				fillVirtualizer = new JRSwapFileVirtualizer(5, fillSwapFile, true);

				// Depending on the type of report, do the appropriate work to
				// fill the report sufficiently to serialize it.
				switch (processReportType(reportMap)) {
					case HQL:
						// A missing or non-true parameter gives false, so the unboxing check below
						// never sees null.
						Boolean isLarge = Boolean.valueOf(request.getParameter(LARGE_REPORT_REQUEST_ATTRIBUTE));
						
						// The report map owns this session; it is closed after the fill whether or
						// not the fill succeeds, so a null here fails in the finally block.
						Session hibernateSession = (Session) reportMap.get(REPORT_MAP_HIBERNATE_SESSION_KEY);
						try {
							// Get an instance of the report.
							JasperReport jrReport = getCompiledReportAsObject(reportPath);
							
							// Verify if report is considered to be large report to output appropriate property.
							if (isLarge) {
								jrReport.setProperty(
										JRHibernateQueryExecuterFactory.PROPERTY_HIBERNATE_CLEAR_CACHE,
										"true");
							}

							// The report runs its HQL query through this session, passed as a
							// report parameter.
							reportParameters.put(
									REPORT_MAP_HIBERNATE_SESSION_KEY,
									hibernateSession);

							// Fill report with data.
							filledReport = fillReport(jrReport, reportParameters, fillVirtualizer);
						} finally {
							hibernateSession.close();
						}

						break;
					case JR_DATASOURCE:
						JRDataSource jrDataSource = (JRDataSource) reportMap.get(REPORT_MAP_DATASOURCE_KEY);

						if (jrDataSource == null) {
							// Checked before opening the report stream so a missing source is
							// reported without loading the file.
							throw new PdfServletException("No report datasource specified.");
						}

						InputStream compiledReport = getCompiledReportAsStream(reportPath);
						try {
							filledReport = fillReport(compiledReport, jrDataSource, reportParameters, fillVirtualizer);
						} finally {
							compiledReport.close();
						}

						break;
				}
				
				// Serialize the filled report.
				serializedReportPath = serializeFilledReport(filledReport);
			} finally {
				// The fill swap file is dropped once the report is on disk; the deserialize step
				// uses its own virtualizer.
				if (fillVirtualizer != null) {
					LogUtils.log(logger, Level.INFO, "Cleaning up temporary files.");
					fillVirtualizer.cleanup();
				}
			}

			// Create a new swap file virtualizer to process the deserialized 
			// contents of the filled report.
			JRSwapFile deserializeSwapFile = new JRSwapFile(FileUtils.TMP_DIR, 2048, 1024);
			// A second virtualizer is needed because the reloaded report pages must swap to a file
			// that still exists.
			deserializeVirtualizer = new JRSwapFileVirtualizer(5, deserializeSwapFile, true);
			
			// If we've encountered no errors up to this point, the report has been
			// filled and serialized to disk. All we need to do is now read it back
			// into a JasperPrint object that can be exported to PDF and make it 
			// available to the request being processed in the Jasper Servlet.
			prepareSerializedReportForExport(session, serializedReportPath, deserializeVirtualizer);
			
			LogUtils.log(logger, Level.INFO, "Outputting filled report in PDF format.");
			// Now that the serialized report is available to the BaseHttpServlet 
			// parent class. Allow the parent to render the report.
			super.service(request, response);
		} finally {
			// Cleanup.
			logger.info("Cleaning up temporary files");
			if (deserializeVirtualizer != null) {
				deserializeVirtualizer.cleanup();
			}

			// Skipped when serialization never ran, so no empty path is deleted.
			if (StringUtils.isNotBlank(serializedReportPath)) {
				File serializedFile = new File(serializedReportPath);
				serializedFile.delete();
			}
			
			LogUtils.log(logger, Level.INFO, "Cleaning up session");
			// Removed whether rendering succeeded or failed, so a later request cannot reuse a
			// stale report with its closed Hibernate session or used data source.
			session.removeAttribute(REPORT_MAP_SESSION_ATTRIBUTE);
			session.removeAttribute(BaseHttpServlet.DEFAULT_JASPER_PRINT_SESSION_ATTRIBUTE);
			session.removeAttribute("filename");
			session.removeAttribute(REPORT_MAP_TYPE_KEY);
		}

	}

	/**
	 * Retrieves a compiled Jasper report as an InputStream for loading.
	 * 
	 * @param path The path to the compiled report (it's a resource on the 
	 * classpath, so all paths should be relative to the classpath.
	 * 
	 * @return An InputStream of the compiled report.
	 */
	private InputStream getCompiledReportAsStream(String path) throws PdfServletException {
		InputStream reportStream = null;
		
		LogUtils.log(logger, Level.INFO,
				"Getting compiled report as java.io.InputStream [PATH: " + path + "]");
		
		// Looked up through the thread context class loader, so the path is relative to the
		// classpath root with no leading slash.
		reportStream = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(path);

		if (reportStream == null) {
			throw new PdfServletException(
					"Could not get an InputStream for the resource: [" + path
							+ "]");
		}
		
		return reportStream;
	}

	/**
	 * This method gets an object representation of a compiled report. It is
	 * used for reports that query their data themselves, such as HQL reports.
	 * 
	 * @param path The path to the compiled report (relative to the classpath)
	 * to be loaded.
	 * 
	 * @return An object representation of the compiled report.
	 */
	private JasperReport getCompiledReportAsObject(String path) throws PdfServletException {
		LogUtils.log(logger, Level.INFO, "Preparing to load report object");
		JasperReport report = null;
		
		InputStream reportStream = getCompiledReportAsStream(path);

		try {
			LogUtils.log(logger, Level.INFO, "Loading report object");
			report = (JasperReport) JRLoader.loadObject(reportStream);
		} catch (JRException e) {
			// The JRException cause is dropped; only the path is reported.
			throw new PdfServletException(
					"Could not load report object [PATH: " + path + "]");
		} finally {
			try {
				if (reportStream != null) {
					// The stream is always closed here, since the object is fully read before
					// returning.
					reportStream.close();
				}
			} catch (IOException e) {
				// No-op.
			}
		}

		return report;
	}

	/**
	 * This method will take a compiled JasperReport, some report parameters and
	 * a datasource and return a filled report instance. This method is not
	 * intended to be used for large reports unless the data source is a paged
	 * one.
	 * 
	 * @param compiledReport The compiled jasper report as a java.io.InputStream.
	 * @param dataSource The data source for the report.
	 * @param reportParameters A map of report-specific parameters to be passed
	 * to the report.
	 * @param swapFileVirtualizer A virutalizer to be used when filling the 
	 * report.
	 * 
	 * @return A JasperPrint instance of a filled report.
	 */
	private JasperPrint fillReport(InputStream compiledReport,
			JRDataSource dataSource, Map reportParameters,
			JRSwapFileVirtualizer swapFileVirtualizer)
			throws PdfServletException {
		JasperPrint jasperPrint = null;

		LogUtils.log(logger, Level.INFO, "Filling report.");

		try {
			// Set the virtualizer as a report parameter object with the name 
			// JRParameter.REPORT_VIRTUALIZER
			reportParameters.put(JRParameter.REPORT_VIRTUALIZER,
					swapFileVirtualizer);
			// The caller's stream is left open by this method.
			jasperPrint = JasperFillManager.fillReport(compiledReport,
					reportParameters, dataSource);
		} catch (JRException e) {
			throw new PdfServletException(
					"A problem occurred while filling a report.", e);
		}

		return jasperPrint;
	}

	/**
	 * This method will fill a report and return the JasperPrint object. This is 
	 * intended for use when a report does not use a data souce to populate the 
	 * report, but rather the report queries the data source. This implements a 
	 * feature of JasperReports by which you may pass an Hibernate Session (or 
	 * similar) object to a compiled report which in turn uses this to execute a 
	 * query within the scope of this session.
	 * 
	 * @param compiledReport The compiled report to be filled.
	 * @param reportParameters The report-level parameters to be passed to the 
	 * report.
	 * @param swapFileVirtualizer Used by the reporting API to know where to 
	 * store temporary files.
	 * @return An instance of the filled JasperReport.
	 */
	private JasperPrint fillReport(InputStream compiledReport,
			Map reportParameters, JRSwapFileVirtualizer swapFileVirtualizer)
			throws PdfServletException {
		JasperPrint jasperPrint = null;

		LogUtils.log(logger, Level.INFO, "Filling Report");
		try {
			
			// Set the virtualizer as a report parameter object with the name 
			// JRParameter.REPORT_VIRTUALIZER.			
			reportParameters.put(JRParameter.REPORT_VIRTUALIZER,
					swapFileVirtualizer);

			jasperPrint = JasperFillManager.fillReport(compiledReport,
					reportParameters);
		} catch (JRException e) {
			// The JRException cause is dropped here.
			throw new PdfServletException(
					"A proplem occured while filling the report");
		}

		return jasperPrint;
	}

	private JasperPrint fillReport(JasperReport report,
			Map reportParameters, JRSwapFileVirtualizer swapFileVirtualizer)
			throws PdfServletException {
		JasperPrint jasperPrint = null;

		LogUtils.log(logger, Level.INFO, "Filling Report");
		try {
			
			// Set the virtualizer as a report parameter object with the name 
			// JRParameter.REPORT_VIRTUALIZER.			
			reportParameters.put(JRParameter.REPORT_VIRTUALIZER,
					swapFileVirtualizer);

			jasperPrint = JasperFillManager.fillReport(report,
					reportParameters);
		} catch (JRException e) {
			throw new PdfServletException(
					"A proplem occured while filling the report");
		}

		return jasperPrint;
	}

	/**
	 * This method serializes the filled report to a file in the TMP_DIR.
	 * 
	 * @param jasperPrint The filled report to be serialized to disk.
	 * 
	 * @return The path to where the serialized filled report may now be found.
	 * 
	 * @see org.elteto.util.FileUtils#TMP_DIR
	 */
	private String serializeFilledReport(JasperPrint jasperPrint) throws PdfServletException {
		
		FileOutputStream fos = null;
		ObjectOutputStream objStream = null;
		// Null prefix and suffix are handed to FileUtils as is.
		File tempJasperFile = FileUtils.generateUniqueFile(FileUtils.TMP_DIR, null, null);

		// Serialize the report to disk.
		try {
			fos = new FileOutputStream(tempJasperFile);
			objStream = new ObjectOutputStream(fos);

			LogUtils.log(logger, Level.INFO, "Serializing filled report to disk [PATH: "
					+ tempJasperFile.getAbsolutePath() + "]");

			objStream.writeObject(jasperPrint);
		} catch (IOException e) {
			throw new PdfServletException(
					"Could not serialize jasper report to disk.", e);
		} finally {
			try {
				if (objStream != null) {
					// Closing the object stream also closes the file stream under it; if the
					// object stream was never made, the file stream is left open.
					objStream.flush();
					objStream.close();
				}
			} catch (IOException e) {
				throw new PdfServletException(
						"Could not serialize jasper report to disk.", e);
			}
		}

		return tempJasperFile.getAbsolutePath();
	}

	/**
	 * Puts the deserialized filled report into the session so that it may be
	 * outputted to the client.
	 * 
	 * @param session The session currently in scope for this request.
	 * @param path The path to the JasperPrint file.
	 * @param swapFileVirtualizer The file virtualizer responsible for handling
	 * the serialized filled report.
	 */
	private void prepareSerializedReportForExport(HttpSession session,
			String path, JRSwapFileVirtualizer swapFileVirtualizer)
			throws PdfServletException {

		try {
			File report = new File(path);
			FileInputStream fis = new FileInputStream(report);
			ObjectInputStream ois = new ObjectInputStream(fis);

			// Set before readObject so virtualized pages attach to this virtualizer while loading.
			JRVirtualizationHelper.setThreadVirtualizer(swapFileVirtualizer);

			LogUtils.log(logger, Level.INFO,
							"Deserializing filled report using a SwapFileVirtualiser.");

			JasperPrint loadedJasperPrint = null;
			try {
				loadedJasperPrint = (JasperPrint) ois.readObject();
			} finally {
				JRVirtualizationHelper.clearThreadVirtualizer();
				// Clean up our file resources.
				ois.close();
			}

			LogUtils
					.log(logger, Level.INFO,
							"Putting deserialized filled report into session with attribute BaseHttpServlet.DEFAULT_JASPER_PRINT_SESSION_ATTRIBUTE.");
			// This attribute name must match the one cleared at the end of service.
			session
					.setAttribute(
							BaseHttpServlet.DEFAULT_JASPER_PRINT_SESSION_ATTRIBUTE,
							loadedJasperPrint);

		} catch (Exception e) {
			throw new PdfServletException(e);
		}

	}

	private ReportType processReportType(Map reportMap) {
		ReportType reportType = (ReportType) reportMap.get(REPORT_MAP_TYPE_KEY);
		// Maps without a type default to a data-source report.
		return (reportType != null ? reportType : ReportType.JR_DATASOURCE);
	}

	/**
	 * Defines different types of reports that will require different access
	 * data sources.  The reports that are declared using this type will be
	 * filled using the appropriate methods.
	 */
	public static enum ReportType {
		HQL, JR_DATASOURCE
	}

}
