/*
 * Checks that ApplicationProperties returns the value stored for a known key and null for an
 * absent key, and that output() includes the default page size setting of 100.
 */
package org.elteto.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApplicationPropertiesTest {

	@Test
	public void readsTheSettingsFile() {
		assertEquals("hibernateTemplate", ApplicationProperties.get("hibernate.template"));
		assertNull(ApplicationProperties.get("no.such.key"));
		assertTrue(ApplicationProperties.output().contains("default.query.page.size=100"));
	}
}
