/*
 * Holds one SiTef interactive prompt as it is assembled across commands: a header text, a message
 * text and the command that asks for input. PagamentoRioCard replaces the instance when a header
 * command arrives and fills the message and command otherwise. mostrarInputText then decides
 * whether the input dialog opens.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

public class MensagemInterativa {
    private String textoCabecalho;
    private String textoMensagem;
    /**
     * Stays null until a non-header command is recorded for this prompt.
     */
    private Integer proximoComando;

    public String getTextoCabecalho() {
        return textoCabecalho;
    }

    public void setTextoCabecalho(final String textoCabecalho) {
        this.textoCabecalho = textoCabecalho;
    }

    public String getTextoMensagem() {
        return textoMensagem;
    }

    public void setTextoMensagem(final String textoMensagem) {
        this.textoMensagem = textoMensagem;
    }

    public Integer getProximoComando() {
        return proximoComando;
    }

    public void setProximoComando(final Integer proximoComando) {
        this.proximoComando = proximoComando;
    }
    
    public boolean mostrarInputText(){
        // Either both texts are set, or the next command is 30, 20 or 34; a null command is none of
        // them.
        return (textoCabecalho != null && textoMensagem != null) || (proximoComando != null && (proximoComando == ConstantesComandosSitef.OBTER_CAMPO_PARA_BUFFER || proximoComando == ConstantesComandosSitef.OBTER_RESPOSTA_SIM_NAO
                || proximoComando == ConstantesComandosSitef.OBTER_CAMPO_MONETARIO));
    }
}
