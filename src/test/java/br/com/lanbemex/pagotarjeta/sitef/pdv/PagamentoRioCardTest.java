/*
 * Checks RioCard payment through the SiTef dialogue: an approved payment answered prompt by
 * prompt, and a request with no amount, which must end in a failed payment message.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.pagotarjeta.manual.CartaoRioCard;
import br.com.lanbemex.principal.event.ParameterWindowEvent;

import java.math.BigDecimal;

import javafx.scene.input.KeyCode;

import javax.enterprise.util.TypeLiteral;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PagamentoRioCardTest {

	@BeforeAll
	static void iniciar() {
		container();
	}

	/**
	 * The anonymous TypeLiteral keeps the generic argument, so the event is fired with the type
	 * ParameterWindowEvent<CartaoRioCard>.
	 */
	private static final TypeLiteral<ParameterWindowEvent<CartaoRioCard>> EVENTO_RIOCARD = new TypeLiteral<ParameterWindowEvent<CartaoRioCard>>() {
	};

	@Test
	void pagamentoAprovado() throws Exception {
		final CartaoRioCard pedido = new CartaoRioCard();
		pedido.setValor(new BigDecimal("4.30"));
		disparar(EVENTO_RIOCARD, new ParameterWindowEvent<>(pedido), PAGAMENTO);
		responder("Forneca o numero do cartao", "4111111111111111", KeyCode.ENTER);
		responder("Forneca a data de vencimento do cartao (MMAA)", VALIDADE, KeyCode.ENTER);
		responder("Confirma a transacao?", null, KeyCode.DIGIT1, KeyCode.ENTER);

		final PagamentoMsgEvent event = proximoPagamento();
		final CartaoRioCard cartao = (CartaoRioCard) event.getCartao();
		assertTrue(event.getSucesso());
		assertEquals(event.getRecibo(), cartao.getComprovanteCliente());
		// The simulated server formats 430 cents as 4,30 in the receipt line.
		assertTrue(cartao.getComprovanteCliente().contains("VALOR: R$ 4,30"));
		assertTrue(cartao.getComprovanteCliente().contains("NSU: " + cartao.getNSU() + "  AUT: " + cartao.getAutorizacao()));
		// Eight characters, the terminal length that the simulated client's configuration demands.
		assertEquals("SE000001", cartao.getNumTerminal());
		assertEquals("VISA", cartao.getTipoCartao());
	}

	@Test
	void falhaDaTarefaAvisada() throws Exception {
		// No amount is set, so the payment cannot go through and the generic failure message is
		// expected.
		disparar(EVENTO_RIOCARD, new ParameterWindowEvent<>(new CartaoRioCard()), PAGAMENTO);
		final PagamentoMsgEvent event = proximoPagamento();
		assertFalse(event.getSucesso());
		assertEquals("Transação não realizada.", event.getMensagem());
	}

}
