/*
 * Opens card transactions in response to CDI events: a SiTef payment, a RioCard payment or a SiTef
 * cancellation. Each observer reads the TEF configuration from the session, validates it, turns
 * company, branch and PDV into store and terminal codes, initializes the matching task and submits
 * it to RJExecuterService. The window returned by submit gets closeWindowEvent, so it cannot be
 * closed while any of the three tasks runs. A task reaching CANCELLED disposes this dialog through
 * closeDialog.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.cdi.scope.RJKillEvent;
import br.com.lanbemex.model.cdi.qualifiers.RJDadosSessao;
import br.com.lanbemex.model.sessao.DadosSessao;
import br.com.lanbemex.pagotarjeta.CancelamentoCartao;
import br.com.lanbemex.pagotarjeta.FormaPagamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoRioCard;
import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.pagotarjeta.sitef.CartaoDialog;
import br.com.lanbemex.pagotarjeta.sitef.SitefUtils;
import br.com.lanbemex.principal.event.ParameterWindowEvent;
import br.com.lanbemex.service.domain.vo.ConfiguracaoTEFVO;
import br.com.lanbemex.view.DialogFactory;
import br.com.lanbemex.view.concurrency.RJExecuterService;

import java.math.BigDecimal;
import java.util.Calendar;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

import javax.enterprise.event.Observes;
import javax.inject.Inject;

/**
 * The three tasks are injected fields shared by all observers in this class, which is why the
 * close guard checks every one of them rather than only the task just started.
 */
public class DialogCartao extends CartaoDialog {

    @Inject
    private DialogFactory dialogFactory;

    @Inject
    private SitefUtils sitefUtils;

    @Inject
    private PagamentoSitef pagamentoSitef;

    @Inject
    private PagamentoRioCard pagamentoRioCard;

    @Inject
    private CancelamentoSitef cancelamentoSitef;

    /**
     * Session data supplies both the operator code and the TEF configuration read by every
     * observer.
     */
    @Inject
    @RJDadosSessao
    private DadosSessao dadosSessao;
    
    /**
     * While a payment or cancellation task is RUNNING, closing is refused: consuming the event keeps
     * the window open.
     */
    private final EventHandler<WindowEvent> closeWindowEvent = event -> {
        if (Worker.State.RUNNING.equals(pagamentoSitef.getState()) || Worker.State.RUNNING.equals(pagamentoRioCard.getState())
                || Worker.State.RUNNING.equals(cancelamentoSitef.getState())) {
            // The alert is shown with showAndWait, so the close request is consumed only after the
            // operator acknowledges it.
            dialogFactory.createAlertInformation(getMessageControl().getString("paramentoCartao.sitef.transacaoAndamento")).showAndWait();
            event.consume();
        } else {
            // With nothing running the event is left unconsumed, so the window closes and
            // closeDialog also disposes this dialog bean.
            closeDialog();
        }
    };    

    /**
     * Observes SiTef card payments; the event supplies amount, authorization, payment form, its
     * description and installment count, while the operator code comes from the logged-in user.
     */
    private void showPagamentoSitef(@Observes @FormaPagamentoCartao ParameterWindowEvent<CartaoSitef> cartao) throws Exception {
        CartaoSitef pagCartao = cartao.getTypeParameter();
        BigDecimal valor = pagCartao.getValor();
        String numOperacion = pagCartao.getAutorizacao();
        Long formaPagoId = pagCartao.getCodFormaPago();
        String nomOperador = dadosSessao.getUsuarioSessao().getCodigo();
        String descFormaPago = pagCartao.getDescFormaPago();
        String quantParcelas = pagCartao.getQuantParcelas();
        
        ConfiguracaoTEFVO confTEF = dadosSessao.getConfiguracaoVO().getConfiguracaoTEF();
        // The configuration is checked before any of its getters is called; an exception here or
        // in validar ends the observer before any task is initialized or submitted.
        sitefUtils.validarConfiguracao(confTEF);
        String enderecoServidorSitef = confTEF.getServidorIP();
        // Missing numeric settings become null strings, which validar refuses before anything is
        // formatted.
        String numEmpresa = confTEF.getEmpresaTef() != null ? confTEF.getEmpresaTef().toString() : null;
        String numFilial = confTEF.getFilial() != null ? confTEF.getFilial().toString() : null;
        String numPdv = confTEF.getPdv() != null ? confTEF.getPdv().toString() : null;
        Boolean usaPinpad = confTEF.getPinpad();
        sitefUtils.validar(enderecoServidorSitef, numEmpresa, numFilial, numPdv);
        // Store and terminal codes are formatted only after validar has accepted the raw values.
        String numLoja = sitefUtils.formatarNumLoja(numEmpresa, numFilial);
        String numTerminal = sitefUtils.formatarNumTerminal(numPdv);
        
        // Once cancelled, the task closes this dialog; the close is posted to the JavaFX thread
        // because the state may be set from the task's own thread, as PagamentoRioCard.cancelar
        // does from inside call().
        pagamentoSitef.stateProperty().addListener((observable, oldValue, newValue)->{
            if(Worker.State.CANCELLED.equals(newValue)){
                Platform.runLater(()->closeDialog());
            }
        });
        // The task is initialized before submission so that its run uses this payment's values.
        pagamentoSitef.initializePagamentoSitef(enderecoServidorSitef, numLoja, numTerminal, valor, numOperacion, formaPagoId, usaPinpad, nomOperador, descFormaPago, quantParcelas);

        // Title and information text come from the message bundle; the window returned by submit
        // receives the close guard.
        RJExecuterService.submit(pagamentoSitef, getMessageControl().getString("paramentoCartao.sitef.titulo"), getMessageControl().getString("dlgCancelamentoSitef.lblInformacao.text"))
                .setOnCloseRequest(closeWindowEvent);
    }
        
