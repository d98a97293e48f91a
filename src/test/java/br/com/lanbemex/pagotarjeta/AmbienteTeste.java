/*
 * Lazily starts the JavaFX toolkit and a Weld container once, then fills the session with
 * ExemploPagamento's data. Tests use its helpers to fire payment events, find open windows by
 * title or text, answer prompts, and take result events. Its observer methods queue each
 * PagamentoMsgEvent and CancelamentoMsgEvent, so tests read them in order with a 20-second limit.
 */
package br.com.lanbemex.pagotarjeta;

import br.com.lanbemex.model.cdi.qualifiers.RJDadosSessao;
import br.com.lanbemex.model.sessao.DadosSessao;
import br.com.lanbemex.pagotarjeta.exemplo.ExemploPagamento;
import br.com.lanbemex.pagotarjeta.manual.CartaoSitef;
import br.com.lanbemex.pagotarjeta.sitef.pdv.CancelamentoMsgEvent;
import br.com.lanbemex.pagotarjeta.sitef.pdv.PagamentoMsgEvent;
import br.com.lanbemex.principal.event.ParameterWindowEvent;
import br.com.lanbemex.view.concurrency.RJExecuterService;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.enterprise.event.Observes;
import javax.enterprise.util.AnnotationLiteral;
import javax.enterprise.util.TypeLiteral;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Sobe o JavaFX e o contêiner CDI uma vez para todos os testes, faz o papel do sistema (sessão,
 * eventos) e responde as janelas abertas pelo módulo.
 */
public class AmbienteTeste {

	/**
	 * Qualifier literals for firing events as the payment flow or the cancellation flow.
	 */
	public static final Annotation PAGAMENTO = new AnnotationLiteral<FormaPagamentoCartao>() {
	};
	public static final Annotation CANCELAMENTO = new AnnotationLiteral<CancelamentoCartao>() {
	};
	/**
	 * The TypeLiteral keeps the generic argument, so the event is typed as
	 * ParameterWindowEvent<CartaoSitef> and not as the raw class.
	 */
	public static final TypeLiteral<ParameterWindowEvent<CartaoSitef>> EVENTO_SITEF = new TypeLiteral<ParameterWindowEvent<CartaoSitef>>() {
	};
	public static final String VALIDADE = "1299";

	/**
	 * Static, because the container creates its own AmbienteTeste instance for the observers while
	 * tests read the queues through the static helpers.
	 */
	private static final BlockingQueue<PagamentoMsgEvent> PAGAMENTOS = new LinkedBlockingQueue<>();
	private static final BlockingQueue<CancelamentoMsgEvent> CANCELAMENTOS = new LinkedBlockingQueue<>();
	private static WeldContainer container;

	/**
	 * Synchronized so that two callers cannot both run Platform.startup, which may be called only
	 * once.
	 */
	public static synchronized WeldContainer container() {
		if (container == null) {
			// Without this, the toolkit would stop when the last window closes, and later tests
			// could not open windows.
			Platform.setImplicitExit(false);
			Platform.startup(() -> {
			});
			container = new Weld().addBeanClass(AmbienteTeste.class).initialize();
			// Fills the session right after the container starts: localhost, with company, branch
			// and PDV 1 and no pinpad.
			ExemploPagamento.preencherSessao(sessao());
		}
		return container;
	}

	public static <T> T bean(final Class<T> tipo) {
		return container().select(tipo).get();
	}

	public static DadosSessao sessao() {
		return container().select(DadosSessao.class, new AnnotationLiteral<RJDadosSessao>() {
		}).get();
	}

	public static <T> void disparar(final TypeLiteral<T> tipo, final T evento, final Annotation qualificador)
			throws Exception {
		// Fires on the JavaFX thread, the same thread ExemploPagamento fires from.
		fx(() -> container().event().select(tipo, qualificador).fire(evento));
	}

	public static void fx(final Runnable runnable) throws Exception {
		RJExecuterService.executeThreadAndWait(runnable);
	}

	public static PagamentoMsgEvent proximoPagamento() throws InterruptedException {
		// poll returns null after 20 seconds without an event, and espera turns that null into an
		// AssertionError naming what was awaited.
		return espera(PAGAMENTOS.poll(20, TimeUnit.SECONDS), "PagamentoMsgEvent");
	}

	public static CancelamentoMsgEvent proximoCancelamento() throws InterruptedException {
		return espera(CANCELAMENTOS.poll(20, TimeUnit.SECONDS), "CancelamentoMsgEvent");
	}

