package br.com.lanbemex.model.cdi.qualifiers;

/**
 * Padrões de data e hora injetados com RJDateFormat.
 */
public enum DateFormatEnum {

	DATA_SEM_DIVISAO_AMD("yyyyMMdd"),
	DATA_SEM_DIVISAO_DMA("ddMMyyyy"),
	HORA_SEM_DIVISAO_HMS("HHmmss");

	private final String pattern;

	DateFormatEnum(final String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

}
