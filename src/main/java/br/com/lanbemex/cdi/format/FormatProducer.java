/*
 * Builds the DecimalFormat and SimpleDateFormat objects asked for by the RJDecimalFormat and
 * RJDateFormat qualifiers. It reads the qualifier's attributes from each injection point, so every
 * injection gets a new object with its own pattern.
 */
package br.com.lanbemex.cdi.format;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.model.cdi.qualifiers.RJDateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * Produz os formatos pedidos por RJDecimalFormat e RJDateFormat, lendo o ponto de injeção.
 */
public class FormatProducer {

	@Produces
	@RJDecimalFormat
	public DecimalFormat produzDecimalFormat(final InjectionPoint injectionPoint) {
		final RJDecimalFormat format = injectionPoint.getAnnotated().getAnnotation(RJDecimalFormat.class);
		// An empty language leaves the symbols to the default locale, and country is read only
		// when language is set; for example, language "pt" with country "BR" gives the symbols of
		// Locale pt_BR.
		if (format.language().isEmpty()) {
			return new DecimalFormat(format.pattern());
		}
		return new DecimalFormat(format.pattern(),
				DecimalFormatSymbols.getInstance(new Locale(format.language(), format.country())));
	}

	@Produces
	@RJDateFormat
	public SimpleDateFormat produzDateFormat(final InjectionPoint injectionPoint) {
		// The pattern comes from the enum constant, yyyyMMdd when value is left at its default.
		return new SimpleDateFormat(
				injectionPoint.getAnnotated().getAnnotation(RJDateFormat.class).value().getPattern());
	}

}
