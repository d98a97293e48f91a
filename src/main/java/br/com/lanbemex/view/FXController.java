package br.com.lanbemex.view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.Pane;

import javax.inject.Inject;

/**
 * Base dos controladores das telas FXML.
 */
public abstract class FXController implements Initializable {

	@Inject
	private DialogFactory dialogFactory;

	@Override
	public void initialize(final URL url, final ResourceBundle resourceBundle) {
		initializeFX(url, resourceBundle);
	}

	protected abstract void initializeFX(URL url, ResourceBundle resourceBundle);

	protected abstract Button getSairButton();

	protected abstract Button getOkButton();

	protected abstract MenuBar getMenuBar();

	protected abstract Pane getRoot();

	/**
	 * Chamado pela tela depois de carregada; as telas que precisam sobrescrevem.
	 */
	public void initBusinessLogic() {
		// nada por padrão
	}

	/**
	 * Enter aciona o botão OK e Esc o botão Sair, quando existem.
	 */
	protected void initializeAtalhos() {
		if (getOkButton() != null) {
			getOkButton().setDefaultButton(true);
		}
		if (getSairButton() != null) {
			getSairButton().setCancelButton(true);
		}
	}

	protected void closeWindow() {
		getRoot().getScene().getWindow().hide();
	}

	protected void showMessageInfo(final String mensagem) {
		dialogFactory.createAlertInformation(mensagem).show();
	}

}
