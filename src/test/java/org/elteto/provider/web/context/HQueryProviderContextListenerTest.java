/*
 * Starts the listener against a mock servlet context that has no Spring application context. It
 * checks that the listener prints the setup problem to standard output instead of throwing.
 * System.out is swapped for a buffer and restored in finally, so later output is unaffected even
 * if the call fails.
 */
package org.elteto.provider.web.context;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class HQueryProviderContextListenerTest {

	@Test
	public void startUpGoesOnWithoutASpringContext() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new HQueryProviderContextListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("There was a problem setting up AbstractHibernateQueryProvider: "));
	}
}
