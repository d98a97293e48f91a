package br.com.lanbemex.view.concurrency;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

/**
 * Tarefa executada em segundo plano pelo RJExecuterService. O estado acompanha o da execução, mas
 * pode ser desligado dela e alterado (por exemplo, para CANCELLED).
 */
public abstract class RJTask<V> {

	private final ObjectProperty<Worker.State> state = new SimpleObjectProperty<>(this, "state", Worker.State.READY);
	private final StringProperty message = new SimpleStringProperty(this, "message", "");

	protected abstract V call() throws Exception;

	/**
	 * Chamado na thread do JavaFX com o retorno de call(), também depois de um CANCELLED forçado.
	 */
	protected abstract void executedWithSuccess(V result) throws Exception;

	/**
	 * Chamado na thread do JavaFX quando call() ou executedWithSuccess lançam uma exceção.
	 */
	protected abstract void executedWithException(Throwable throwable);

	public ObjectProperty<Worker.State> stateProperty() {
		return state;
	}

	public Worker.State getState() {
		return state.get();
	}

	public StringProperty messageProperty() {
		return message;
	}

	protected void updateMessage(final String mensagem) {
		message.set(mensagem);
	}

	/**
	 * Cria a execução desta tarefa e liga o estado ao dela.
	 */
	Task<V> criarExecucao() {
		final Task<V> execucao = new Task<V>() {
			@Override
			protected V call() throws Exception {
				return RJTask.this.call();
			}
		};
		execucao.setOnSucceeded(event -> {
			try {
				executedWithSuccess(execucao.getValue());
			} catch (Exception e) {
				executedWithException(e);
			}
		});
		execucao.setOnFailed(event -> executedWithException(execucao.getException()));
		state.unbind();
		state.bind(execucao.stateProperty());
		return execucao;
	}

}
