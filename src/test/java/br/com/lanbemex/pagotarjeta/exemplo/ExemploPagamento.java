/*
 * Example started from main that plays the host system: it starts JavaFX and Weld, then, on the
 * JavaFX thread, fills the session, fires the login event and fires a payment event. The observers
 * print each result and show the receipt in a modal dialog. After a successful payment they fire a
 * cancellation for the same amount. The flow ends by shutting down the container and the toolkit.
 * The valor field carries the amount from the payment to the cancellation.
 */
package br.com.lanbemex.pagotarjeta.exemplo;

import br.com.lanbemex.model.cdi.qualifiers.RJDadosSessao;
import br.com.lanbemex.model.sessao.DadosSessao;
import br.com.lanbemex.pagotarjeta.CancelamentoCartao;
import br.com.lanbemex.pagotarjeta.FormaPagamentoCartao;
import br.com.lanbemex.pagotarjeta.manual.CartaoRioCard;
import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.pagotarjeta.sitef.ImpressaoReciboDialogView;
import br.com.lanbemex.pagotarjeta.sitef.pdv.CancelamentoMsgEvent;
import br.com.lanbemex.pagotarjeta.sitef.pdv.PagamentoMsgEvent;
import br.com.lanbemex.principal.event.ParameterWindowEvent;
import br.com.lanbemex.service.domain.vo.ConfiguracaoTEFVO;
import br.com.lanbemex.service.domain.vo.ConfiguracaoVO;
import br.com.lanbemex.service.domain.vo.UsuarioVO;
import br.com.lanbemex.view.LoginEfetuado;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Faz o papel do sistema que usa o módulo: preenche a sessão, efetua o login, paga o valor com o
 * tipo e as parcelas dos argumentos (por exemplo "150.00 credito 3"; tipos credito, debito e
 * riocard), mostra o comprovante e, se aprovado, cancela o pagamento e mostra o comprovante do
 * cancelamento.
 */
@Singleton
public class ExemploPagamento {

	/**
	 * Static so that encerrar can shut down the container that main created.
	 */
	private static WeldContainer container;

	@Inject
	@RJDadosSessao
	private DadosSessao dadosSessao;

	@Inject
	@LoginEfetuado
	private Event<Boolean> loginEvent;

	@Inject
	@FormaPagamentoCartao
	private Event<ParameterWindowEvent<CartaoSitef>> pagamentoSitefEvent;

	@Inject
	@FormaPagamentoCartao
	private Event<ParameterWindowEvent<CartaoRioCard>> pagamentoRioCardEvent;

	@Inject
	@CancelamentoCartao
	private Event<ParameterWindowEvent<CartaoSitef>> cancelamentoEvent;

	@Inject
	private Instance<ImpressaoReciboDialogView> reciboView;

	private BigDecimal valor;

	public static void main(final String[] args) {
		// Keeps the toolkit alive between receipt dialogs; encerrar stops it with Platform.exit.
		Platform.setImplicitExit(false);
		Platform.startup(() -> {
		});
		container = new Weld().addBeanClass(ExemploPagamento.class).initialize();
		final ExemploPagamento exemplo = container.select(ExemploPagamento.class).get();
		// args[0] is required; type defaults to "credito" and installments to "1", so "150.00"
		// alone pays 150.00 on credit in one installment. The work runs on the JavaFX thread,
		// where the receipt dialogs are created.
		Platform.runLater(() -> exemplo.pagar(new BigDecimal(args[0]), args.length > 1 ? args[1] : "credito",
				args.length > 2 ? args[2] : "1"));
	}

	/**
	 * Preenche a sessão como o sistema faz no login: SiTef em localhost, empresa 1, filial 1, PDV 1,
	 * sem pinpad.
	 */
	public static void preencherSessao(final DadosSessao dadosSessao) {
		// Each call builds a new user and configuration, replacing what the session held;
		// AmbienteTeste reuses this method.
		final UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo("operador");
		final ConfiguracaoTEFVO configuracaoTEF = new ConfiguracaoTEFVO();
		configuracaoTEF.setServidorIP("localhost");
		configuracaoTEF.setEmpresaTef(1);
		configuracaoTEF.setFilial(1);
		configuracaoTEF.setPdv(1);
		configuracaoTEF.setPinpad(Boolean.FALSE);
		final ConfiguracaoVO configuracao = new ConfiguracaoVO();
		configuracao.setConfiguracaoTEF(configuracaoTEF);
		dadosSessao.setUsuarioSessao(usuario);
		dadosSessao.setConfiguracaoVO(configuracao);
	}

	private void pagar(final BigDecimal valor, final String tipo, final String parcelas) {
		this.valor = valor;
		// The session is filled before the login event, so login observers find it set.
		preencherSessao(dadosSessao);
		loginEvent.fire(Boolean.TRUE);

		// Any type other than "riocard" goes through CartaoSitef; "debito" gets code 3 and every
		// other value, including a typo, gets 2.
		if ("riocard".equals(tipo)) {
			final CartaoRioCard cartao = new CartaoRioCard();
			cartao.setValor(valor);
			pagamentoRioCardEvent.fire(new ParameterWindowEvent<>(cartao));
		} else {
			final CartaoSitef cartao = new CartaoSitef();
			cartao.setValor(valor);
			cartao.setAutorizacao("1");
			cartao.setCodFormaPago("debito".equals(tipo) ? 3L : 2L);
			cartao.setDescFormaPago(tipo);
			cartao.setQuantParcelas(parcelas);
			pagamentoSitefEvent.fire(new ParameterWindowEvent<>(cartao));
		}
	}

	private void pagamentoTerminado(@Observes @FormaPagamentoCartao final PagamentoMsgEvent event) {
		// The NSU getter depends on the card's class, so the cast must match it.
		final String nsu = event.getCartao() instanceof CartaoSitef ? ((CartaoSitef) event.getCartao()).getNSU()
				: ((CartaoRioCard) event.getCartao()).getNSU();
		System.out.println("Pagamento: " + event.getMensagem() + " | sucesso: " + event.getSucesso() + " | erro: "
				+ event.getMensagemErro() + " | NSU: " + nsu + "\n" + event.getRecibo());
		mostrarRecibo(event.getRecibo());
		// Boolean.TRUE.equals treats a null sucesso as failure. On success, the cancellation is
		// always sent as a new CartaoSitef with the stored valor.
		if (Boolean.TRUE.equals(event.getSucesso())) {
			final CartaoSitef cartao = new CartaoSitef();
			cartao.setValor(valor);
			cartao.setAutorizacao("1");
			cancelamentoEvent.fire(new ParameterWindowEvent<>(cartao));
		} else {
			encerrar();
		}
	}

	private void cancelamentoTerminado(@Observes @CancelamentoCartao final CancelamentoMsgEvent event) {
		System.out.println("Cancelamento: " + event.getMensagem() + " | sucesso: " + event.getSucesso()
				+ " | erro: " + event.getMensagemErro() + "\n" + event.getRecibo());
		mostrarRecibo(event.getRecibo());
		encerrar();
	}

	private void mostrarRecibo(final String recibo) {
		// A null receipt shows nothing. Otherwise the dialog blocks until it is closed, so the
		// cancellation fires only after the payment receipt is dismissed.
		if (recibo != null) {
			final ImpressaoReciboDialogView view = reciboView.get();
			view.initializeParameter(new SimpleStringProperty(recibo));
			view.showViewAndWhait();
		}
	}

	private void encerrar() {
		// Both are stopped here because main turned implicit exit off.
		container.shutdown();
		Platform.exit();
	}

}
