/*
 * Result of a card task, fired by PagamentoRioCard through its FormaPagamentoCartao-qualified
 * event so observers can show the outcome and receipt. Every field is final and set once in the
 * constructor, and any of them may be null: after an exception the receipt is null.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.model.cdi.event.RJEvent;

import com.lanbemex.srvp.comm.returns.transporte.Cartao;

public class PagamentoMsgEvent extends RJEvent {

    private final String mensagem;
    private final String mensagemErro;
    private final String recibo;
    private final Boolean mostrarRecibo;
    private final Boolean sucesso;
    private final Cartao cartao;

    /**
     * In PagamentoRioCard, mostrarRecibo is passed the same value as sucesso in every case.
     */
    public PagamentoMsgEvent(String mensagem, String mensagemErro, String recibo, Boolean mostrarRecibo,
            Boolean sucesso, Cartao cartao) {
        super();
        this.mensagem = mensagem;
        this.mensagemErro = mensagemErro;
        this.recibo = recibo;
        this.mostrarRecibo = mostrarRecibo;
        this.sucesso = sucesso;
        this.cartao = cartao;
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

    public Cartao getCartao() {
        return cartao;
    }       
    
}
