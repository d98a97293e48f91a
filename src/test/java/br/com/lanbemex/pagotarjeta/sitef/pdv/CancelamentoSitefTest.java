/*
 * Checks card cancellation at the till, started either by the cancellation event or directly from
 * the cancellation dialog. Each prompt of the simulated client is answered by its exact text, and
 * the outcome is read from the next cancellation message event. The simulated server finds a sale
 * only by NSU, store, amount and date, so the first test makes a 150.00 debit sale and then
 * cancels that same amount.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.principal.event.ParameterWindowEvent;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CancelamentoSitefTest {

	@BeforeAll
	static void iniciar() {
		container();
	}

	@Test
	void vendaCanceladaPeloEvento() throws Exception {
		final String nsu = venderDebito("150.00").getNSU();
		final CartaoSitef cartao = new CartaoSitef();
		cartao.setValor(new BigDecimal("150.00"));
		cartao.setAutorizacao("1");
		disparar(EVENTO_SITEF, new ParameterWindowEvent<>(cartao), CANCELAMENTO);
		final Window espera = janela("Aguarde, transação em andamento...").getWindow();
		// A close request on the wait window during the transaction must be refused with a
		// warning, and the window must stay open.
		fx(() -> Platform.runLater(() -> espera.fireEvent(new WindowEvent(espera, WindowEvent.WINDOW_CLOSE_REQUEST))));
		clicar("Há uma transação em andamento. Aguarde o seu término.", "OK");
		assertTrue(espera.isShowing());
		responder("Forneca o codigo do supervisor", "4321", KeyCode.ENTER);
		responder("Forneca o numero do documento a ser cancelado", nsu, KeyCode.ENTER);

		final CancelamentoMsgEvent event = proximoCancelamento();
		assertTrue(event.getSucesso());
		assertTrue(event.getRecibo().contains("CANCELAMENTO"));
		// The server's cancellation receipt names the cancelled sale as NSU ORIGINAL and gives the
		// cancellation a new NSU of its own.
		assertTrue(event.getRecibo().contains("NSU ORIGINAL: " + nsu));
	}

	@Test
	void nsuDesconhecidoPeloDialogo() throws Exception {
		final DlgCancelamentoSitef dialogo = bean(DlgCancelamentoSitef.class);
		fx(() -> {
			try {
				dialogo.initialize("localhost", "1", "1", "1", "1", "operador", new BigDecimal("150.00"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		responder("Forneca o codigo do supervisor", "4321", KeyCode.ENTER);
		// No approved sale has this NSU with the same store, amount and date, so the server
		// refuses and shows a message to acknowledge.
		responder("Forneca o numero do documento a ser cancelado", "999999", KeyCode.ENTER);
		clicar("Transacao nao encontrada", "OK");

		final CancelamentoMsgEvent event = proximoCancelamento();
		assertFalse(event.getSucesso());
		assertEquals("Transacao nao encontrada", event.getMensagemErro());
		assertNull(event.getRecibo());
	}

	@Test
	void configuracaoRecusadaAvisada() throws Exception {
		// A blank address makes the client's configuration return 1; the session configuration is
		// shared, so finally restores localhost for the other tests.
		sessao().getConfiguracaoVO().getConfiguracaoTEF().setServidorIP(" ");
		try {
			final CartaoSitef cartao = new CartaoSitef();
			cartao.setValor(BigDecimal.TEN);
			disparar(EVENTO_SITEF, new ParameterWindowEvent<>(cartao), CANCELAMENTO);
			final CancelamentoMsgEvent event = proximoCancelamento();
			assertFalse(event.getSucesso());
			assertEquals("Erro ao configurar o sitef", event.getMensagemErro());
		} finally {
			sessao().getConfiguracaoVO().getConfiguracaoTEF().setServidorIP("localhost");
		}
	}

}
