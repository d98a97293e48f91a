/*
 * Shows receipt text read-only in a text area bound to a StringProperty that the view supplies
 * through initializeParameter. Confirm closes the window, and reprint only shows an info message;
 * initializeAtalhos runs from both initializeFX and initBusinessLogic.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.view.FXController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ImpressaoReciboDialogViewController  extends FXController {
	
	@FXML
	private VBox root;
	
	@FXML
	private Button btnConfirmar;
	
	@FXML
	private Button btnReimprime;
	
	@FXML
	private Label lblMsgCupom;
	
	
	@FXML
	private TextArea txaRecibo;
	
	/**
	 * Placeholder until initializeParameter replaces it; before that, the getter and setter use
	 * this unbound property, so text set then never reaches the text area.
	 */
	private StringProperty valueRecibo = new SimpleStringProperty(this,"valueRecibo");
	
	
	@Override
	protected void initializeFX(URL url, ResourceBundle resourceBundle) {
		initializeAtalhos();
	}

	@Override
	public void initBusinessLogic() {
		initializeAtalhos();
	}

	@Override
	protected Button getSairButton() {
		return null;
	}
	
	public void initializeParameter(final StringProperty valueProperty) {
		this.valueRecibo=valueProperty;
		// bindBidirectional first copies valueRecibo's value into the text area and then keeps the
		// two in sync, so later setValueRecibo calls update the shown text.
		Bindings.bindBidirectional(txaRecibo.textProperty(), valueRecibo);	
		
		// Users cannot type here, so edits do not flow back into the bound property.
		txaRecibo.setEditable(Boolean.FALSE);
	}
	
	    @FXML
	    private void handleConfirmar() {
		this.closeWindow();
	 }
	    
	    @FXML
	    private void handleReimprimir() {
		showMessageInfo("Em desenvolvimento");
	 }

	@Override
	protected Button getOkButton() {

		return null;
	}

	@Override
	protected MenuBar getMenuBar() {
		return null;
	}

	@Override
	protected Pane getRoot() {

		return root;
	}

	public String getValueRecibo() {
		
		return valueRecibo.get();
	}

	public void setValueRecibo(String valueRecibo) {
		this.valueRecibo.set(valueRecibo);
	}
	


	
}
