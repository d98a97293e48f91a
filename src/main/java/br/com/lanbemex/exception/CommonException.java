package br.com.lanbemex.exception;

/**
 * Exceção verificada base do sistema.
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(final String message) {
		super(message);
	}

}
