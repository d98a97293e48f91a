/*
 * After CDI builds the view, it loads the FXML file that sits beside the class and lets the
 * container create the controller. It then attaches the loaded tree as its own child and calls
 * initBusinessLogic on the controller. showViewAndWhait later places the view in a new modal
 * stage.
 */
package br.com.lanbemex.view;

import br.com.lanbemex.messages.MessageControl;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Tela que carrega o FXML de mesmo nome da classe, com o controlador criado pelo CDI.
 */
public abstract class FXViewBaseAnchorPane<C extends FXController> extends AnchorPane {

	@Inject
	private Instance<Object> beans;

	@Inject
	private MessageControl messageControl;

	private C controller;

	@PostConstruct
	private void carregarFXML() {
		final FXMLLoader loader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"));
		// The loader asks the container for the class named in the FXML, so the controller's
		// @Inject fields are filled.
		loader.setControllerFactory(tipo -> beans.select(tipo).get());
		try {
			final Parent root = loader.load();
			getChildren().add(root);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Read only after load(), because the loader creates the controller while loading.
		controller = loader.getController();
		controller.initBusinessLogic();
	}

	public abstract String getTitulo();

	public C getController() {
		return controller;
	}

	public MessageControl getMessageControl() {
		return messageControl;
	}

	/**
	 * Exibe a tela numa janela modal e espera que seja fechada.
	 */
	public void showViewAndWhait() {
		final Stage stage = new Stage();
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(getTitulo());
		stage.setScene(new Scene(this));
		stage.showAndWait();
	}

}