    /**
     * Observes RioCard payment events and reads the configuration the same way as a SiTef payment.
     */
    private void showPagamentoRioCard(@Observes @FormaPagamentoCartao ParameterWindowEvent<CartaoRioCard> cartao) throws Exception {
        ConfiguracaoTEFVO confTEF = dadosSessao.getConfiguracaoVO().getConfiguracaoTEF();
        sitefUtils.validarConfiguracao(confTEF);
        String enderecoServidorSitef = confTEF.getServidorIP();
        String numEmpresa = confTEF.getEmpresaTef() != null ? confTEF.getEmpresaTef().toString() : null;
        String numFilial = confTEF.getFilial() != null ? confTEF.getFilial().toString() : null;
        String numPdv = confTEF.getPdv() != null ? confTEF.getPdv().toString() : null;
        sitefUtils.validar(enderecoServidorSitef, numEmpresa, numFilial, numPdv);

        pagamentoRioCard.stateProperty().addListener((observable, oldValue, newValue)->{
            if(Worker.State.CANCELLED.equals(newValue)){
                Platform.runLater(()->closeDialog());
            }
        });
        // Unlike the SiTef payment, only server, store, terminal and the event's amount are
        // passed: no operator, authorization or installments.
        pagamentoRioCard.initializePagamentoRioCard(enderecoServidorSitef, sitefUtils.formatarNumLoja(numEmpresa, numFilial), sitefUtils.formatarNumTerminal(numPdv), cartao.getTypeParameter().getValor());

        RJExecuterService.submit(pagamentoRioCard, getMessageControl().getString("paramentoCartao.sitef.titulo"), getMessageControl().getString("dlgCancelamentoSitef.lblInformacao.text"))
                .setOnCloseRequest(closeWindowEvent);
    }
    
    /**
     * Observes card cancellations; the event's authorization is passed as the operation number,
     * along with the amount and the logged-in operator.
     */
    private void showCancelamentoSitef(@Observes @CancelamentoCartao ParameterWindowEvent<CartaoSitef> cartao) throws Exception {
        CartaoSitef pagCartao = cartao.getTypeParameter();
        BigDecimal valor = pagCartao.getValor();
        String numOperacion = pagCartao.getAutorizacao();
        String nomOperador = dadosSessao.getUsuarioSessao().getCodigo();
        
        ConfiguracaoTEFVO confTEF = dadosSessao.getConfiguracaoVO().getConfiguracaoTEF();
        sitefUtils.validarConfiguracao(confTEF);
        String enderecoServidorSitef = confTEF.getServidorIP();
        String numEmpresa = confTEF.getEmpresaTef() != null ? confTEF.getEmpresaTef().toString() : null;
        String numFilial = confTEF.getFilial() != null ? confTEF.getFilial().toString() : null;
        String numPdv = confTEF.getPdv() != null ? confTEF.getPdv().toString() : null;
        sitefUtils.validar(enderecoServidorSitef, numEmpresa, numFilial, numPdv);
        String numLoja = sitefUtils.formatarNumLoja(numEmpresa, numFilial);
        String numTerminal = sitefUtils.formatarNumTerminal(numPdv);

        // Same handling as the payments: a CANCELLED state closes this dialog.
        cancelamentoSitef.stateProperty().addListener((observable, oldValue, newValue)->{
            if(Worker.State.CANCELLED.equals(newValue)){
                Platform.runLater(()->closeDialog());
            }
        });
        // The current date and time at this call are passed as the cancellation's date.
        cancelamentoSitef.initializeCancelamentoSitef(enderecoServidorSitef, numLoja, numTerminal, numOperacion, nomOperador, valor, Calendar.getInstance().getTime());

        RJExecuterService.submit(cancelamentoSitef, getMessageControl().getString("paramentoCartao.sitef.titulo"), getMessageControl().getString("dlgCancelamentoSitef.lblInformacao.text"))
                .setOnCloseRequest(closeWindowEvent);
    }        

    private void closeDialog() {
        // Fires RJKillEvent for this dialog through the inherited destroyBeanEvent, always on the
        // JavaFX thread, whether called from the close handler or from a state listener.
        Platform.runLater(()-> destroyBeanEvent.fire(new RJKillEvent(this)));
    }    
}