	private static <T> T espera(final T valor, final String oQue) {
		if (valor == null) {
			throw new AssertionError(oQue + " não chegou");
		}
		return valor;
	}

	/**
	 * Espera uma janela aberta com esse título ou com um texto que contenha o informado.
	 */
	public static Scene janela(final String texto) throws Exception {
		final AtomicReference<Scene> achada = new AtomicReference<>();
		// Up to 300 tries, 50 ms apart (about 15 seconds), before espera fails; the window list is
		// read on the JavaFX thread.
		for (int i = 0; i < 300 && achada.get() == null; i++) {
			Thread.sleep(50);
			// A window matches when it is showing and either its title equals the text or the text
			// of any Labeled node contains it.
			fx(() -> Window.getWindows().stream()
					.filter(w -> w.isShowing() && (texto.equals(((Stage) w).getTitle()) || w.getScene().getRoot()
							.lookupAll("*").stream().anyMatch(n -> n instanceof Labeled
									&& ((Labeled) n).getText() != null && ((Labeled) n).getText().contains(texto))))
					.findFirst().ifPresent(w -> achada.set(w.getScene())));
		}
		return espera(achada.get(), "janela '" + texto + "'");
	}

	/**
	 * Responde o diálogo do SiTef que mostra a pergunta: digita o texto (se houver) e tecla na
	 * entrada.
	 */
	public static void responder(final String pergunta, final String texto, final KeyCode... teclas)
			throws Exception {
		final Scene cena = janela(pergunta);
		fx(() -> {
			// The answer control is the first child of the pane with id vBoxValue; when texto is
			// null, only the keys are sent.
			final Node entrada = ((Pane) cena.lookup("#vBoxValue")).getChildren().get(0);
			if (texto != null) {
				((TextInputControl) entrada).setText(texto);
			}
			for (final KeyCode tecla : teclas) {
				// Each key goes to that control as a KEY_PRESSED event; the confirmation prompt,
				// for example, gets DIGIT1 and then ENTER.
				entrada.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", tecla, false, false, false, false));
			}
		});
		// Waits for this dialog to close, so the next responder finds the next prompt and not this
		// one again.
		esperaFechar(cena);
	}

	/**
	 * Aperta o botão da janela que mostra o texto.
	 */
	public static void clicar(final String texto, final String botao) throws Exception {
		final Scene cena = janela(texto);
		fx(() -> cena.getRoot().lookupAll(".button").stream().map(Button.class::cast)
				.filter(b -> botao.equals(b.getText())).findFirst().get().fire());
	}

	public static void esperaFechar(final Scene cena) throws Exception {
		// Up to 200 checks, 50 ms apart (about 10 seconds); it returns without an error even if
		// the window is still showing.
		for (int i = 0; i < 200 && cena.getWindow() != null && cena.getWindow().isShowing(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Dispara um pagamento SiTef pelo evento, como o sistema faz.
	 */
	public static void pagar(final long codFormaPago, final String valor, final String parcelas) throws Exception {
		final CartaoSitef cartao = new CartaoSitef();
		cartao.setValor(new BigDecimal(valor));
		cartao.setAutorizacao("1");
		cartao.setCodFormaPago(codFormaPago);
		cartao.setQuantParcelas(parcelas);
		disparar(EVENTO_SITEF, new ParameterWindowEvent<>(cartao), PAGAMENTO);
	}

	/**
	 * Faz uma venda a débito aprovada e devolve o cartão do evento.
	 */
	public static CartaoSitef venderDebito(final String valor) throws Exception {
		// Code 3 is the one ExemploPagamento uses for "debito". The three prompts are then
		// answered in the order they appear.
		pagar(3L, valor, null);
		responder("Forneca o numero do cartao", "5555555555554444", KeyCode.ENTER);
		responder("Forneca a data de vencimento do cartao (MMAA)", VALIDADE, KeyCode.ENTER);
		responder("Confirma a transacao?", null, KeyCode.DIGIT1, KeyCode.ENTER);
		return (CartaoSitef) proximoPagamento().getCartao();
	}

	/**
	 * Only queues the event, so each test decides when to take it.
	 */
	void pagamento(@Observes @FormaPagamentoCartao final PagamentoMsgEvent event) {
		PAGAMENTOS.add(event);
	}

	void cancelamento(@Observes @CancelamentoCartao final CancelamentoMsgEvent event) {
		CANCELAMENTOS.add(event);
	}

}
