/*
 * Scene-scoped view for the receipt dialog; its title comes from the impressaoRecibo.titulo
 * message, and it passes the receipt text property it is given to the controller.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.cdi.scope.RJSceneScope;
import br.com.lanbemex.view.FXViewBaseAnchorPane;
import br.com.lanbemex.view.InitializerView;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;

@RJSceneScope
public class ImpressaoReciboDialogView  extends FXViewBaseAnchorPane<ImpressaoReciboDialogViewController> implements InitializerView<StringProperty> {

	@Override
	public String getTitulo() {
		return getMessageControl().getString("impressaoRecibo.titulo");
	}


	@Override
	public void initializeParameter(final StringProperty valueProperty) {
		// runLater defers the binding to the FX thread, so it happens after the current call
		// returns.
		Platform.runLater(() -> getController().initializeParameter(valueProperty));
	}
	

}
