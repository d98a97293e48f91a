/*
 * Shows an error alert without waiting for the user to close it.
 */
package br.com.lanbemex.view;

import javax.inject.Inject;

/**
 * Exibe mensagens ao usuário.
 */
public class WindowAlertMessage {

	@Inject
	private DialogFactory dialogFactory;

	public void showMessageError(final String mensagem) {
		dialogFactory.createAlertError(mensagem).show();
	}

}
