/*
 * Checks validation, formatting and lookup rules of the card payment code on edge inputs such as
 * blanks, padding, nulls and range limits. Beans come through AmbienteTeste, which starts CDI and
 * JavaFX on first use.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.bean;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.pagotarjeta.sitef.internet.EstoqueNumTerminal;
import br.com.lanbemex.pagotarjeta.sitef.internet.SitefInternetException;

import java.math.BigDecimal;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Validação e formatos do SiTef, bandeiras, códigos de pagamento, numeração dos terminais e texto
 * dos erros.
 */
class RegrasTest {

	/**
	 * Passes only when the message is the prefix plus chave, for example
	 * pagamentoCartao.sitef.validacao.ipServidor.vazio.
	 */
	private static void recusa(final String chave, final Executable validacao) {
		assertEquals("pagamentoCartao.sitef.validacao." + chave,
				assertThrows(SitefValidacaoException.class, validacao).getMessage());
	}

	@Test
	void validacaoDaConfiguracao() throws Exception {
		final SitefUtils utils = bean(SitefUtils.class);
		recusa("ipServidor.vazio", () -> utils.validar("", "1", "1", "1"));
		recusa("numeroEmpresa.vazio", () -> utils.validar("localhost", null, "1", "1"));
		recusa("numeroFilial.vazio", () -> utils.validar("localhost", "1", "", "1"));
		recusa("numeroPdv.vazio", () -> utils.validar("localhost", "1", "1", null));
		// Company and branch accept at most four digits after trimming: "12345" is refused even
		// when padded, while "9999" passes.
		recusa("numeroEmpresa.invalido", () -> utils.validar("localhost", "12345", "1", "1"));
		recusa("numeroFilial.invalido", () -> utils.validar("localhost", "1", " 12345 ", "1"));
		// The PDV number must be below 1000; 900 and 999 are reported as occupied, and " 899 "
		// passes after trimming.
		recusa("numeroPdv.invalido", () -> utils.validar("localhost", "1", "1", "1000"));
		recusa("numeroPdv.ocupado", () -> utils.validar("localhost", "1", "1", "900"));
		recusa("numeroPdv.ocupado", () -> utils.validar("localhost", "1", "1", "999"));
		recusa("naoConfigurado", () -> utils.validarConfiguracao(null));
		utils.validar("localhost", "9999", "9999", " 899 ");
	}

	@Test
	void formatos() {
		final SitefUtils utils = bean(SitefUtils.class);
		// Store numbers are padded to four digits each and joined (" 12 " and "3" give 00120003);
		// the terminal gets SE plus six digits; 12.5 becomes 1250 cents.
		assertEquals("00120003", utils.formatarNumLoja(" 12 ", "3"));
		assertEquals("SE000007", utils.formatarNumTerminal(" 7"));
		assertEquals("1250", utils.formatarValorCobradoInternet(new BigDecimal("12.5")));
	}

	@Test
	void bandeiras() {
		// getBandeiraDescription trims the code (" 00001 " finds visa) but getBandeira does not;
		// unknown or null codes give the naoIdentificada key.
		assertEquals("pagamentoCartao.bandeira.visa", BandeiraEnum.getBandeiraDescription(" 00001 "));
		assertEquals(Optional.of(BandeiraEnum.SOROCRED), BandeiraEnum.getBandeira("00015"));
		assertEquals(Optional.empty(), BandeiraEnum.getBandeira("1"));
		assertEquals(Optional.empty(), BandeiraEnum.getBandeira(" 00001"));
		assertEquals(Optional.empty(), BandeiraEnum.getBandeira(null));
		assertEquals("pagamentoCartao.bandeira.naoIdentificada", BandeiraEnum.getBandeiraDescription("00009"));
		assertEquals("pagamentoCartao.bandeira.naoIdentificada", BandeiraEnum.getBandeiraDescription(null));
	}

	@Test
	void codigosSitef() {
		assertTrue(CodigoFormaPagamentoEnum.isCodigoSitef("SB"));
		assertFalse(CodigoFormaPagamentoEnum.isCodigoSitef("CC"));
		assertFalse(CodigoFormaPagamentoEnum.isCodigoSitef((String) null));
		// The varargs form is true when any code matches, and a null among them does not block a
		// match; no codes gives false.
		assertTrue(CodigoFormaPagamentoEnum.isCodigoSitef(null, "I0", "S9"));
		assertFalse(CodigoFormaPagamentoEnum.isCodigoSitef(null, "I0", "TT"));
		assertFalse(CodigoFormaPagamentoEnum.isCodigoSitef(new String[0]));
		assertEquals("paramentoCartao.sitef.formaPagamento.credito", FormaPagamentoEnum.FORMA_PAGO_CREDITO.getDescription());
	}

	@Test
	void numeracaoDosTerminais() {
		final EstoqueNumTerminal estoque = new EstoqueNumTerminal();
		assertTrue(estoque.isTerminalInvalido());
		estoque.defineTerminal(3);
		assertFalse(estoque.isTerminalInvalido());
		// With terminal 3, numbers are 03 plus four digits: 0899 is followed by 1000, skipping
		// 0900–0999, and 9999 wraps to 0000.
		assertEquals("030001", estoque.numTerminalDisponivel());
		for (int i = 2; i < 899; i++) {
			estoque.numTerminalDisponivel();
		}
		assertEquals("030899", estoque.numTerminalDisponivel());
		assertEquals("031000", estoque.numTerminalDisponivel());
		for (int i = 1001; i < 9999; i++) {
			estoque.numTerminalDisponivel();
		}
		assertEquals("039999", estoque.numTerminalDisponivel());
		assertEquals("030000", estoque.numTerminalDisponivel());
	}

	@Test
	void textoDoErroDaInternet() {
		// getLocalizedMessage puts host, store, branch and terminal before the text, with "-" for
		// a null branch; getMessage keeps only the text.
		final SitefInternetException erro = new SitefInternetException("host", "1", null, "IN030001", "falhou");
		assertEquals("IP:host;numLoja:1;numFilial:-;numTerminal:IN030001 **  falhou", erro.getLocalizedMessage());
		assertEquals("falhou", erro.getMessage());
		assertNull(new SitefInternetException(null, null, null, null, null).getLocalizedMessage());
	}

}
