/*
 * Checks card payments at the till against the simulated CliSiTef dialogue. It covers credit with
 * a preset, an asked-for and a refused instalment count, debit, operator abort and refusal, the
 * blocked closing of the wait window, and configuration errors. Each test starts a payment with
 * pagar, answers the prompts by their exact text with responder or clicar, then reads the outcome
 * from the next payment message event. Tests that change the shared session configuration put the
 * value back in finally, because later tests depend on it.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.pagotarjeta.sitef.SitefValidacaoException;
import br.com.lanbemex.principal.event.ParameterWindowEvent;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.enterprise.event.ObserverException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PagamentoSitefTest {

	@BeforeAll
	static void iniciar() {
		container();
	}

	/**
	 * Credit path of the simulated client: card number, expiry and security code, then the
	 * payment-method menu, whose keys are passed in as menu.
	 */
	private static void responderCredito(final String cartao, final KeyCode... menu) throws Exception {
		responder("Forneca o numero do cartao", cartao, KeyCode.ENTER);
		responder("Forneca a data de vencimento do cartao (MMAA)", VALIDADE, KeyCode.ENTER);
		responder("Forneca o codigo de seguranca", "123", KeyCode.ENTER);
		responder("Forma de pagamento", null, menu);
	}

	@Test
	void creditoParceladoAprovado() throws Exception {
		// With the count preset to 3 no instalment prompt appears; the receipt lines come from the
		// simulated server, for example VALOR: R$ 150,00 from 15000 cents.
		pagar(2L, "150.00", "3");
		responderCredito("4111111111111111", KeyCode.DIGIT2, KeyCode.ENTER);
		responder("Confirma a transacao?", null, KeyCode.DIGIT1, KeyCode.ENTER);

		final PagamentoMsgEvent event = proximoPagamento();
		final CartaoSitef cartao = (CartaoSitef) event.getCartao();
		assertTrue(event.getSucesso());
		assertEquals("Transação aprovada.", event.getMensagem());
		assertTrue(event.getRecibo().contains("VALOR: R$ 150,00\nPARCELAS: 3\nNSU: " + cartao.getNSU() + "  AUT: "
				+ cartao.getAutorizacao()));
		assertEquals("3", cartao.getQuantParcelas());
		assertEquals("ESTABELECIMENTO", cartao.getVendaParceladaPor());
		assertEquals("VISA", cartao.getTipoCartao());
		assertEquals(VALIDADE, cartao.getDataValidadeCartao());
		assertNotNull(cartao.getComprovanteEstabelecimento());
	}

	@Test
	void parcelasSemValorPredefinidoSaoPedidas() throws Exception {
		pagar(2L, "60.00", null);
		responderCredito("4111111111111111", KeyCode.DIGIT2, KeyCode.ENTER);
		// With no preset count the client asks for one; 5 lies within the accepted range of 2 to
		// 12.
		responder("Forneca o numero de parcelas", "5", KeyCode.ENTER);
		responder("Confirma a transacao?", null, KeyCode.DIGIT1, KeyCode.ENTER);
		assertTrue(proximoPagamento().getRecibo().contains("PARCELAS: 5"));
	}

	@Test
	void parcelasInvalidasSaoPedidasDeNovo() throws Exception {
		pagar(2L, "90.00", "13");
		responderCredito("5555555555554444", KeyCode.DIGIT1, KeyCode.DOWN, KeyCode.UP, KeyCode.DOWN, KeyCode.ENTER);
		// The simulated client shows this message only after an instalment answer outside 2 to 12,
		// so the preset 13 was sent and refused before the prompt is asked again.
		clicar("Numero de Parcelas Invalido", "OK");
		responder("Forneca o numero de parcelas", "4", KeyCode.ENTER);
		responder("Confirma a transacao?", null, KeyCode.DIGIT1, KeyCode.ENTER);

		final PagamentoMsgEvent event = proximoPagamento();
		assertTrue(event.getSucesso());
		assertEquals("4", ((CartaoSitef) event.getCartao()).getQuantParcelas());
		assertTrue(event.getRecibo().contains("PARCELAS: 4"));
	}

	@Test
	void debitoAprovado() throws Exception {
		final CartaoSitef cartao = venderDebito("25.50");
		// 5555555555554444 starts with 55, which gives brand code 2, named MASTERCARD; for debit
		// the test expects no instalment mode at all.
		assertEquals("MASTERCARD", cartao.getTipoCartao());
		assertTrue(cartao.getComprovanteCliente().contains("VENDA DEBITO"));
		assertNull(cartao.getVendaParceladaPor());
	}

	@Test
	void esperaNaoFechaDuranteOPagamentoEF3Aborta() throws Exception {
		pagar(3L, "10.00", null);
		final Window espera = janela("Aguarde, transação em andamento...").getWindow();
		// A close request while paying must be refused with a warning, leaving the wait window
		// open.
		fx(() -> Platform.runLater(() -> espera.fireEvent(new WindowEvent(espera, WindowEvent.WINDOW_CLOSE_REQUEST))));
		clicar("Há uma transação em andamento. Aguarde o seu término.", "OK");
		assertTrue(espera.isShowing());
		// F3 at the first prompt aborts the payment, and afterwards every window must be closed.
		responder("Forneca o numero do cartao", null, KeyCode.F3);

		final PagamentoMsgEvent event = proximoPagamento();
		assertFalse(event.getSucesso());
		assertEquals("Transação cancelada pelo operador.", event.getMensagem());
		fx(() -> assertTrue(Window.getWindows().stream().noneMatch(Window::isShowing)));
	}

	@Test
	void operadorNaoConfirma() throws Exception {
		pagar(3L, "10.00", null);
		responder("Forneca o numero do cartao", "4111111111111111", KeyCode.ENTER);
		responder("Forneca a data de vencimento do cartao (MMAA)", VALIDADE, KeyCode.ENTER);
		// The client approves only on an answer of 0 to its confirmation; any other answer ends
		// the dialogue with this text to acknowledge.
		responder("Confirma a transacao?", null, KeyCode.DIGIT2, KeyCode.ENTER);
		clicar("Transacao cancelada pelo operador", "OK");

		final PagamentoMsgEvent event = proximoPagamento();
		assertFalse(event.getSucesso());
		assertEquals("Transacao cancelada pelo operador", event.getMensagemErro());
	}

	@Test
	void cartaoInvalidoERecusado() throws Exception {
		pagar(3L, "10.00", null);
		// Only the last digit differs from a valid number, which breaks the Luhn check, so the
		// client refuses before asking for the expiry.
		responder("Forneca o numero do cartao", "4111111111111112", KeyCode.ENTER);
		clicar("Cartao invalido", "OK");

		final PagamentoMsgEvent event = proximoPagamento();
		assertFalse(event.getSucesso());
		assertEquals("Transação não realizada.", event.getMensagem());
		assertEquals("Cartao invalido", event.getMensagemErro());
	}

	@Test
	void configuracaoRecusadaMostraOErro() throws Exception {
		sessao().getConfiguracaoVO().getConfiguracaoTEF().setServidorIP(" ");
		try {
			pagar(3L, "10.00", null);
			// A blank address gives return code 1 from the client's configuration, shown in the
			// alert with the address in parentheses.
			final Stage alerta = (Stage) janela("Erro ao configurar o SiTef ( ): retorno 1").getWindow();
			assertEquals("Pagamento com cartão - SiTef", alerta.getTitle());
			clicar("Erro ao configurar o SiTef ( ): retorno 1", "OK");
		} finally {
			sessao().getConfiguracaoVO().getConfiguracaoTEF().setServidorIP("localhost");
		}
		assertFalse(proximoPagamento().getSucesso());
	}

	@Test
	void falhaDaTarefaAvisadaEMensagemSemComando() throws Exception {
		disparar(EVENTO_SITEF, new ParameterWindowEvent<>(new CartaoSitef()), PAGAMENTO);
		assertFalse(proximoPagamento().getSucesso());
		// A MensagemInterativa with no command set must not ask for text input.
		assertFalse(new MensagemInterativa().mostrarInputText());
	}

	@Test
	void configuracaoIncompletaEValidadaAntesDeFormatar() throws Exception {
		sessao().getConfiguracaoVO().getConfiguracaoTEF().setFilial(null);
		try {
			// CDI wraps a checked exception thrown by an observer in ObserverException, so the
			// validation error is read as its cause.
			final ObserverException erro = assertThrows(ObserverException.class, () -> pagar(2L, "1.00", "1"));
			assertEquals("pagamentoCartao.sitef.validacao.numeroFilial.vazio",
					assertInstanceOf(SitefValidacaoException.class, erro.getCause()).getMessage());
		} finally {
			sessao().getConfiguracaoVO().getConfiguracaoTEF().setFilial(1);
		}
	}

}
