/*
 * Sends log4j output for a logger set to WARN into a string, with additivity off so parent
 * appenders get nothing. It checks that LogUtils.log drops the INFO message and writes the ERROR
 * one in SimpleLayout's level-dash-message form.
 */
package org.elteto.util;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogUtilsTest {

	@Test
	public void writesOnlyAtAnEnabledLevel() {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger(LogUtilsTest.class);
		logger.setAdditivity(false);
		logger.setLevel(Level.WARN);
		logger.addAppender(new WriterAppender(new SimpleLayout(), out));
		LogUtils.log(logger, Level.INFO, "hidden");
		LogUtils.log(logger, Level.ERROR, "shown");
		assertEquals("ERROR - shown" + System.lineSeparator(), out.toString());
	}
}
