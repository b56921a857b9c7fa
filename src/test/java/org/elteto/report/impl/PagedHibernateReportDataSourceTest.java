/*
 * Checks the data source's page cache against a fake QueryProvider. The provider serves slices of
 * five letters and records every firstResult and maxResults pair it is asked for.
 */
package org.elteto.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elteto.Criteria;
import org.elteto.provider.QueryProvider;
import org.junit.Test;

public class PagedHibernateReportDataSourceTest {

	private final List<String> rows = Arrays.asList("a", "b", "c", "d", "e");
	private final List<String> asked = new ArrayList<String>();

	private PagedHibernateReportDataSource over(PagedHibernateReportDataSource dataSource) {
		dataSource.setQueryProvider(new QueryProvider() {
			public List<?> getObjects(Criteria criteria, int firstResult, int maxResults) {
				asked.add(firstResult + "+" + maxResults);
				// Clamping both ends keeps subList in range, so a page past the end comes back
				// empty instead of throwing.
				return rows.subList(Math.min(firstResult, rows.size()),
						Math.min(firstResult + maxResults, rows.size()));
			}
		});
		return dataSource;
	}

	@Test
	public void asksForANewPageOnlyOutsideTheCachedOne() {
		PagedHibernateReportDataSource dataSource = over(new PagedHibernateReportDataSource(2));
		assertEquals("a", dataSource.getObject(0));
		assertEquals("b", dataSource.getObject(1));
		assertEquals("a", dataSource.getObject(0));
		assertEquals("d", dataSource.getObject(3));
		assertEquals("e", dataSource.getObject(4));
		assertNull(dataSource.getObject(5));
		// With page size 2, index 0 loads 0+2 (a, b), and indexes 1 and 0 hit the cache. Index 3
		// loads 3+2 (d, e) starting at the asked index, and 4 is cached. Index 5 loads 5+2, an
		// empty page, giving null.
		assertEquals(Arrays.asList("0+2", "3+2", "5+2"), asked);
	}

	@Test
	public void defaultPageSizeComesFromTheSettings() {
		assertEquals("c", over(new PagedHibernateReportDataSource()).getObject(2));
		// The no-argument constructor takes page size 100 from the settings, and the page again
		// starts at the asked index, 2.
		assertEquals(Arrays.asList("2+100"), asked);
	}
}
