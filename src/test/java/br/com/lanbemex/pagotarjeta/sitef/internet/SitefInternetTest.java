/*
 * Exercises the SiTef internet client against the in-JVM server with terminal 3: a card query
 * followed by an instalment charge, a refused security code, and an invalid or missing card
 * number.
 */
package br.com.lanbemex.pagotarjeta.sitef.internet;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SitefInternetTest {

	@BeforeAll
	static void iniciar() {
		// Set once for the class; the missing-card test expects this number in the error text, as
		// IN03.
		bean(EstoqueNumTerminal.class).defineTerminal(3);
	}

	@Test
	void cobrancaParceladaAprovada() throws Exception {
		final SitefInternet sitef = new SitefInternet("localhost", "1", "1", "4111111111111111", VALIDADE);
		// 4111111111111111 passes the Luhn check and starts with 4, so the simulated server
		// returns brand code 1, up to 12 instalments and field 33 set to 1, meaning a security
		// code is required.
		assertTrue(sitef.consultarCartao());
		assertEquals("Visa", sitef.getBandeiraCartao());
		assertEquals(12, sitef.getCantMaxParcelas());
		assertTrue(sitef.isNecessitaCodigoSeguranca());

		assertTrue(sitef.cobrar("123", new BigDecimal("89.90"), 3));
		assertTrue(sitef.getNumAutorizacao().matches("\\d{6}"));
		assertTrue(sitef.getNsu().matches("\\d{6}"));
		// The server builds the host NSU as six date digits followed by the six-digit NSU, hence
		// endsWith.
		assertTrue(sitef.getNsuHost().endsWith(sitef.getNsu()));
	}

	@Test
	void codigoDeSegurancaErradoRecusado() throws Exception {
		final SitefInternet sitef = new SitefInternet("localhost", "1", "1", "5555555555554444", VALIDADE);
		// 12 has two digits, but the server wants 3 or 4 for a card of a known brand, so it
		// refuses with this text and gives no authorization.
		assertFalse(sitef.cobrar("12", new BigDecimal("89.90"), 3));
		assertEquals("Codigo de seguranca invalido", sitef.getMensagemParaUsuario());
		assertNull(sitef.getNumAutorizacao());
	}

	@Test
	void cartaoInvalidoOuAusente() throws Exception {
		final SitefInternet invalido = new SitefInternet("localhost", "1", "1", "4111111111111112", VALIDADE);
		// Only the last digit differs from a valid number, which breaks the Luhn check, so the
		// server refuses with code 14.
		assertFalse(invalido.consultarCartao());
		assertEquals("Cartao invalido", invalido.getMensagemParaUsuario());

		final SitefInternetException erro = assertThrows(SitefInternetException.class,
				() -> new SitefInternet("localhost", "1", "1", null, VALIDADE).consultarCartao());
		assertTrue(erro.getLocalizedMessage().startsWith("IP:localhost;numLoja:1;numFilial:1;numTerminal:IN03"));
	}

}
