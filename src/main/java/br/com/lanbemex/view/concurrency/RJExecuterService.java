package br.com.lanbemex.view.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Executa tarefas em segundo plano e ações na thread do JavaFX.
 */
public final class RJExecuterService {

	private RJExecuterService() {
	}

	/**
	 * Abre uma janela de espera modal, que mostra a mensagem e as mensagens da tarefa, e inicia a
	 * tarefa numa thread daemon. A janela fecha quando a tarefa termina.
	 * 
	 * @return a janela de espera.
	 */
	public static Stage submit(final RJTask<?> task, final String titulo, final String mensagem) {
		final Task<?> execucao = task.criarExecucao();

		final Label lblMensagem = new Label();
		lblMensagem.textProperty().bind(Bindings.concat(mensagem, "\n", task.messageProperty()));
		final StackPane painel = new StackPane(lblMensagem);
		painel.setPadding(new Insets(20));

		final Stage stage = new Stage();
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(titulo);
		stage.setScene(new Scene(painel));

		task.stateProperty().addListener((observable, oldValue, newValue) -> {
			if (Worker.State.SUCCEEDED.equals(newValue) || Worker.State.FAILED.equals(newValue)
					|| Worker.State.CANCELLED.equals(newValue)) {
				Platform.runLater(stage::hide);
			}
		});
		stage.show();

		final Thread thread = new Thread(execucao, titulo);
		thread.setDaemon(true);
		thread.start();
		return stage;
	}

	/**
	 * Executa na thread do JavaFX e espera o fim, relançando a falha da execução.
	 */
	public static void executeThreadAndWait(final Runnable runnable) throws Exception {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
			return;
		}
		final FutureTask<Void> futureTask = new FutureTask<>(runnable, null);
		Platform.runLater(futureTask);
		try {
			futureTask.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

}
