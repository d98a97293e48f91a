/*
 * Base for card dialogs: it logs a Throwable, then shows it in a window-modal ControlsFX
 * ExceptionDialog owned by the window of a given node, with the title and header taken from
 * MessageControl. Subclasses reach the injected messageControl through getMessageControl and can
 * fire destroyBeanEvent.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.cdi.scope.RJDestroyScope;
import br.com.lanbemex.cdi.scope.RJKillEvent;
import br.com.lanbemex.messages.MessageControl;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.stage.Modality;

import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.controlsfx.dialog.ExceptionDialog;
import org.rapidpm.commons.cdi.logger.CDILogger;

public abstract class CartaoDialog {
	
	@Inject
	private MessageControl messageControl;
	
	@Inject
	@CDILogger
	private Logger logger;
	
	@Inject
	@RJDestroyScope
	protected Event < RJKillEvent > destroyBeanEvent;
	
	public void trataExcecao(Throwable exception,Parent root) {
		logger.error(exception.getMessage(),exception);
		// Off the FX thread, showException is queued with runLater; showException queues the
		// dialog again itself, so in both branches the dialog opens on a later FX pulse.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(()-> {
				showException(exception, root);
			});	
		} else {
			showException(exception, root);
		}
	}
	
	private void showException(Throwable exception,Parent root) {
		Platform.runLater(() -> {
			ExceptionDialog exceptionDialog = new ExceptionDialog(exception);
			// root must already be in a scene attached to a window, or getScene() or getWindow()
			// returns null here.
			exceptionDialog.initOwner(root.getScene().getWindow());
			exceptionDialog.initModality(Modality.WINDOW_MODAL);
			exceptionDialog.setTitle(getMessageControl().getString("gen.trata.exception"));
			exceptionDialog.setHeaderText(getMessageControl().getString("gen.erro"));
			exceptionDialog.show();
		});
	}

	/**
	 * @return the messageControl
	 */
	public MessageControl getMessageControl() {
		return messageControl;
	}

}
