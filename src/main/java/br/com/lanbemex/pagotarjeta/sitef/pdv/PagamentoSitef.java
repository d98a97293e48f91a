/*
 * Runs one card payment as a background task that drives the jCliSiTefI interactive client.
 * initializePagamentoSitef must run first: it stores the terminal settings and payment data,
 * creates the client, picks the modality and registers the state listener. call() configures the
 * client, starts the function, then repeats executeLoop, which reads each command, field type and
 * buffer, records receipt and card fields in a CartaoSitef, shows dialogs or answers prompts, and
 * writes the reply back into the client buffer. The task yields true only when a customer receipt
 * was captured, and a PagamentoMsgEvent carries the outcome.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.model.cdi.qualifiers.DateFormatEnum;
import br.com.lanbemex.model.cdi.qualifiers.RJDateFormat;
import br.com.lanbemex.pagotarjeta.FormaPagamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.pagotarjeta.sitef.FormaPagamentoEnum;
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

public class PagamentoSitef extends RJTask<Boolean> {
	
	@Inject
	@CDILogger
	private Logger log;
	
	/**
	 * The pattern always gives two decimals with thousands grouping. For 1234.5 the digit groups
	 * are 1, 234 and 50, with the separator symbols taken from the injected format.
	 */
	@Inject
	@RJDecimalFormat(pattern = "#,##0.00")
	private NumberFormat decimalFormat;

	/**
	 * Both this and hourFormat format the same Date in call(), so the fiscal date and time come
	 * from one instant and are reused by cancelar.
	 */
	@Inject
	@RJDateFormat(DateFormatEnum.DATA_SEM_DIVISAO_AMD)
	private DateFormat dateFormat;

	@Inject
	@RJDateFormat(DateFormatEnum.HORA_SEM_DIVISAO_HMS)
	private DateFormat hourFormat;

	/**
	 * The dialog is looked up through get() on each input prompt rather than held in a field.
	 */
	@Inject
	private Instance<SitefEntradaDialogView> instanceSitefEntradaDados;

	@Inject
	private MessageControl messageControl;

	@Inject
	private DialogFactory dialogFactory;

	/**
	 * This event is fired once per run, from either executedWithSuccess or executedWithException.
	 */
	@Inject
	@FormaPagamentoCartao
	private Event<PagamentoMsgEvent> sairEvent;

	/**
	 * Holds the reply to the current prompt. It is filled by the dialog or by a preset installment
	 * count, and executeLoop copies it into the client buffer. The value -10000 cancels the
	 * transaction.
	 */
	private final StringProperty valueEntradaInterativa = new SimpleStringProperty(this, "valueEntradaInterativa");
	/**
	 * Cleared at the start of call(), set when configuration fails, and shown by
	 * changeStateListener after the task ends.
	 */
	private final StringProperty msgErroProperty = new SimpleStringProperty(this, "msgErroProperty");
	/**
	 * Starts non-null. It is replaced on each header command and set to null on a service fee
	 * field, after which configuraMensagemInterativa creates a new one.
	 */
	private final ObjectProperty<MensagemInterativa> mensagemInterativaProperty = new SimpleObjectProperty<MensagemInterativa>(new MensagemInterativa());

	private jCliSiTefI cliSiTef;
	private String enderecoSitef;
	private String codigoLoja;
	private String numeroTerminal;
	private CartaoSitef cartaoSitef;
	/**
	 * Reset by initializePagamentoSitef. Once configuration succeeds, a later call() on the same
	 * setup skips ConfiguraIntSiTefInterativo.
	 */
	private boolean configurado;
	private BigDecimal valor;
	private String numOperacion;
	private int modalidade;
	private boolean usaPinpad;
	private String nomOperador;
	private String descFormaPago;
	private String quantParcelas;
	/**
	 * Set only when the client reports an invalid installment count and never cleared afterwards.
	 * From then on, installment prompts open the dialog instead of using quantParcelas.
	 */
	private Boolean houveErro = Boolean.FALSE;
	private String msgRetorno;
	private String msgErro;
	/**
	 * The last return of ContinuaFuncaoSiTefInterativo, which call() reads once the loop ends.
	 */
	private int retornoSitef;

	/**
	 * On any terminal state the client reference is dropped, so initializePagamentoSitef must run
	 * again before another call(). A pending error is logged and shown as an alert.
	 */
	private final ChangeListener<Worker.State> changeStateListener = (observable, oldValue, newValue) -> {
		if ((Worker.State.SUCCEEDED.equals(newValue)) || (Worker.State.FAILED.equals(newValue))
				|| (Worker.State.CANCELLED.equals(newValue))) {
			cliSiTef = null;
			if (msgErroProperty.isNotEmpty().get()) {
				log.error(msgErroProperty.get());
				dialogFactory.createAlertError(messageControl.getString("paramentoCartao.sitef.titulo"), msgErroProperty.get()).show();
			}
		}
	};

	private PagamentoSitef() {
	}

	public void initializePagamentoSitef(String enderecoSitef, String codigoLoja, String numTerminal,
			BigDecimal valor, String numOperacion, Long formaPagoId, Boolean usaPinpad, String nomOperador,
			String descFormaPago, String quantParcelas) {
		configurado = false;
		this.enderecoSitef = enderecoSitef;
		this.codigoLoja = codigoLoja;
		this.numeroTerminal = numTerminal;
		this.valor = valor;
		this.numOperacion = numOperacion;
		// usaPinpad is unboxed into a primitive here, so it must not be null.
		this.usaPinpad = usaPinpad;
		this.nomOperador = nomOperador;
		this.descFormaPago = descFormaPago;
		this.quantParcelas = quantParcelas;

		try {
			cliSiTef = new jCliSiTefI();
			cliSiTef.SetEnderecoSiTef(this.enderecoSitef);
			cliSiTef.SetCodigoLoja(this.codigoLoja);
			cliSiTef.SetNumeroTerminal(this.numeroTerminal);

			// Any other id, including null, falls back to credit, because equals(null) is false.
			if (FormaPagamentoEnum.FORMA_PAGO_CREDITO.getCodigo().equals(formaPagoId)) {
				this.modalidade = ConstantesModalidadeSitef.CREDITO;
			} else if (FormaPagamentoEnum.FORMA_PAGO_DEBITO.getCodigo().equals(formaPagoId)) {
				this.modalidade = ConstantesModalidadeSitef.DEBITO;
			} else {
				this.modalidade = ConstantesModalidadeSitef.CREDITO;
			}
			// Removing before adding keeps a single registration when the same instance is
			// initialized more than once.
			stateProperty().removeListener(changeStateListener);
			stateProperty().addListener(changeStateListener);
		} catch (Exception e) {
			// Failures are only logged. Fields assigned before the exception keep their new
			// values.
			log.error(e.getMessage(), e);
		}
	}

	private String formatarValorCobrado(BigDecimal valor) {
		return decimalFormat.format(valor);
	}

	public CartaoSitef getCartaoSitef() {
		return this.cartaoSitef;
	}

	private void showEntradaDados(final MensagemInterativa mensagemInterativa) throws Exception {
		final SitefEntradaDialogView sitefEntradaDialogView = instanceSitefEntradaDados.get();
		sitefEntradaDialogView.initializeParameter(mensagemInterativa, valueEntradaInterativa);
		Runnable runnable = () -> {
			sitefEntradaDialogView.showViewAndWhait();
		};
		RJExecuterService.executeThreadAndWait(runnable);

	}

	private void showMessageError(final MensagemInterativa mensagemInterativa) throws Exception {
		Runnable runnable = () -> {
			dialogFactory.createAlertError(messageControl.getString("paramentoCartao.sitef.titulo"),
					mensagemInterativa.getTextoMensagem()).showAndWait();
		};
		RJExecuterService.executeThreadAndWait(runnable);
	}

	private void showInformationDialog(final String buffer) throws Exception {
		Runnable runnable = () -> {
			updateMessage(buffer);
		};
		RJExecuterService.executeThreadAndWait(runnable);
	}

	/**
	 * Builds the menu restriction passed to IniciaFuncaoSiTefInterativo. With a pinpad the result
	 * is "[", the financing constant, ";", the typed credit constant, ";" and then "];". Without
	 * one, the magnetic credit constant takes the typed constant's place.
	 */
	private String getStringRestringirMenu(boolean usaPinpad) {
		StringBuilder sb = new StringBuilder("[");

		sb.append(ConstantesTipoMeioPagamentoSitef.CARTAO_CREDITO_PARCELADO_FINANCIAMENTO_ADMI).append(";");

		if (usaPinpad) {
			sb.append(ConstantesTipoMeioPagamentoSitef.CARTAO_CREDITO_DIGITADO).append(";");
		} else {
			sb.append(ConstantesTipoMeioPagamentoSitef.CARTAO_CREDITO_MAGNETICO).append(";");
		}
		sb.append("];");

		return sb.toString();
	}

	@Override
	protected Boolean call() throws Exception {
		Boolean exitoso = Boolean.FALSE;
		// Clearing first means the end-of-task alert shows only errors from this run.
		msgErroProperty.set("");
		String strValor = formatarValorCobrado(valor);
		Date dateNow = Calendar.getInstance().getTime();
		String strDataFiscal = dateFormat.format(dateNow);
		String strHoraFiscal = hourFormat.format(dateNow);
		// A new CartaoSitef is made on every run, so getCartaoSitef returns null until call()
		// reaches this line.
		cartaoSitef = new CartaoSitef();
		cartaoSitef.setValor(valor);
		cartaoSitef.setNumTerminal(this.numeroTerminal);
		cartaoSitef.setDescFormaPago(descFormaPago);
		cartaoSitef.setQuantParcelas(quantParcelas);

		log.debug("Ip=" + this.enderecoSitef);
		log.debug("NumOperacion=" + this.numOperacion);

		cliSiTef.SetConfiguraResultado(0);

		// A nonzero configuration result stores a message with the address and code and returns
		// false before any transaction starts.
		if (!configurado) {
			int s = cliSiTef.ConfiguraIntSiTefInterativo();
			if (s != 0) {
				msgErroProperty.set(messageControl.getString("paramentoCartao.sitef.erroConfiguracao",
						this.enderecoSitef, s));
				return false;
			}
			configurado = true;
		}

		String strRestrigirMenu = getStringRestringirMenu(usaPinpad);
		int s = cliSiTef.IniciaFuncaoSiTefInterativo(modalidade, strValor, numOperacion, strDataFiscal, strHoraFiscal, nomOperador, strRestrigirMenu);

		// The buffer and navigation flag are reset before the first ContinuaFuncaoSiTefInterativo
		// call in executeLoop.
		cliSiTef.SetBuffer("");
		cliSiTef.SetContinuaNavegacao(0);

		while (executeLoop(s, mensagemInterativaProperty, strDataFiscal, strHoraFiscal));
		// The loop keeps its own returns, and retornoSitef carries the last one back here.
		s = retornoSitef;

		// After an operator cancel, retornoSitef still holds 10000, so cancelar's finalization is
		// not followed by a second one here.
		if (s != 10000) {
			finalizaSitef(s);
		}
		
		// Success is judged only by the customer receipt having been captured, whatever the final
		// client return was.
		if(cartaoSitef.getComprovanteCliente() != null){
			exitoso = Boolean.TRUE;
		}else{
			// Keeps an explicit error if present, otherwise falls back to the text of the last
			// interactive message, if a 504 field has not cleared it.
			msgErro = msgErro != null && !msgErro.isEmpty() ? msgErro : mensagemInterativaProperty.isNull().get() ? null : mensagemInterativaProperty.get().getTextoMensagem();
		}
		
		return exitoso;
	}

	/**
	 * Performs one client round and returns true to keep the while loop in call() going. It
	 * returns false when the client returns anything other than 10000, or after a cancel. Receipt
	 * and card fields are recorded before dispatching, so a field is captured even when its round
	 * needs no reply.
	 */
	private boolean executeLoop(int s, final ObjectProperty<MensagemInterativa> mensagemInterativaProperty, String strDataFiscal, String strHoraFiscal) throws Exception {
		s = cliSiTef.ContinuaFuncaoSiTefInterativo();
		retornoSitef = s;
		
		if (s != 10000) {
			return false;
		}

		int proximoComando = cliSiTef.GetProximoComando();
		int tipoCampo = cliSiTef.GetTipoCampo();
		String buffer = cliSiTef.GetBuffer();

		imprimeLogInicializacao(proximoComando, tipoCampo, buffer);
		configuraMensagemInterativa(proximoComando, mensagemInterativaProperty, buffer);
		verificaTargetaManual(tipoCampo, buffer);

		// The comparison is exact and case-sensitive.
		if(buffer.equals("Numero de Parcelas Invalido")){
			houveErro = Boolean.TRUE;
		}
		
		// trataMensagemUsuario acts on only two of the commands sent here. For the others in this
		// group, nothing is written to the buffer.
		if ((proximoComando < ConstantesComandosSitef.OBTER_RESPOSTA_SIM_NAO) || (proximoComando == 23) || (proximoComando == ConstantesComandosSitef.AGUARDAR_TECLA_OPERADOR)) {
			trataMensagemUsuario(proximoComando, mensagemInterativaProperty.get(), buffer);
		} else if (tipoCampo == ConstantesTipoCampoSitef.TAXA_SERVICO) {
			mensagemInterativaProperty.set(null);
			cliSiTef.SetBuffer("0");
		} else {
			// When no input is asked for, the previous reply in valueEntradaInterativa is sent
			// again unchanged.
			if (mensagemInterativaProperty.get().mostrarInputText()) {
				// On a 505 prompt with no earlier installment error, a preset quantParcelas is
				// sent instead of opening the dialog.
				if(tipoCampo == ConstantesTipoCampoSitef.NUMERO_PARCELAS && !houveErro && quantParcelas != null){
					// A bound JavaFX property rejects set, so any binding is dropped first.
					valueEntradaInterativa.unbind();
					valueEntradaInterativa.setValue(quantParcelas);
					houveErro = Boolean.FALSE;
				}else {
					showEntradaDados(mensagemInterativaProperty.get());
				}
			}
			// The cancel value is never written to the buffer. The transaction is ended instead
			// and the loop stops.
			if (valueEntradaInterativa.get().equals("-10000")) {
				cancelar(strDataFiscal, strHoraFiscal);
				return false;
			}
			cliSiTef.SetBuffer(valueEntradaInterativa.get());
		}
		// Runs after each round that reaches it, and copies the reply for expiry date or
		// installment fields into the card data.
		verificaDadosLeituraCartao(tipoCampo);
		return true;
	}

	/**
	 * Ends the transaction with a confirmation of 0 and the same operation number, date and time.
	 * It then forces the state to CANCELLED so that changeStateListener runs its cleanup.
	 */
	private void cancelar(String strDataFiscal, String strHoraFiscal) {
		int finalizaTransacaoSiTefInterativo = cliSiTef.FinalizaTransacaoSiTefInterativo((short) 0, numOperacion,
				strDataFiscal, strHoraFiscal);
		log.debug("Retorno cancelamento=" + finalizaTransacaoSiTefInterativo);
		msgRetorno = messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoCancelado");
		stateProperty().unbind();
		stateProperty().set(Worker.State.CANCELLED);
	}

	/**
	 * A two-display message updates the task message. An operator key prompt shows a blocking
	 * error alert. Other commands do nothing.
	 */
	private void trataMensagemUsuario(int proximoComando, final MensagemInterativa mensagemInterativa, String buffer)
			throws Exception {
		if (proximoComando == ConstantesComandosSitef.MENSAGEM_DOIS_VISORES) {
			showInformationDialog(buffer);
		} else if (proximoComando == ConstantesComandosSitef.AGUARDAR_TECLA_OPERADOR) {
			showMessageError(mensagemInterativa);
		}
	}

	private void imprimeLogInicializacao(int proximoComando, int tipoCampo, String buffer) {
		log.debug("ProximoComando = " + proximoComando);
		log.debug("TipoCampo = " + tipoCampo);
		log.debug("TamanhoMinimo = " + cliSiTef.GetTamanhoMinimo());
		log.debug("TamanhoMaximo = " + cliSiTef.GetTamanhoMaximo());
		log.debug("Buffer = " + buffer);
	}

	/**
	 * A header command starts a new message holding the header text. Any other command sets text
	 * and command on the current message, creating one if it was cleared.
	 */
	private void configuraMensagemInterativa(int proximoComando,
			final ObjectProperty<MensagemInterativa> mensagemInterativaProperty, String buffer) {
		if (proximoComando == ConstantesComandosSitef.TEXTO_CABECALHO) {
			mensagemInterativaProperty.set(new MensagemInterativa());
			mensagemInterativaProperty.get().setTextoCabecalho(buffer);
		} else {
			if (mensagemInterativaProperty.isNull().get()) {
				mensagemInterativaProperty.set(new MensagemInterativa());
			}
			mensagemInterativaProperty.get().setTextoMensagem(buffer);
			mensagemInterativaProperty.get().setProximoComando(proximoComando);
		}
	}

	private void verificaDadosLeituraCartao(int tipoCampo) {
		if (tipoCampo == ConstantesTipoCampoSitef.DATA_VENCIMENTO_CARTAO) {
			cartaoSitef.setDataValidadeCartao(valueEntradaInterativa.get());
		}
		if(tipoCampo == ConstantesTipoCampoSitef.NUMERO_PARCELAS){
			cartaoSitef.setQuantParcelas(valueEntradaInterativa.get());
		}

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each field type to its CartaoSitef field. A null institution name is stored as null
	 * rather than trimmed. If both installment flags arrive with a value other than "0", the later
	 * one decides vendaParceladaPor.
	 */
	private void verificaTargetaManual(int tipoCampo, String buffer) {
		switch (tipoCampo) {
		case ConstantesTipoCampoSitef.PRIMEIRA_VIA_COMPROVANTE:
			cartaoSitef.setComprovanteCliente(buffer);
			break;
		case ConstantesTipoCampoSitef.VIA_ESTABELECIMENTO:
			cartaoSitef.setComprovanteEstabelecimento(buffer);
			break;
		case ConstantesTipoCampoSitef.NSU_SITEF:
			cartaoSitef.setNSU(buffer);
			break;
		case ConstantesTipoCampoSitef.NSU_HOST_SITEF:
			cartaoSitef.setNSUHost(buffer);
			break;
		case ConstantesTipoCampoSitef.CODIGO_AUTORIZACAO:
			cartaoSitef.setAutorizacao(buffer);
			break;
		case ConstantesTipoCampoSitef.BIN_CARTAO:
			cartaoSitef.setNumCartao(buffer);
			break;
		case ConstantesTipoCampoSitef.NOME_INSTITUICAO:
			cartaoSitef.setTipoCartao(buffer == null ? buffer : buffer.trim());
			break;
		case ConstantesTipoCampoSitef.VENDA_PARCELADA_ESTABELCIMENTO_HABILITADA:
			if (!buffer.equals("0")) {
				cartaoSitef.setVendaParceladaPor("ESTABELECIMENTO");
			}
			break;
		case ConstantesTipoCampoSitef.VENDA_PARCELADA_ADMINISTRADOR_HABILITADA:
			if (!buffer.equals("0")) {
				cartaoSitef.setVendaParceladaPor("ADMINISTRADORA");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirms with 1 before FinalizaTransacaoSiTefInterativo, then logs the client's state after
	 * the call.
	 */
	private void finalizaSitef(int s) {
		log.debug("ContinuaFuncaoSiTefInterativo retornou " + s);
		log.debug("Trn pendentes: " + cliSiTef.ObtemQuantidadeTransacoesPendentes());
		cliSiTef.SetConfirma((short) 1);
		int finalizaTransacaoSiTefInterativo = cliSiTef.FinalizaTransacaoSiTefInterativo();
		log.debug("finalizaTransacaoSiTefInterativo retornou " + finalizaTransacaoSiTefInterativo);
		log.debug("ProximoComando = " + cliSiTef.GetProximoComando());
		log.debug("TipoCampo = " + cliSiTef.GetTipoCampo());
		log.debug("TamanhoMinimo = " + cliSiTef.GetTamanhoMinimo());
		log.debug("TamanhoMaximo = " + cliSiTef.GetTamanhoMaximo());
		log.debug("Buffer = " + cliSiTef.GetBuffer());
	}

	@Override
	protected void executedWithSuccess(Boolean result) throws Exception {		
		// A message already set by cancelar is kept. Otherwise the success or error text matching
		// the result is used, and the receipt and card data go with the event.
		if(result){
			msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoOk");
			sairEvent.fire(new PagamentoMsgEvent(msgRetorno,msgErro,cartaoSitef.getComprovanteCliente(),Boolean.TRUE,result,this.getCartaoSitef()));
		}else {
			msgRetorno = msgRetorno != null ? msgRetorno : messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoError");
			sairEvent.fire(new PagamentoMsgEvent(msgRetorno,msgErro,cartaoSitef.getComprovanteCliente(),Boolean.FALSE,result,this.getCartaoSitef()));
		}
		log.debug("result="+result);
		log.debug("msgRetorno="+msgRetorno);
	} 

	/**
	 * The event carries no receipt, both flags set to false, and the exception message as its
	 * error text.
	 */
	protected void executedWithException(Throwable e) {
		log.error(e);
		sairEvent.fire(new PagamentoMsgEvent(messageControl.getString("pagamentoCartao.sitef.validacao.msgRetornoError"),e.getMessage(),null,Boolean.FALSE,Boolean.FALSE,this.getCartaoSitef()));
	}

	
}
