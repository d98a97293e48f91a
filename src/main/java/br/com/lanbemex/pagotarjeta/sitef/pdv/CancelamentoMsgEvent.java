/*
 * Immutable payload describing how a card cancellation ended: message, error text, receipt,
 * whether to show the receipt and whether it succeeded. CancelamentoSitef fires it through its
 * sairEvent after both successful and failed runs.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.model.cdi.event.RJEvent;

public class CancelamentoMsgEvent extends RJEvent {

    private final String mensagem;

    private final String mensagemErro;

    private final String recibo;

    /**
     * Boxed Boolean, so the getter returns null if the creator passed null.
     */
    private final Boolean mostrarRecibo;

    private final Boolean sucesso;

    public CancelamentoMsgEvent(String mensagem, String mensagemErro, String recibo,
	    Boolean mostrarRecibo, Boolean sucesso) {
	this.mensagem = mensagem;
	this.mensagemErro = mensagemErro;
	this.recibo = recibo;
	this.mostrarRecibo = mostrarRecibo;
	this.sucesso = sucesso;
    }

    public String getMensagem() {
	return mensagem;
    }

    public Boolean getSucesso() {
	return sucesso;
    }

    public String getRecibo() {
	return recibo;
    }

    public Boolean getMostrarRecibo() {
	return mostrarRecibo;
    }

    public String getMensagemErro() {
	return mensagemErro;
    }

}
