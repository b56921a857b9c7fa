package org.elteto.report.impl;

import java.util.List;

import org.elteto.Criteria;
import org.elteto.application.ApplicationProperties;
import org.elteto.provider.QueryProvider;
import org.elteto.report.ReportDataSource;

/**
 * This implementation allows a filled report to query a data source page by
 * page through a QueryProvider.
 * 
 */
public class PagedHibernateReportDataSource implements ReportDataSource {
	
	/**
	 *  The serial version identifier.
	 */
	private static final long serialVersionUID = 250702150727698728L;

	/**
	 * The QueryProvider object that will be used to communicate with the
	 * underlying data source.
	 */
	private QueryProvider queryProvider;
	
	/**
	 * The criteria that will be used when retrieving the objects to be used in
	 * the report.
	 */
	private Criteria criteria;
	
	/**
	 * The current page of results.
	 */
	private List<?> resultPage;
	
	/**
	 * The index of the first result in the current resultsPage.
	 */
	int pageStart = Integer.MAX_VALUE;
	
	/**
	 * The index of the last result in the current resultPage.
	 */
	int pageEnd = Integer.MIN_VALUE;
	
	/**
	 * The page size of each query that will be executed to retrieve results.
	 */
	private final Integer PAGE_SIZE;

	public PagedHibernateReportDataSource(Integer pageSize) {
		super();
		this.PAGE_SIZE = pageSize;
	}

	/**
	 * Uses the default page size specified in the application.properties
	 * file.
	 */
	public PagedHibernateReportDataSource() {
		super();
		// Throws NumberFormatException when the property is missing or not numeric.
		PAGE_SIZE = Integer.parseInt(ApplicationProperties.get("default.query.page.size"));
	}

	/**
	 * Gets the object currently being selected at the provided index.
	 * 
	 * @param index The index of the object to retrieve.
	 * @return The object currently being selected at the provided index.
	 */
	public Object getObject(int index) {
		
		// The sentinel starting values make the first call always fetch; after that a page is
		// fetched only when index falls outside the cached range.
		if (resultPage == null || index < pageStart || index > pageEnd) {
			// The new page starts at the requested index, not at a page boundary; with size 50,
			// asking for 73 loads 73 to 122.
			resultPage = getPage(index, PAGE_SIZE);
		}

		Object obj = null;
		// With pageStart 73 and index 80, offset is 7.
		int offset = index - pageStart;
		// An empty or short page past the end of the data yields null, which ReportSource reads as
		// the end.
		if (resultPage != null && resultPage.size() > offset) {
			obj = resultPage.get(offset);
		}

		return obj;
	}

	/**
	 * The QueryProvider implementation with which this object will communicate
	 * with the database.
	 * 
	 * @param queryProvider The QueryProvider implementation that this object
	 * should use to communicate with the underlying datasource.
	 */
	public void setQueryProvider(QueryProvider queryProvider) {
		this.queryProvider = queryProvider;
	}

	/**
     * Gets the QueryProvider implementation that this object is using to
     * communicate with the underlying data source. 
     * 
     * @return The QueryProvider object used to query the underlying data 
     * source.
     */
	public QueryProvider getQueryProvider() {
		return queryProvider;
	}

	/**
	 * Set the criteria.
	 * 
	 * @param criteria The criteria that will be used when generating the
	 * query.
	 */
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
	
	/**
	 * Gets the criteria to be used by the underlying QueryProvider 
	 * implementation.
	 * 
	 * @return The criteria that will be used by the query provider.
	 */
	public Criteria getCriteria() {
		return criteria;
	}
	
	/**
	 * Gets the page of objects corresponding to the given criteria, first 
	 * result and maximum results values.
	 * 
	 * @param firstResult The  index of the first result in the underlying data
	 * source with which to start the report.
	 * 
	 * @param maxResults The maximum number of results to retrieve and provide 
	 * to the report.
	 * 
	 * @return A list of objects that correspond to the given criteria, first 
	 * result and max results pameters.
	 */
	private List<?> getPage(int firstResult, int maxResults) {
		// Needs setQueryProvider to have been called, otherwise this throws a
		// NullPointerException.
		List<?> page = getQueryProvider().getObjects(
				getCriteria(), firstResult, maxResults);
		this.pageStart = firstResult;
		// An empty page gives pageEnd one below pageStart, so the next call for the same index
		// queries again.
		this.pageEnd = firstResult + page.size() - 1;
		return page;
	}
	
}
