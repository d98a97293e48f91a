/*
 * Stand-in for the CDILogger qualifier of the RapidPM cdi-commons library (that library's CDI
 * extension cannot start outside its own container set-up). Written for this module.
 */
package org.rapidpm.commons.cdi.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Qualifies an injected Log4j 2 Logger named after the class that injects it.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface CDILogger {

}
