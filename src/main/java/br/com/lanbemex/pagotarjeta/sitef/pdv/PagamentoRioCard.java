/*
 * Runs a RioCard debit payment as a background task that drives the SiTef interactive client.
 * initializePagamentoRioCard must run first: it stores server, store, terminal and amount and
 * creates a new jCliSiTefI. call() configures the client and starts a debit function. It then
 * repeats executeLoop, which reads each command, copies returned fields into a CartaoRioCard
 * through lerCampo and asks the operator for input when needed, until SiTef stops returning 10000
 * or the operator cancels. The outcome is published as a PagamentoMsgEvent, and on every terminal
 * state the listener drops the client and shows any pending error.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.model.cdi.qualifiers.DateFormatEnum;
import br.com.lanbemex.model.cdi.qualifiers.RJDateFormat;
import br.com.lanbemex.pagotarjeta.FormaPagamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoRioCard;
import br.com.lanbemex.pagotarjeta.sitef.SitefEntradaDialogView;
import br.com.lanbemex.view.DialogFactory;
import br.com.lanbemex.view.concurrency.RJExecuterService;
import br.com.lanbemex.view.concurrency.RJTask;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.rapidpm.commons.cdi.logger.CDILogger;

import softwareexpress.sitef.jCliSiTefI;

public class PagamentoRioCard extends RJTask<Boolean> {
    
    @Inject
    @CDILogger
    private Logger log;

    @Inject
    @RJDecimalFormat(pattern = "#,##0.00")
    private NumberFormat decimalFormat;
    
    @Inject
    @RJDateFormat(DateFormatEnum.DATA_SEM_DIVISAO_AMD)
    private DateFormat dateFormat;
    
    @Inject
    @RJDateFormat(DateFormatEnum.HORA_SEM_DIVISAO_HMS)
    private DateFormat hourFormat;

    @Inject
    private Instance<SitefEntradaDialogView> instanceSitefEntradaDados;

    @Inject
    private MessageControl messageControl;
    
    @Inject
    private DialogFactory dialogFactory;
    
    @Inject
    @FormaPagamentoCartao
    private Event<PagamentoMsgEvent> sairEvent;
    
    /**
     * Handed to the input view with each prompt; its value after the view closes is the operator's
     * reply, or "-10000" to cancel.
     */
    private final StringProperty valueEntradaInterativa = new SimpleStringProperty(this, "valueEntradaInterativa");
    /**
     * Error text for display; the state listener shows an alert only when it is non-empty.
     */
    private final StringProperty msgErroProperty = new SimpleStringProperty(this, "msgErroProperty");
    /**
     * Starts with an empty prompt, so a non-header command that arrives before any header still
     * has an object to write into.
     */
    private final ObjectProperty<MensagemInterativa> mensagemInterativaProperty = new SimpleObjectProperty<MensagemInterativa>( new MensagemInterativa());
    
    /**
     * Set to null by the state listener on every terminal state, so a new initialize is needed
     * before the task runs again.
     */
    private jCliSiTefI cliSiTef;
    private String enderecoSitef;
    private String codigoLoja;
    private String numeroTerminal;
    private CartaoRioCard cartaoRiocard;
    private BigDecimal valor;
    /**
     * When cancelar has set it, executedWithSuccess keeps it instead of the default success or
     * error text.
     */
    private String msgRetorno;
    /**
     * Filled when no customer receipt arrived, with the message text of the last prompt.
     */
    private String msgErro;
    /**
     * The last return of ContinuaFuncaoSiTefInterativo, which call() reads once the loop ends.
     */
    private int retornoSitef;

    /**
     * Ao finalizar a tarefa, libera o cliente SiTef e exibe a mensagem de erro, se houver.
     */
    private final ChangeListener<Worker.State> changeStateListener = (observable, oldValue, newValue) -> {
        if (Worker.State.SUCCEEDED.equals(newValue) || Worker.State.FAILED.equals(newValue)
                || Worker.State.CANCELLED.equals(newValue)) {
            cliSiTef = null;
            if (msgErroProperty.isNotEmpty().get()) {
                log.error(msgErroProperty.get());
                dialogFactory.createAlertError(messageControl.getString("paramentoCartao.sitef.titulo"), msgErroProperty.get()).show();
            }
        }
    };

    private PagamentoRioCard() {

    }

    /**
     * Formata o valor passado.
     */
    private String formatarValorCobrado(BigDecimal valor) {
        return decimalFormat.format(valor);
    }

    public CartaoRioCard getCartaoRiocard() {
        return cartaoRiocard;
    }

    /**
     * Prepara o cliente SiTef e registra o listener de estado; deve ser chamado antes de cada
     * execução.
     */
    public void initializePagamentoRioCard(String enderecoSitef, String codigoLoja, String numTerminal, BigDecimal valor) {
        this.enderecoSitef = enderecoSitef;
        this.codigoLoja = codigoLoja;
        this.numeroTerminal = numTerminal;
        this.valor = valor;

        cliSiTef = new jCliSiTefI();
        cliSiTef.SetEnderecoSiTef(this.enderecoSitef);
        cliSiTef.SetCodigoLoja(this.codigoLoja);
        cliSiTef.SetNumeroTerminal(this.numeroTerminal);
        // Removing before adding keeps a single registration of the listener however many times
        // this method is called.
        stateProperty().removeListener(changeStateListener);
        stateProperty().addListener(changeStateListener);
    }

    @Override
    protected Boolean call() throws Exception {
        // Success is judged only by whether a customer receipt (field 121) arrived.
        Boolean exitoso = Boolean.FALSE;

        // Cleared first so the listener reports only errors raised by this run.
        msgErroProperty.set("");

        // One timestamp feeds both the fiscal date and the fiscal time, so the two always describe
        // the same instant.
        String strValor = formatarValorCobrado(valor);
        Date dateNow = Calendar.getInstance().getTime();
        String strDataFiscal = dateFormat.format(dateNow);
        String strHoraFiscal = hourFormat.format(dateNow);
        // A new card per run keeps fields from a previous transaction out of this one.
        cartaoRiocard = new CartaoRioCard();
        cartaoRiocard.setValor(valor);
        cartaoRiocard.setNumTerminal(numeroTerminal);

        cliSiTef.SetConfiguraResultado(0);
        int s = cliSiTef.ConfiguraIntSiTefInterativo();
        // A non-zero configuration result returns false before any function starts; the message
        // names the server and that code, and the state listener then shows it.
        if (s != 0) {
            msgErroProperty.set(messageControl.getString("paramentoCartao.sitef.erroConfiguracao", this.enderecoSitef, s));
            return exitoso;
        }

        // Starts the debit with the formatted amount and fiscal date and time; the other arguments
        // are empty strings.
        cliSiTef.IniciaFuncaoSiTefInterativo(ConstantesModalidadeSitef.DEBITO, strValor, "", strDataFiscal, strHoraFiscal, "", "");
        // The buffer is emptied and the continue flag set to 0 before the first
        // ContinuaFuncaoSiTefInterativo call in executeLoop.
        cliSiTef.SetBuffer("");
        cliSiTef.SetContinuaNavegacao(0);

        while (executeLoop(strDataFiscal, strHoraFiscal));
        if (retornoSitef != 10000) {
            // The dialogue ended: the transaction is confirmed, as PagamentoSitef does.
            cliSiTef.SetConfirma((short) 1);
            log.debug("finalizaTransacaoSiTefInterativo retornou " + cliSiTef.FinalizaTransacaoSiTefInterativo());
        }

        if (cartaoRiocard.getComprovanteCliente() != null) {
            exitoso = Boolean.TRUE;
        } else {
            msgErro = mensagemInterativaProperty.get().getTextoMensagem();
        }
        return exitoso;
    }

    /**
     * Responde um comando do SiTef; retorna false quando o diálogo termina ou o operador cancela.
     */
    private boolean executeLoop(String strDataFiscal, String strHoraFiscal) throws Exception {
        retornoSitef = cliSiTef.ContinuaFuncaoSiTefInterativo();
        if (retornoSitef != 10000) {
            return false;
        }
        int proximoComando = cliSiTef.GetProximoComando();
        int tipoCampo = cliSiTef.GetTipoCampo();
        String buffer = cliSiTef.GetBuffer();
        log.debug("ProximoComando = " + proximoComando + " TipoCampo = " + tipoCampo + " Buffer = " + buffer);

        // A header starts a new prompt, so text and command from the previous prompt do not carry
        // into the next input dialog.
        if (proximoComando == ConstantesComandosSitef.TEXTO_CABECALHO) {
            mensagemInterativaProperty.set(new MensagemInterativa());
            mensagemInterativaProperty.get().setTextoCabecalho(buffer);
        } else {
            mensagemInterativaProperty.get().setTextoMensagem(buffer);
            mensagemInterativaProperty.get().setProximoComando(proximoComando);
        }
        // Every command, whatever it is, may carry a result field for the card.
        lerCampo(tipoCampo, buffer);

        // The two-display message becomes the task's message; executeThreadAndWait blocks the loop
        // until that UI work has run.
        if (proximoComando == ConstantesComandosSitef.MENSAGEM_DOIS_VISORES) {
            RJExecuterService.executeThreadAndWait(() -> updateMessage(buffer));
        } else if (proximoComando == ConstantesComandosSitef.AGUARDAR_TECLA_OPERADOR) {
            // The error alert is shown with showAndWait inside executeThreadAndWait, so SiTef is
            // not continued until the operator closes it.
            RJExecuterService.executeThreadAndWait(() -> dialogFactory.createAlertError(
                    messageControl.getString("paramentoCartao.sitef.titulo"), buffer).showAndWait());
        } else if (proximoComando >= ConstantesComandosSitef.OBTER_RESPOSTA_SIM_NAO && proximoComando != 23) {
            if (mensagemInterativaProperty.get().mostrarInputText()) {
                final SitefEntradaDialogView sitefEntradaDialogView = instanceSitefEntradaDados.get();
                sitefEntradaDialogView.initializeParameter(mensagemInterativaProperty.get(), valueEntradaInterativa);
                RJExecuterService.executeThreadAndWait(sitefEntradaDialogView::showViewAndWhait);
            }
            // The reply "-10000" cancels the transaction and stops the loop without writing a
            // buffer.
            if ("-10000".equals(valueEntradaInterativa.get())) {
                cancelar(strDataFiscal, strHoraFiscal);
                return false;
            }
            // The reply is sent as the buffer of the next ContinuaFuncaoSiTefInterativo call.
            cliSiTef.SetBuffer(valueEntradaInterativa.get());
        }
        return true;
    }

    /**
     * Copia para o cartão os campos devolvidos pelo SiTef.
     */
    private void lerCampo(int tipoCampo, String buffer) {
        switch (tipoCampo) {
        case ConstantesTipoCampoSitef.PRIMEIRA_VIA_COMPROVANTE:
            cartaoRiocard.setComprovanteCliente(buffer);
            break;
        case ConstantesTipoCampoSitef.VIA_ESTABELECIMENTO:
            cartaoRiocard.setComprovanteEstabelecimento(buffer);
            break;
        case ConstantesTipoCampoSitef.NSU_SITEF:
            cartaoRiocard.setNSU(buffer);
            break;
        case ConstantesTipoCampoSitef.NSU_HOST_SITEF:
            cartaoRiocard.setNSUHost(buffer);
            break;
        case ConstantesTipoCampoSitef.CODIGO_AUTORIZACAO:
            cartaoRiocard.setAutorizacao(buffer);
            break;
        case ConstantesTipoCampoSitef.BIN_CARTAO:
            cartaoRiocard.setNumCartao(buffer);
            break;
        case ConstantesTipoCampoSitef.NOME_INSTITUICAO:
            // Only the institution name is trimmed before it is stored.
            cartaoRiocard.setTipoCartao(buffer.trim());
            break;
        // Any other field type is ignored.
        default:
            break;
        }
    }

    /**
     * Finaliza a transação sem confirmar (confirmação 0) e marca a tarefa como cancelada.
     */
    private void cancelar(String strDataFiscal, String strHoraFiscal) {
        int retorno = cliSiTef.FinalizaTransacaoSiTefInterativo((short) 0, "", strDataFiscal, strHoraFiscal);
        log.debug("Retorno cancelamento=" + retorno);
        msgRetorno = messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoCancelado");
        // A bound property cannot be set, so the binding is released before CANCELLED is forced;
        // DialogCartao's listener then closes its dialog.
        stateProperty().unbind();
        stateProperty().set(Worker.State.CANCELLED);
    }

    @Override
    protected void executedWithSuccess(Boolean result) throws Exception {
        // The receipt-show flag follows the result: TRUE with a success message, FALSE with an
        // error message, unless cancelar already set msgRetorno.
        if (result) {
            msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoOk");
            sairEvent.fire(new PagamentoMsgEvent(msgRetorno, msgErro, cartaoRiocard.getComprovanteCliente(), Boolean.TRUE, result, getCartaoRiocard()));
        } else {
            msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoError");
            sairEvent.fire(new PagamentoMsgEvent(msgRetorno, msgErro, cartaoRiocard.getComprovanteCliente(), Boolean.FALSE, result, getCartaoRiocard()));
        }

        log.debug("result=" + result);
        log.debug("msgRetorno=" + msgRetorno);
    }

    /**
     * Logs the failure and fires a failed PagamentoMsgEvent that carries its message.
     */
    protected void executedWithException(final Throwable e) {
        log.error(e);
        // The receipt is null and both flags are false; the exception message is passed as the
        // error text.
        sairEvent.fire(new PagamentoMsgEvent(messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoError"), e.getMessage(), null, Boolean.FALSE, Boolean.FALSE, getCartaoRiocard()));
    }    
}
