package org.elteto.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An utility class for logging
 */
public abstract class LogUtils{
	/**
	 * performs a logging operation using the <code>logger</code> parameter at the <code>level</code> parameter.<br/>
	 * The log is performed only if the <code>logger</code> is enabled for the <code>level</code> specified <br/><br/>
	 * <p>
	 * Example of Usage<br/>
	 * 	<code>
	 * 	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(MyClass.class);<br/>
	 * 	org.elteto.util.LogUtils.log(LOGGER, org.apache.log4j.Level.DEBUG, message);
	 * 	</code>
	 * </p>
	 * <br/>
	 * @param logger
	 * 		The Logger
	 * 
	 * @param level
	 * 		The level at which the logging operation should be performed
	 * 
	 * @param message
	 * 		The message to write into the logs
	 */
	public static void log(Logger logger, Level level, String message){
		// The level check skips the call when the level is disabled, but the message string has
		// already been built by the caller. A null logger throws NullPointerException.
		if(logger.isEnabledFor(level))	logger.log(level, message);
	}
}
