/*
 * Measures elapsed time between steps: each method logs the milliseconds since startTime at its
 * level and returns the current time. That return value can be passed back as the next startTime
 * to time consecutive steps.
 */
package fr.bridavo.utils;

import java.util.Date;

import org.apache.log4j.Logger;

public class MISProfilingUtils {
	
	private static final Logger LOG = Logger.getLogger(MISProfilingUtils.class);	
	
	public static Date logDelayInfo(final Date startTime, final String message) {
		
		final Date endTime = new Date();
		
		if(LOG.isInfoEnabled()) {
			LOG.info(message + " in " + (endTime.getTime() - startTime.getTime()) + "ms.");
		}
		
		return endTime;
	}

	public static Date logDelayDebug(final Date startTime, final String message) {
		
		final Date endTime = new Date();
		
		if(LOG.isDebugEnabled()) {
			LOG.debug(message + " in " + (endTime.getTime() - startTime.getTime()) + "ms.");
		}
		
		return endTime;
	}
	
}
