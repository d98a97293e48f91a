/*
 * Qualifier whose enum value picks the date or time pattern that FormatProducer passes to the
 * injected SimpleDateFormat.
 */
package br.com.lanbemex.model.cdi.qualifiers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

/**
 * Injeta um SimpleDateFormat com o padrão do enum informado.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface RJDateFormat {

	// Nonbinding, so every RJDateFormat point matches the one producer whatever value it names.
	@Nonbinding
	DateFormatEnum value() default DateFormatEnum.DATA_SEM_DIVISAO_AMD;

}
