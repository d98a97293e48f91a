package br.com.lanbemex.cdi.format.qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

/**
 * Injeta um DecimalFormat com o padrão informado; language e country escolhem os símbolos, senão
 * vale o locale padrão.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface RJDecimalFormat {

	@Nonbinding
	String pattern() default "";

	@Nonbinding
	String language() default "";

	@Nonbinding
	String country() default "";

}
