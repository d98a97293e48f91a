/*
 * Stand-in for the logger producer of the RapidPM cdi-commons library. Written for this module.
 */
package org.rapidpm.commons.cdi.logger;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Produces the Log4j 2 Logger of the injecting class.
 */
public class CDILoggerProducer {

	@Produces
	@CDILogger
	public Logger produceLogger(final InjectionPoint injectionPoint) {
		return LogManager.getLogger(injectionPoint.getMember().getDeclaringClass());
	}

}
