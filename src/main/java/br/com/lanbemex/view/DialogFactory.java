/*
 * Creates JavaFX Alerts without showing them, so each caller chooses show() or showAndWait().
 */
package br.com.lanbemex.view;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Cria os alertas do sistema, ainda não exibidos.
 */
public class DialogFactory {

	public Alert createAlertInformation(final String mensagem) {
		return new Alert(AlertType.INFORMATION, mensagem);
	}

	public Alert createAlertError(final String mensagem) {
		return new Alert(AlertType.ERROR, mensagem);
	}

	/**
	 * Reuses the one-argument error alert and only adds the window title.
	 */
	public Alert createAlertError(final String titulo, final String mensagem) {
		final Alert alert = createAlertError(mensagem);
		alert.setTitle(titulo);
		return alert;
	}

}
