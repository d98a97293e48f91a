/*
 * Stand-in for Software Express's SiTef internet library (class LibSiTef) and the SiTef server
 * behind it, simulated inside the JVM: card query, sale and finishing of the sale. Written for this
 * module from the way the module calls it.
 */
package br.com.softwareexpress.sitef;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import softwareexpress.sitef.CartaoSimulado;

/**
 * One SiTef internet session: the caller writes numbered fields, executes an action (1 query, 2
 * sale, 4 finish) and reads the fields of the answer.
 */
public class LibSiTef {

	private static final int ACAO_DESCONHECIDA = -1;
	private static final int TRANSACAO_NAO_PENDENTE = -2;
	private static final int FINALIZACAO_INVALIDA = -3;
	private static final String SUCESSO = "000";

	/** The server: its NSU counter and the sales that wait to be confirmed or undone. */
	private static final AtomicInteger NSU = new AtomicInteger();
	private static final Set<String> PENDENTES = ConcurrentHashMap.newKeySet();

	private final String endereco;
	private final String terminal;
	private final String loja;
	private final Map<Integer, String> campos = new HashMap<>();
	private Iterator<String> linhasCupom = Collections.emptyIterator();

	public LibSiTef(final String endereco, final String terminal, final String loja) {
		this.endereco = endereco;
		this.terminal = terminal;
		this.loja = loja;
	}

	public static String obtemVersao() {
		return "LibSiTef (simulada) 1.0";
	}

	public int iniciaTransacao() {
		campos.clear();
		linhasCupom = Collections.emptyIterator();
		return 0;
	}

	public int gravaCampo(final int indice, final String valor) {
		if (valor == null || indice < 1) {
			return -1;
		}
		campos.put(indice, valor);
		return 0;
	}

	/**
	 * @return the field, or null when unset; field 76 gives the next voucher line on each call.
	 */
	public String leCampo(final int indice) {
		if (indice == 76) {
			return linhasCupom.hasNext() ? linhasCupom.next() : null;
		}
		return campos.get(indice);
	}

	public int executa(final int acao) {
		switch (acao) {
		case 1:
			if (cartaoAceito()) {
				final int bandeira = CartaoSimulado.bandeira(campos.get(4));
				campos.put(10, SUCESSO);
				campos.put(23, String.format("%05d", bandeira));
				campos.put(28, "1");
				campos.put(29, "12");
				campos.put(36, "1");
				campos.put(37, "1");
				campos.put(38, "0");
				campos.put(33, bandeira != 0 ? "1" : "0");
			}
			return 0;
		case 2:
			vender();
			return 0;
		case 4:
			return finalizar();
		default:
			return ACAO_DESCONHECIDA;
		}
	}

	public String obtemDescricaoErro(final int codigo) {
		switch (codigo) {
		case ACAO_DESCONHECIDA:
			return "Acao desconhecida";
		case TRANSACAO_NAO_PENDENTE:
			return "Transacao nao pendente";
		case FINALIZACAO_INVALIDA:
			return "Dados de finalizacao invalidos";
		default:
			return "Erro " + codigo;
		}
	}

	private boolean cartaoAceito() {
		if (!CartaoSimulado.numeroValido(campos.get(4))) {
			return recusar("14", "Cartao invalido");
		} else if (!CartaoSimulado.validadeValida(campos.get(5))) {
			return recusar("54", "Cartao vencido");
		}
		return true;
	}

	private void vender() {
		if (!cartaoAceito()) {
			return;
		}
		final String valor = campos.getOrDefault(7, "");
		final String parcelas = campos.getOrDefault(2, "1");
		if (!valor.matches("\\d{1,12}") || Long.parseLong(valor) == 0) {
			recusar("13", "Valor invalido");
		} else if (!parcelas.matches("\\d{1,2}") || Integer.parseInt(parcelas) < 1 || Integer.parseInt(parcelas) > 12
				|| (Integer.parseInt(parcelas) > 1 && !"4".equals(campos.get(3)))) {
			recusar("12", "Parcelamento invalido");
		} else if (CartaoSimulado.bandeira(campos.get(4)) != 0
				&& !campos.getOrDefault(6, "").matches("\\d{3,4}")) {
			recusar("63", "Codigo de seguranca invalido");
		} else {
			final String nsu = String.format("%06d", NSU.incrementAndGet() % 1000000);
			final String data = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
			final String autorizacao = String.format("%06d",
					Math.floorMod(Objects.hash(loja, terminal, nsu, valor), 1000000));
			final String confirmacao = terminal + ";" + nsu;
			PENDENTES.add(confirmacao);
			campos.put(10, SUCESSO);
			campos.put(17, autorizacao);
			campos.put(13, data);
			campos.put(15, data.substring(2) + nsu);
			campos.put(22, nsu);
			campos.put(9, confirmacao);
			linhasCupom = Arrays.asList("SITEF INTERNET - " + endereco, "LOJA: " + loja + "  TERMINAL: " + terminal,
					"CARTAO: " + CartaoSimulado.mascarar(campos.get(4)),
					"VALOR: R$ " + CartaoSimulado.formatarValor(Long.parseLong(valor)) + "  PARCELAS: " + parcelas,
					"NSU: " + nsu + "  AUT: " + autorizacao).iterator();
		}
	}

	/**
	 * Field 9 must name a pending sale and field 83 be 0; field 85 is 0 to confirm it, 1 to undo
	 * it.
	 */
	private int finalizar() {
		final String confirmacao = campos.get(9);
		if (confirmacao == null || !PENDENTES.contains(confirmacao)) {
			return TRANSACAO_NAO_PENDENTE;
		} else if (!"0".equals(campos.get(83))
				|| !("0".equals(campos.get(85)) || "1".equals(campos.get(85)))) {
			return FINALIZACAO_INVALIDA;
		}
		PENDENTES.remove(confirmacao);
		return 0;
	}

	private boolean recusar(final String codigo, final String texto) {
		campos.put(10, codigo);
		campos.put(11, texto);
		return false;
	}

}
