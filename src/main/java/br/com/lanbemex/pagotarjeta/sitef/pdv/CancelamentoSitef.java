/*
 * Runs a SiTef card-transaction cancellation as a background RJTask whose Boolean result says
 * whether it succeeded. initializeCancelamentoSitef must be called first: it stores the store,
 * terminal and transaction data and creates the jCliSiTefI client. call() then configures the
 * client, starts the cancellation modality and drives ContinuaFuncaoSiTefInterativo through
 * executeLoop until that call returns something other than 10000 or the operator cancels. Each
 * step reads SiTef's next command, field type and buffer, copies receipt and card fields into a
 * CartaoSitef, and answers requested fields either automatically or through dialogs run by
 * RJExecuterService. executedWithSuccess and executedWithException then publish the outcome as a
 * CancelamentoMsgEvent.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.model.cdi.qualifiers.DateFormatEnum;
import br.com.lanbemex.model.cdi.qualifiers.RJDateFormat;
import br.com.lanbemex.pagotarjeta.CancelamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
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
import javafx.concurrent.Worker;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.rapidpm.commons.cdi.logger.CDILogger;

import softwareexpress.sitef.jCliSiTefI;

public class CancelamentoSitef extends RJTask<Boolean> {

    @Inject
    @CDILogger
    private Logger log;

    @Inject
    @RJDecimalFormat(pattern = "#,##0.00")
    private NumberFormat decimalFormat;

    @Inject
    private MessageControl messageControl;

    @Inject
    private DialogFactory dialogFactory;

    @Inject
    @RJDateFormat(DateFormatEnum.DATA_SEM_DIVISAO_AMD)
    private DateFormat dateFormatDataFiscal;

    @Inject
    @RJDateFormat(DateFormatEnum.DATA_SEM_DIVISAO_DMA)
    private DateFormat dateFormatDataTransacaoCancelada;

    @Inject
    @RJDateFormat(DateFormatEnum.HORA_SEM_DIVISAO_HMS)
    private DateFormat dateFormatHora;

    @Inject
    @CancelamentoCartao
    private Event<CancelamentoMsgEvent> sairEvent;

    @Inject
    private Instance<SitefEntradaDialogView> entradaDialogViewInstance;

    /**
     * Text typed by the operator. The entry dialog receives this property and executeLoop reads it
     * afterwards; it starts empty, and the value "-10000" makes executeLoop cancel the
     * transaction.
     */
    private final StringProperty valueEntradaInterativa = new SimpleStringProperty(
	    this, "valueEntradaInterativa", "");

    /**
     * Current interactive message built from SiTef's buffer: a header command replaces it, other
     * commands update its text and command, and the automatically answered fields set it to null.
     */
    private final ObjectProperty<MensagemInterativa> mensagemInterativaProperty = new SimpleObjectProperty<MensagemInterativa>(
	    new MensagemInterativa());

    private jCliSiTefI cliSiTef;

    private String enderecoSitef;

    private String codigoLoja;

    private String numeroTerminal;

    /**
     * Set once ConfiguraIntSiTefInterativo succeeds, so a later call() on the same instance skips
     * configuration; initializeCancelamentoSitef resets it to false.
     */
    private boolean configurado;

    /**
     * Buffer read on the latest loop step; the message text, card fields and information dialog
     * all read it.
     */
    private String buffer;

    private String numOperacion;

    private int modalidade;

    private String nomOperador;

    private BigDecimal valorCancelado;

    private Date dataTransacaoCancelada;

    private CartaoSitef cartaoSitef;

    /**
     * Message for the final event; only cancelarTransacao sets it before executedWithSuccess,
     * which otherwise picks a default.
     */
    private String msgRetorno;

    private String msgErro;

    /**
     * The last return of ContinuaFuncaoSiTefInterativo, which call() reads once the loop ends.
     */
    private int retornoSitef;

    /**
     * Resets configurado and creates a new jCliSiTefI bound to the given address, store code and
     * terminal number, always in the normal cancellation modality. The value and original
     * transaction date are only formatted later, in call().
     */
    public void initializeCancelamentoSitef(String enderecoSitef,
	    String codigoLoja, String numTerminal, String numOperacion,
	    String nomOperador, BigDecimal valor, Date dataTransacaoCancelada) {
	this.configurado = false;
	this.enderecoSitef = enderecoSitef;
	this.codigoLoja = codigoLoja;
	this.numeroTerminal = numTerminal;
	this.valorCancelado = valor;
	this.numOperacion = numOperacion;
	this.dataTransacaoCancelada = dataTransacaoCancelada;
	this.nomOperador = nomOperador;

	this.cliSiTef = new jCliSiTefI();

	this.cliSiTef.SetEnderecoSiTef(this.enderecoSitef);
	this.cliSiTef.SetCodigoLoja(this.codigoLoja);
	this.cliSiTef.SetNumeroTerminal(this.numeroTerminal);

	this.modalidade = ConstantesModalidadeSitef.CANCELAMENTO_NORMAL;
    }

    /**
     * Uses the current time as fiscal date and hour, starts the SiTef function and loops.
     * executeLoop cannot change the s seen here, since Java passes ints by value, so the last
     * SiTef return is read from retornoSitef.
     */
    @Override
    protected Boolean call() throws Exception {
	Boolean cancelou = Boolean.FALSE;

	String strValorCancelado = formatarValorCobrado(valorCancelado);

	Date dateAgora = Calendar.getInstance().getTime();

	String strDataFiscal = dateFormatDataFiscal.format(dateAgora);

	String strDataTransacaoCancelada = dateFormatDataTransacaoCancelada
		.format(dataTransacaoCancelada);

	String strHoraFiscal = dateFormatHora.format(dateAgora);

	// A fresh CartaoSitef for each run collects receipt and card fields; success is decided only
	// by its customer receipt.
	this.cartaoSitef = new CartaoSitef();
	this.cartaoSitef.setValor(valorCancelado);

	int s;

	log.debug("Ip=" + this.enderecoSitef);
	log.debug("NumOperacion=" + this.numOperacion);

	cliSiTef.SetConfiguraResultado(0);

	// Configuration runs only on the first call() after initialization, and a non-zero result
	// aborts the task with a RuntimeException.
	if (!configurado) {
	    s = cliSiTef.ConfiguraIntSiTefInterativo();
	    if (s != 0) {
		log.error("Erro na ConfiguraIntSiTefInterativo ("
			+ this.enderecoSitef + ")= " + s);
		throw new RuntimeException("Erro ao configurar o sitef");
	    }
	    this.configurado = true;
	}

	// The s returned here is passed to executeLoop, which replaces it at once with the result of
	// ContinuaFuncaoSiTefInterativo.
	s = cliSiTef.IniciaFuncaoSiTefInterativo(modalidade, "", numOperacion,
		strDataFiscal, strHoraFiscal, nomOperador, "");

	cliSiTef.SetBuffer("");
	cliSiTef.SetContinuaNavegacao(0);

	// The empty statement is the loop body; executeLoop does all the work and returns true to keep
	// going.
	while (executeLoop(s, mensagemInterativaProperty, strValorCancelado,
		strDataTransacaoCancelada, strDataFiscal, strHoraFiscal))
	    ;
	s = retornoSitef;

	// The loop can end with 10000 only through the operator-cancel path, so finalizaSitef, which
	// confirms and finishes the transaction, is skipped in that case.
	if (s != 10000) {
	    finalizaSitef(s, cliSiTef.GetTamanhoMaximo());
	}
	
	// Success depends only on the customer receipt (field 121) having been captured. Otherwise the
	// error text falls back to the last interactive message, if an answered field has not cleared it.
	if (cartaoSitef.getComprovanteCliente() != null){
	    cancelou = Boolean.TRUE;
	} else {
	    msgErro = (this.msgErro != null && !this.msgErro.isEmpty()) ? this.msgErro
			: mensagemInterativaProperty.isNull().get() ? null
				: mensagemInterativaProperty.get().getTextoMensagem();
	}
	
	return cancelou;
    }

    /**
     * Performs one SiTef round trip and returns whether call() should loop again. Example: a
     * return of 10000 with command 30 and field type 146 sends the value formatted with #,##0.00
     * and returns true, while a return of 0 is stored in retornoSitef and ends the loop at once.
     */
    private boolean executeLoop(int s,
	    ObjectProperty<MensagemInterativa> mensagemInterativaProperty,
	    String strValorCancelado, String strDataTransacaoCancelada,
	    String strDataFiscal, String strHoraFiscal) throws Exception {
	s = cliSiTef.ContinuaFuncaoSiTefInterativo();
	// Kept in a field because the caller cannot see the reassigned parameter.
	retornoSitef = s;

	if (s != 10000) {
	    return false;
	}

	int proximoComando = cliSiTef.GetProximoComando();

	int tipoCampo = cliSiTef.GetTipoCampo();

	buffer = cliSiTef.GetBuffer();

	imprimeLogInicializacao(proximoComando, tipoCampo);

	// The message and card fields are updated before deciding whether to answer, so display-only
	// steps still record receipts and NSUs.
	configuraMensagemInterativa(proximoComando, mensagemInterativaProperty);

	verificaTargetaManual(tipoCampo);

	// Comandos abaixo de 20, 22 e 23 apenas exibem mensagens; os demais pedem um valor
	if (proximoComando < ConstantesComandosSitef.OBTER_RESPOSTA_SIM_NAO
		|| proximoComando == ConstantesComandosSitef.AGUARDAR_TECLA_OPERADOR
		|| proximoComando == 23) {
	    trataMensagemUsuario(proximoComando, mensagemInterativaProperty);

	} else {
	    // Service fee, cancelled value and original date are answered without asking the operator.
	    // Clearing the message keeps it from becoming the error text in call(); the next step
	    // recreates it.
	    if (tipoCampo == ConstantesTipoCampoSitef.TAXA_SERVICO) {
		mensagemInterativaProperty.set(null);
		cliSiTef.SetBuffer("0");
	    } else if (tipoCampo == ConstantesTipoCampoSitef.VALOR_A_SER_CANCELADO) {
		mensagemInterativaProperty.set(null);
		log.debug("Valor a ser cancelado=" + strValorCancelado);
		cliSiTef.SetBuffer(strValorCancelado);
	    } else if (tipoCampo == ConstantesTipoCampoSitef.DATA_TRANSACAO_CANCELADA_REIMPRESSA) {
		mensagemInterativaProperty.set(null);
		log.debug("Data transação a ser cancelada="
			+ strDataTransacaoCancelada);
		cliSiTef.SetBuffer(strDataTransacaoCancelada);
	    } else {
		// Without a dialog, the previous value of valueEntradaInterativa is sent again, starting
		// from the empty string.
		if (mensagemInterativaProperty.get().mostrarInputText()) {
		    showEntradaDados(mensagemInterativaProperty.get());
		}
		// On "-10000" the transaction is finished as cancelled and the loop stops with
		// retornoSitef still at 10000, so call() skips finalizaSitef.
		if (valueEntradaInterativa.get().equals("-10000")) {
		    cancelarTransacao(strDataFiscal, strHoraFiscal);
		    return false;
		} else {
		    cliSiTef.SetBuffer(valueEntradaInterativa.get());
		}
	    }
	}

	return true;
    }

    /**
     * Calls FinalizaTransacaoSiTefInterativo with 0, the operation number and the fiscal date and
     * hour, then records the cancellation message. It unbinds the task state before forcing it to
     * CANCELLED, because a bound JavaFX property cannot be set.
     */
    private void cancelarTransacao(String strDataFiscal, String strHoraFiscal) {
	int finalizaTransacaoSiTefInterativo = cliSiTef
		.FinalizaTransacaoSiTefInterativo((short) 0, numOperacion,
			strDataFiscal, strHoraFiscal);

	log.debug("Retorno cancelamento=" + finalizaTransacaoSiTefInterativo);

	msgRetorno = "Cancelado pelo usuário.";

	this.stateProperty().unbind();
	this.stateProperty().set(Worker.State.CANCELLED);
    }

    /**
     * Only commands 3 and 22 show anything: 3 publishes the buffer as the task message and 22
     * shows the message text in an alert. Other display-only commands pass without action.
     */
    private void trataMensagemUsuario(int proximoComando,
	    ObjectProperty<MensagemInterativa> mensagemInterativaProperty)
		    throws Exception {
	if (proximoComando == ConstantesComandosSitef.MENSAGEM_DOIS_VISORES) {
	    showInformationDialog();
	} else if (proximoComando == ConstantesComandosSitef.AGUARDAR_TECLA_OPERADOR) {
	    showMessageOperadorDlg(mensagemInterativaProperty.get());
	}
    }

    private void imprimeLogInicializacao(int proximoComando, int tipoCampo) {
	log.debug("ProximoComando = " + proximoComando);
	log.debug("TipoCampo = " + tipoCampo);
	log.debug("TamanhoMinimo = " + cliSiTef.GetTamanhoMinimo());
	log.debug("TamanhoMaximo = " + cliSiTef.GetTamanhoMaximo());
	log.debug("Buffer = " + this.buffer);
    }

    /**
     * Confirms with SetConfirma(1) and finishes the transaction. tamanhoMaximo was read before
     * finishing, while the other logged values are read afterwards.
     */
    private void finalizaSitef(int s, short tamanhoMaximo) {
	log.debug("ContinuaFuncaoSiTefInterativo retornou " + s);
	log.debug("Trn pendentes: "
		+ cliSiTef.ObtemQuantidadeTransacoesPendentes());
	cliSiTef.SetConfirma((short) 1);
	s = cliSiTef.FinalizaTransacaoSiTefInterativo();
	log.debug("finalizaTransacaoSiTefInterativo retornou " + s);
	log.debug("ProximoComando = " + cliSiTef.GetProximoComando());
	log.debug("TipoCampo = " + cliSiTef.GetTipoCampo());
	log.debug("TamanhoMinimo = " + cliSiTef.GetTamanhoMinimo());
	log.debug("TamanhoMaximo = " + tamanhoMaximo);
	log.debug("Buffer = " + cliSiTef.GetBuffer());
    }

    /**
     * A header command (4) starts a new message with the buffer as its header; any other command
     * keeps or creates the message and overwrites its text and command. Example: header "X"
     * followed by command 30 leaves one message with header "X" and the second buffer as its text.
     */
    private void configuraMensagemInterativa(int proximoComando,
	    ObjectProperty<MensagemInterativa> mensagemInterativaProperty) {
	if (proximoComando == ConstantesComandosSitef.TEXTO_CABECALHO) {
	    mensagemInterativaProperty.set(new MensagemInterativa());
	    mensagemInterativaProperty.get()
		    .setTextoCabecalho(this.buffer);
	} else {
	    if (mensagemInterativaProperty.isNull().get()) {
		mensagemInterativaProperty.set(new MensagemInterativa());
	    }
	    mensagemInterativaProperty.get()
		    .setTextoMensagem(buffer);
	    mensagemInterativaProperty.get()
		    .setProximoComando(proximoComando);
	}

    }

    /**
     * Copies the buffer into the CartaoSitef field that matches the field type. Field 121 supplies
     * the customer receipt that decides success, the institution name is trimmed unless null, and
     * other types are ignored.
     */
    private void verificaTargetaManual(int tipoCampo) {
	switch (tipoCampo) {
	case ConstantesTipoCampoSitef.PRIMEIRA_VIA_COMPROVANTE:
	    cartaoSitef.setComprovanteCliente(this.buffer);
	    break;
	case ConstantesTipoCampoSitef.NSU_SITEF:
	    cartaoSitef.setNSU(this.buffer);
	    break;
	case ConstantesTipoCampoSitef.NSU_HOST_SITEF:
	    cartaoSitef.setNSUHost(this.buffer);
	    break;
	case ConstantesTipoCampoSitef.CODIGO_AUTORIZACAO:
	    cartaoSitef.setAutorizacao(this.buffer);
	    break;
	case ConstantesTipoCampoSitef.BIN_CARTAO:
	    cartaoSitef.setNumCartao(this.buffer);
	    break;
	case ConstantesTipoCampoSitef.NOME_INSTITUICAO:
	    cartaoSitef.setTipoCartao(this.buffer == null ? this.buffer
		    : this.buffer.trim());
	    break;
	default:
	    break;
	}

    }

    /**
     * The injected #,##0.00 formatter always produces two decimal places.
     */
    private String formatarValorCobrado(BigDecimal valor) {

	return decimalFormat.format(valor);

    }

    /**
     * Gets a new dialog instance from CDI and gives it the message and valueEntradaInterativa.
     * executeLoop reads that property right after this returns, so the answer must be stored by
     * then.
     */
    private void showEntradaDados(MensagemInterativa mensagemInterativa)
	    throws Exception {

	Runnable runnable = () -> {
	    SitefEntradaDialogView sitefEntradaDialogView = entradaDialogViewInstance
		    .get();
	    sitefEntradaDialogView.initializeParameter(mensagemInterativa,
		    valueEntradaInterativa);
	    sitefEntradaDialogView.showViewAndWhait();
	};

	RJExecuterService.executeThreadAndWait(runnable);
    }

    /**
     * Shows the message text in an error alert titled by the paramentoCartao.sitef.titulo
     * resource.
     */
    private void showMessageOperadorDlg(MensagemInterativa mensagemInterativa)
	    throws Exception {

	Runnable runnable = () -> {

	    dialogFactory.createAlertError(

		    messageControl.getString("paramentoCartao.sitef.titulo"),
		    mensagemInterativa.getTextoMensagem()).showAndWait();

	};

	RJExecuterService.executeThreadAndWait(runnable);
    }

    /**
     * Publishes the current buffer as the task's message through updateMessage.
     */
    private void showInformationDialog() throws Exception {
	Runnable runnable = () -> {
	    updateMessage(buffer);
	};

	RJExecuterService.executeThreadAndWait(runnable);

    }

    /**
     * Fires one CancelamentoMsgEvent carrying the receipt either way, with result deciding the
     * showReceipt flag. msgRetorno defaults to "Confirmado com Êxito" or "Terminado com falha."
     * unless an operator cancel already set it to "Cancelado pelo usuário.".
     */
    @Override
    protected void executedWithSuccess(Boolean result) throws Exception {
	if (result) {
	    msgRetorno = (msgRetorno != null) ? msgRetorno
		    : "Confirmado com Êxito";
	    sairEvent.fire(new CancelamentoMsgEvent(msgRetorno, msgErro,
		    cartaoSitef.getComprovanteCliente(), Boolean.TRUE, result));
	} else {
	    msgRetorno = (msgRetorno != null) ? msgRetorno
		    : "Terminado com falha.";
	    sairEvent.fire(new CancelamentoMsgEvent(msgRetorno, msgErro,
		    cartaoSitef.getComprovanteCliente(), Boolean.FALSE, result));
	}

	log.debug("result=" + result);

	log.debug("msgRetorno=" + msgRetorno);

    }

    /**
     * Exceptions are logged, and a failed CancelamentoMsgEvent carries their message.
     */
    protected void executedWithException(Throwable throwable) {
	log.error(throwable);
	// No receipt is available on this path, so it is null and both flags are false.
	sairEvent.fire(new CancelamentoMsgEvent("Terminado com falha.",
		throwable.getMessage(), null, Boolean.FALSE, Boolean.FALSE));
    }

}
