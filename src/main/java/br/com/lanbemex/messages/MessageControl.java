package br.com.lanbemex.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.inject.Singleton;

/**
 * Textos do módulo, lidos do bundle mensagens.properties.
 */
@Singleton
public class MessageControl {

	private final ResourceBundle bundle = ResourceBundle.getBundle("br.com.lanbemex.messages.mensagens");

	/**
	 * Retorna o texto da chave, formatado com os argumentos quando houver.
	 */
	public String getString(final String key, final Object... args) {
		final String texto = bundle.getString(key);
		return args.length == 0 ? texto : MessageFormat.format(texto, args);
	}

}
