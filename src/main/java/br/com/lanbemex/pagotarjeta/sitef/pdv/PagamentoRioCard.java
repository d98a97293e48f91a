package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.model.cdi.qualifiers.DateFormatEnum;
import br.com.lanbemex.model.cdi.qualifiers.RJDateFormat;
import br.com.lanbemex.pagotarjeta.FormaPagamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoRioCard;
import br.com.lanbemex.pagotarjeta.sitef.SitefEntradaDialogView;
import br.com.lanbemex.view.DialogFactory;
import br.com.lanbemex.view.concurrency.RJTask;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;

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

/**
 * Background task whose Boolean result picks the success or error branch in executedWithSuccess.
 */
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
    
    private final StringProperty valueEntradaInterativa = new SimpleStringProperty(this, "valueEntradaInterativa");
    private final StringProperty msgErroProperty = new SimpleStringProperty(this, "msgErroProperty");
    private final ObjectProperty<MensagemInterativa> mensagemInterativaProperty = new SimpleObjectProperty<MensagemInterativa>( new MensagemInterativa());
    
    private jCliSiTefI cliSiTef;
    private String enderecoSitef;
    private String codigoLoja;
    private String numeroTerminal;
    private CartaoRioCard cartaoRiocard;
    private BigDecimal valor;
    private String msgRetorno;
    private String msgErro;

    /**
     * Ao finalizar a tarefa, libera o cliente SiTef e exibe a mensagem de erro, se houver.
     */
    private final ChangeListener<Worker.State> changeStateListener = (observable, oldValue, newValue) -> {
        // Every terminal state drops the client reference. Any pending error is then logged and
        // shown once.
        if (Worker.State.SUCCEEDED.equals(newValue) || Worker.State.FAILED.equals(newValue)
                || Worker.State.CANCELLED.equals(newValue)) {
            cliSiTef = null;
            if (msgErroProperty.isNotEmpty().get()) {
                log.error(msgErroProperty.get());
                dialogFactory.createAlertError("paramentoCartao.sitef.titulo", msgErroProperty.get());
            }
        }
    };

    private PagamentoRioCard() {

    }

    /**
     * Formata o valor passado.
     */
    private String formatarValorCobrado(BigDecimal valor) {
        // Uses the pattern "#,##0.00", so 1234.5 becomes "1,234.50" under a dot-decimal locale.
        return decimalFormat.format(valor);
    }

    public CartaoRioCard getCartaoRiocard() {
        return cartaoRiocard;
    }

    @Override
    protected Boolean call() throws Exception {
        // No branch changes this, so call always returns FALSE.
        Boolean exitoso = Boolean.FALSE;

        // Clears the previous run's error, so the state listener does not show it again.
        msgErroProperty.set("");

        formatarValorCobrado(valor);
        Calendar.getInstance().getTime();
        
        return exitoso;
    }

    private void cancelar(String strDataFiscal, String strHoraFiscal) {

    }

    @Override
    protected void executedWithSuccess(Boolean result) throws Exception {
        if (result) {
            // Keeps a message set during the run and falls back to the message key only when none
            // was set.
            msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoOk");
            // cartaoRiocard must be non-null here, because both branches read its receipt.
            // mostrarRecibo mirrors the result.
            sairEvent.fire(new PagamentoMsgEvent(msgRetorno, msgErro, cartaoRiocard.getComprovanteCliente(), Boolean.TRUE, result, getCartaoRiocard()));
        } else {
            msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoError");
            sairEvent.fire(new PagamentoMsgEvent(msgRetorno, msgErro, cartaoRiocard.getComprovanteCliente(), Boolean.FALSE, result, getCartaoRiocard()));
        }

        log.debug("result=" + result);
        log.debug("msgRetorno=" + msgRetorno);
    }

    /**
     * Only logs. No PagamentoMsgEvent is fired, so observers of sairEvent get no notice.
     */
    protected void executedWithException(final Throwable e) {
        log.error(e);
    }    
}
