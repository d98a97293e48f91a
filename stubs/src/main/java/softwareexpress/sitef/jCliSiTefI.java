/*
 * Stand-in for Software Express's CliSiTef till client (class jCliSiTefI) and the SiTef server
 * behind it, simulated inside the JVM. It runs the interactive sale and cancellation dialogues,
 * numbers the transactions and keeps the approved sales; the pinpad is read from the system
 * property clisitef.pinpad. Written for this module from the way the module calls it.
 */
package softwareexpress.sitef;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Interactive SiTef client: IniciaFuncaoSiTefInterativo starts a dialogue and each
 * ContinuaFuncaoSiTefInterativo gives its next command (10000), until it ends with 0 (approved) or
 * a nonzero code (refused). The answer to a command 20, 21 or 30 is the next SetBuffer.
 */
public class jCliSiTefI {

	private static final int CONTINUA = 10000;
	private static final int RECUSADA = -100;
	private static final int CANCELADA_PELO_OPERADOR = -2;
	private static final int CHAVE_MENU = -21;
	private static final int CHAVE_CONFIRMACAO = -20;
	private static final DateTimeFormatter DATA_FISCAL = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DATA_CANCELAMENTO = DateTimeFormatter.ofPattern("ddMMuuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	/** The server: its NSU counter and its approved sales, shared by every client. */
	private static final AtomicInteger NSU = new AtomicInteger();
	private static final List<Venda> VENDAS = new ArrayList<>();

	private String endereco;
	private String loja;
	private String terminal;
	private boolean configurado;
	private short confirma;
	private int continuaNavegacao;

	private int modalidade;
	private long centavos;
	private String dataFiscal;
	private String horaFiscal;
	private String cartao;
	private int parcelas;
	private long centavosCancelar;
	private LocalDate dataCancelar;

	private final Deque<Passo> passos = new ArrayDeque<>();
	private boolean emAndamento;
	private boolean pendente;
	private int aguardando;
	private int resultado;
	private int comando;
	private int tipoCampo = -1;
	private String buffer = "";
	private short minimo;
	private short maximo;

	public void SetEnderecoSiTef(final String endereco) {
		this.endereco = endereco;
	}

	public void SetCodigoLoja(final String loja) {
		this.loja = loja;
	}

	public void SetNumeroTerminal(final String terminal) {
		this.terminal = terminal;
	}

	public void SetConfiguraResultado(final int resultado) {
		this.resultado = resultado;
	}

	/**
	 * @return 0, or 1 for an empty address, 2 for a store that is not 8 digits, 3 for a terminal
	 *         that is not 8 characters.
	 */
	public int ConfiguraIntSiTefInterativo() {
		if (endereco == null || endereco.trim().isEmpty()) {
			return 1;
		} else if (loja == null || !loja.matches("\\d{8}")) {
			return 2;
		} else if (terminal == null || terminal.length() != 8) {
			return 3;
		}
		configurado = true;
		return 0;
	}

	public int IniciaFuncaoSiTefInterativo(final int modalidade, final String valor, final String cupom,
			final String data, final String hora, final String operador, final String restricoes) {
		if (!configurado) {
			return RECUSADA;
		}
		passos.clear();
		aguardando = 0;
		pendente = false;
		emAndamento = true;
		this.modalidade = modalidade;
		this.centavos = CartaoSimulado.centavos(valor);
		this.dataFiscal = data;
		this.horaFiscal = hora;
		this.parcelas = 1;
		if (modalidade == 2 || modalidade == 3) {
			mensagem(4, modalidade == 2 ? "Venda a Debito" : "Venda a Credito");
			perguntar(512, "Forneca o numero do cartao", 13, 19);
		} else if (modalidade == 200) {
			mensagem(4, "Cancelamento");
			perguntar(500, "Forneca o codigo do supervisor", 1, 20);
		} else {
			recusar("Modalidade nao suportada", RECUSADA);
		}
		return CONTINUA;
	}

	public void SetBuffer(final String buffer) {
		this.buffer = buffer;
	}

	public void SetContinuaNavegacao(final int continuaNavegacao) {
		this.continuaNavegacao = continuaNavegacao;
	}

	public int ContinuaFuncaoSiTefInterativo() {
		if (!emAndamento) {
			return resultado;
		}
		if (continuaNavegacao != 0) {
			recusar("Operacao interrompida", CANCELADA_PELO_OPERADOR);
		} else if (aguardando != 0) {
			final int chave = aguardando;
			aguardando = 0;
			responder(chave, buffer == null ? "" : buffer.trim());
		}
		final Passo passo = passos.poll();
		if (passo == null) {
			emAndamento = false;
			comando = 0;
			tipoCampo = -1;
			buffer = "";
			return resultado;
		}
		comando = passo.comando;
		tipoCampo = passo.campo;
		buffer = passo.texto;
		minimo = passo.minimo;
		maximo = passo.maximo;
		if (comando == 20 || comando == 21 || comando == 30) {
			aguardando = passo.chave;
		}
		return CONTINUA;
	}

	public int GetProximoComando() {
		return comando;
	}

	public int GetTipoCampo() {
		return tipoCampo;
	}

	public String GetBuffer() {
		return buffer == null ? "" : buffer;
	}

	public short GetTamanhoMinimo() {
		return minimo;
	}

	public short GetTamanhoMaximo() {
		return maximo;
	}

	/**
	 * @return 1 while an approved transaction waits to be finished, else 0.
	 */
	public int ObtemQuantidadeTransacoesPendentes() {
		return pendente ? 1 : 0;
	}

	public void SetConfirma(final short confirma) {
		this.confirma = confirma;
	}

	public int FinalizaTransacaoSiTefInterativo() {
		return FinalizaTransacaoSiTefInterativo(confirma, null, null, null);
	}

	/**
	 * Ends the transaction. With confirm 0 a dialogue still in progress is dropped as cancelled;
	 * an approved sale stays approved either way.
	 */
	public int FinalizaTransacaoSiTefInterativo(final short confirma, final String cupom, final String data,
			final String hora) {
		// With confirm 0 this stub only drops a dialogue that is still running and leaves an
		// approved sale recorded, unlike CliSiTef, where 0 undoes the pending transaction.
		if (confirma == 0 && emAndamento) {
			resultado = CANCELADA_PELO_OPERADOR;
		}
		passos.clear();
		aguardando = 0;
		emAndamento = false;
		pendente = false;
		return 0;
	}

	/**
	 * @return 1 when the system property clisitef.pinpad names the pinpad's port, else 0.
	 */
	public int VerificaPresencaPinPad() {
		// This stub reads a system property, unlike CliSiTef, which checks for a pinpad attached
		// to the terminal.
		final String porta = System.getProperty("clisitef.pinpad");
		return porta == null || porta.trim().isEmpty() ? 0 : 1;
	}

	private void responder(final int chave, final String resposta) {
		switch (chave) {
		case 512:
			if (!CartaoSimulado.numeroValido(resposta)) {
				recusar("Cartao invalido", RECUSADA);
			} else {
				cartao = resposta;
				perguntar(513, "Forneca a data de vencimento do cartao (MMAA)", 4, 4);
			}
			break;
		case 513:
			if (!CartaoSimulado.validadeValida(resposta)) {
				recusar("Data de vencimento invalida", RECUSADA);
			} else if (modalidade == 3) {
				perguntar(514, "Forneca o codigo de seguranca", 3, 4);
			} else {
				confirmar();
			}
			break;
		case 514:
			if (!resposta.matches("\\d{3,4}")) {
				recusar("Codigo de seguranca invalido", RECUSADA);
			} else {
				perguntar(504, "Forneca a taxa de servico", 0, 12);
			}
			break;
		case 504:
			if (!resposta.matches("[\\d.,]*")) {
				recusar("Taxa de servico invalida", RECUSADA);
			} else {
				mensagem(4, "Forma de pagamento");
				passos.add(new Passo(21, -1, CHAVE_MENU, "1:A vista;2:Parcelado pelo estabelecimento", 1, 1));
			}
			break;
		case CHAVE_MENU:
			if ("1".equals(resposta)) {
				confirmar();
			} else if ("2".equals(resposta)) {
				perguntar(505, "Forneca o numero de parcelas", 1, 2);
			} else {
				recusar("Opcao invalida", RECUSADA);
			}
			break;
		case 505:
			if (resposta.matches("\\d{1,2}") && Integer.parseInt(resposta) >= 2 && Integer.parseInt(resposta) <= 12) {
				parcelas = Integer.parseInt(resposta);
				confirmar();
			} else {
				mensagem(22, "Numero de Parcelas Invalido");
				perguntar(505, "Forneca o numero de parcelas", 1, 2);
			}
			break;
		case CHAVE_CONFIRMACAO:
			if ("0".equals(resposta)) {
				aprovarVenda();
			} else {
				recusar("Transacao cancelada pelo operador", CANCELADA_PELO_OPERADOR);
			}
			break;
		case 500:
			if (resposta.isEmpty()) {
				recusar("Codigo do supervisor invalido", RECUSADA);
			} else {
				perguntar(146, "Forneca o valor da transacao a ser cancelada", 1, 12);
			}
			break;
		case 146:
			centavosCancelar = CartaoSimulado.centavos(resposta);
			perguntar(515, "Forneca a data da transacao a ser cancelada (DDMMAAAA)", 8, 8);
			break;
		case 515:
			try {
				dataCancelar = LocalDate.parse(resposta, DATA_CANCELAMENTO);
				perguntar(516, "Forneca o numero do documento a ser cancelado", 1, 6);
			} catch (DateTimeParseException e) {
				recusar("Data invalida", RECUSADA);
			}
			break;
		case 516:
			cancelarVenda(resposta);
			break;
		}
	}

	private void confirmar() {
		passos.add(new Passo(20, -1, CHAVE_CONFIRMACAO, "Confirma a transacao?", 1, 1));
	}

	private void aprovarVenda() {
		final Venda venda = new Venda(loja, proximoNsu(), centavos, LocalDate.parse(dataFiscal, DATA_FISCAL));
		synchronized (VENDAS) {
			VENDAS.add(venda);
		}
		final String nsuHost = dataFiscal.substring(2) + venda.nsu;
		final String autorizacao = autorizacao(venda.nsu);
		final String bandeira = CartaoSimulado.nomeBandeira(CartaoSimulado.bandeira(cartao));
		final String titulo = modalidade == 2 ? "VENDA DEBITO" : "VENDA CREDITO";
		final String detalhe = bandeira + " " + CartaoSimulado.mascarar(cartao) + "\nVALOR: R$ "
				+ CartaoSimulado.formatarValor(centavos) + (modalidade == 3 ? "\nPARCELAS: " + parcelas : "")
				+ "\nNSU: " + venda.nsu + "  AUT: " + autorizacao;
		mensagem(3, "Processando a transacao...");
		campo(156, bandeira);
		campo(136, CartaoSimulado.mascarar(cartao));
		campo(133, venda.nsu);
		campo(134, nsuHost);
		campo(135, autorizacao);
		if (modalidade == 3) {
			campo(170, parcelas > 1 ? "1" : "0");
		}
		campo(121, comprovante("VIA CLIENTE", titulo, detalhe));
		campo(122, comprovante("VIA ESTABELECIMENTO", titulo, detalhe));
		aprovar();
	}

	private void cancelarVenda(final String documento) {
		Venda venda = null;
		if (documento.matches("\\d{1,6}")) {
			final String nsu = String.format("%06d", Integer.parseInt(documento));
			synchronized (VENDAS) {
				venda = VENDAS.stream().filter(v -> !v.cancelada && v.nsu.equals(nsu) && v.loja.equals(loja)
						&& v.centavos == centavosCancelar && v.data.equals(dataCancelar)).findFirst().orElse(null);
				if (venda != null) {
					venda.cancelada = true;
				}
			}
		}
		if (venda == null) {
			recusar("Transacao nao encontrada", RECUSADA);
			return;
		}
		final String nsu = proximoNsu();
		final String autorizacao = autorizacao(nsu);
		final String detalhe = "VALOR CANCELADO: R$ " + CartaoSimulado.formatarValor(venda.centavos)
				+ "\nNSU ORIGINAL: " + venda.nsu + "\nNSU: " + nsu + "  AUT: " + autorizacao;
		mensagem(3, "Processando o cancelamento...");
		campo(133, nsu);
		campo(134, dataFiscal.substring(2) + nsu);
		campo(135, autorizacao);
		campo(121, comprovante("VIA CLIENTE", "CANCELAMENTO", detalhe));
		campo(122, comprovante("VIA ESTABELECIMENTO", "CANCELAMENTO", detalhe));
		aprovar();
	}

	private void aprovar() {
		resultado = 0;
		pendente = true;
	}

	private String comprovante(final String via, final String titulo, final String detalhe) {
		return "SITEF - " + via + "\n" + titulo + "\nLOJA: " + loja + "  TERMINAL: " + terminal + "\nDATA: "
				+ dataFiscal.substring(6) + "/" + dataFiscal.substring(4, 6) + "/" + dataFiscal.substring(0, 4)
				+ "  HORA: " + horaFiscal.substring(0, 2) + ":" + horaFiscal.substring(2, 4) + ":"
				+ horaFiscal.substring(4) + "\n" + detalhe + "\n";
	}

	private String autorizacao(final String nsu) {
		return String.format("%06d", Math.floorMod(Objects.hash(loja, terminal, nsu, centavos), 1000000));
	}

	private static String proximoNsu() {
		return String.format("%06d", NSU.incrementAndGet() % 1000000);
	}

	private void perguntar(final int campo, final String texto, final int minimo, final int maximo) {
		passos.add(new Passo(30, campo, campo, texto, minimo, maximo));
	}

	private void mensagem(final int comando, final String texto) {
		passos.add(new Passo(comando, -1, 0, texto, 0, 0));
	}

	private void campo(final int campo, final String valor) {
		passos.add(new Passo(0, campo, 0, valor, 0, 0));
	}

	/**
	 * Ends the dialogue with a message to acknowledge and a nonzero code.
	 */
	private void recusar(final String texto, final int codigo) {
		passos.clear();
		mensagem(22, texto);
		resultado = codigo;
	}

	private static final class Passo {
		private final int comando;
		private final int campo;
		private final int chave;
		private final String texto;
		private final short minimo;
		private final short maximo;

		private Passo(final int comando, final int campo, final int chave, final String texto, final int minimo,
				final int maximo) {
			this.comando = comando;
			this.campo = campo;
			this.chave = chave;
			this.texto = texto;
			this.minimo = (short) minimo;
			this.maximo = (short) maximo;
		}
	}

	private static final class Venda {
		private final String loja;
		private final String nsu;
		private final long centavos;
		private final LocalDate data;
		private boolean cancelada;

		private Venda(final String loja, final String nsu, final long centavos, final LocalDate data) {
			this.loja = loja;
			this.nsu = nsu;
			this.centavos = centavos;
			this.data = data;
		}
	}

}
