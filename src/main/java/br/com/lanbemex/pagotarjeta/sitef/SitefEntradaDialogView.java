/*
 * Scene-scoped JavaFX view for the SiTef interactive input dialog. It supplies the localized title
 * and forwards the SiTef message, together with the property that receives the answer, to its
 * controller.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.cdi.scope.RJSceneScope;
import br.com.lanbemex.pagotarjeta.sitef.pdv.MensagemInterativa;
import br.com.lanbemex.view.FXViewBaseAnchorPane;

import javafx.beans.property.StringProperty;

@RJSceneScope
public class SitefEntradaDialogView
    extends FXViewBaseAnchorPane<SitefEntradaDialogViewController> {

  public String getTitulo() {
    return getMessageControl().getString("paramentoCartao.sitef.titulo");
  }
  
  public void initializeParameter(final MensagemInterativa mensagemInterativa,
      final StringProperty valueProperty) {

    getController().initializeParameter(mensagemInterativa, valueProperty);
  }
}
