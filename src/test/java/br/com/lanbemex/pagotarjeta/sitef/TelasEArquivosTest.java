/*
 * Checks four screens and side effects of the card module inside the shared test container. These
 * are the SiTef files written under appHome when a login event fires, the pinpad presence
 * messages, the read-only receipt view and the error dialog owned by the caller's window. Each
 * test runs UI work through fx and dismisses dialogs with clicar, found by their exact text, so
 * changing a message breaks the matching test.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import static br.com.lanbemex.pagotarjeta.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanbemex.pagotarjeta.sitef.pdv.DialogCartao;
import br.com.lanbemex.view.LoginEfetuado;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.enterprise.util.AnnotationLiteral;
import javax.enterprise.util.TypeLiteral;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arquivos do SiTef no login, presença do pinpad, comprovante e diálogo de erro.
 */
class TelasEArquivosTest {

	@BeforeAll
	static void iniciar() {
		container();
	}

	/**
	 * Fires the Boolean TRUE event with the LoginEfetuado qualifier, which is what makes the
	 * module generate the SiTef files in the test below.
	 */
	private static void login() throws Exception {
		disparar(new TypeLiteral<Boolean>() {
		}, Boolean.TRUE, new AnnotationLiteral<LoginEfetuado>() {
		});
	}

	@Test
	void loginCopiaOsArquivosDoSitef(@TempDir final Path appHome) throws Exception {
		// appHome is a JVM-wide system property, so finally clears it; otherwise later tests in
		// the same JVM would still see this temporary folder.
		System.setProperty("appHome", appHome.toString());
		try {
			login();
			final Path configuracoes = appHome.resolve("configuracoes");
			assertEquals(7, configuracoes.resolve("w2i").toFile().list().length);
			assertEquals(10, configuracoes.resolve("Dll").toFile().list().length);
			// For example, with appHome C:\t the expected text is copy /Y
			// "C:\t\configuracoes\Dll"\*.dll "<java.home>\bin", built with backslashes whatever
			// the platform separator.
			assertEquals("copy /Y \"" + appHome + "\\configuracoes\\Dll\"\\*.dll \"" + System.getProperty("java.home")
					+ "\\bin\"", Files.readString(configuracoes.resolve("Dll/dll.bat.txt")).trim());

			// The second login must keep an edited file: the test requires files that are already
			// present not to be overwritten.
			final Path w2iBat = configuracoes.resolve("w2i/w2i.bat.txt");
			Files.writeString(w2iBat, "editado");
			login();
			assertEquals("editado", Files.readString(w2iBat));
		} finally {
			System.clearProperty("appHome");
		}
		// With appHome unset the files cannot be generated, and the test expects an error dialog
		// that has to be acknowledged.
		login();
		clicar("Erro ao gerar arquivos!", "OK");
	}

	@Test
	void presencaDoPinpad() throws Exception {
		final SitefUtils sitefUtils = bean(SitefUtils.class);
		System.setProperty("clisitef.pinpad", "COM3");
		try {
			// The simulated client answers the presence check from clisitef.pinpad, so COM3 gives
			// the connected message and the cleared property the not-configured one.
			fx(() -> sitefUtils.verificaPresencaPinPad("COM3"));
			clicar("Pinpad conectado na porta COM3.", "OK");
		} finally {
			System.clearProperty("clisitef.pinpad");
		}
		fx(() -> sitefUtils.verificaPresencaPinPad("COM3"));
		clicar("Pinpad não configurado na porta COM3.", "OK");
	}

	@Test
	void comprovanteSomenteLeitura() throws Exception {
		final StringProperty recibo = new SimpleStringProperty("VIA CLIENTE\nNSU: 000123");
		final ImpressaoReciboDialogView view = bean(ImpressaoReciboDialogView.class);
		fx(() -> {
			view.initializeParameter(recibo);
			// runLater only queues the show call, so fx returns at once and the test can then look
			// the window up by its title.
			Platform.runLater(view::showViewAndWhait);
		});
		final Scene cena = janela("Comprovante");
		fx(() -> {
			final TextArea texto = (TextArea) cena.lookup("#txaRecibo");
			assertEquals(recibo.get(), texto.getText());
			assertFalse(texto.isEditable());
		});
		// Reimprimir answers only with an info dialog; Confirmar closes the window, which
		// esperaFechar waits for before the final check.
		clicar("Comprovante", "Reimprimir");
		clicar("Em desenvolvimento", "OK");
		clicar("Comprovante", "Confirmar");
		esperaFechar(cena);
		assertFalse(cena.getWindow().isShowing());
	}

	@Test
	void erroMostradoSobreAJanela() throws Exception {
		final DialogCartao dialogCartao = bean(DialogCartao.class);
		final AtomicReference<Stage> janela = new AtomicReference<>();
		fx(() -> {
			final StackPane root = new StackPane();
			janela.set(new Stage());
			janela.get().setScene(new Scene(root, 200, 100));
			janela.get().show();
			// The error dialog must be owned by the stage that holds root, which is checked below
			// through getOwner.
			dialogCartao.trataExcecao(new IllegalStateException("falha de teste"), root);
		});
		final Scene cena = janela("Erro inesperado");
		fx(() -> {
			assertSame(janela.get(), ((Stage) cena.getWindow()).getOwner());
			assertEquals("Erro", ((DialogPane) cena.getRoot()).getHeaderText());
			// Both windows are hidden here so no window stays open for the tests that follow.
			cena.getWindow().hide();
			janela.get().hide();
		});
	}

}
