/*
 * Drives ReportSource over an index-based ReportDataSource backed by an array. It checks that
 * next() walks the rows from index 0, stops at the first null and restarts after moveFirst(). It
 * also checks that fields are read as property paths on the current row.
 */
package org.elteto.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.Test;

public class ReportSourceTest {

	/**
	 * The null at index 2 ends iteration, so the fourth entry is never reached; indexes past the
	 * array also give null.
	 */
	private final File[] rows = { new File("/people/ann.txt"), new File("/staff/bob.txt"), null,
			new File("/people/cid.txt") };

	private final ReportSource source = new ReportSource(new ReportDataSource() {
		public Object getObject(int index) {
			return index < rows.length ? rows[index] : null;
		}
	});

	private Object field(String name) throws JRException {
		JRDesignField field = new JRDesignField();
		field.setName(name);
		return source.getFieldValue(field);
	}

	@Test
	public void readsRowsInOrderUntilTheFirstNull() throws JRException {
		assertTrue(source.next());
		assertEquals("ann.txt", field("name"));
		assertTrue(source.next());
		// A dotted name follows nested properties: for /staff/bob.txt, parentFile.name reads the
		// parent directory's name, staff.
		assertEquals("staff", field("parentFile.name"));
		assertFalse(source.next());
		source.moveFirst();
		assertTrue(source.next());
		assertEquals("ann.txt", field("name"));
	}

	@Test(expected = JRException.class)
	public void unknownPropertyIsAReportError() throws JRException {
		source.next();
		// File has no nickname property, so reading that field must fail with JRException.
		field("nickname");
	}
}
