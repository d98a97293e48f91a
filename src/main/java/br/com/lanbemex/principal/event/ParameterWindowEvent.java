package br.com.lanbemex.principal.event;

/**
 * Evento que abre uma janela com o parâmetro informado.
 */
public class ParameterWindowEvent<T> {

	private final T typeParameter;

	public ParameterWindowEvent(final T typeParameter) {
		this.typeParameter = typeParameter;
	}

	public T getTypeParameter() {
		return typeParameter;
	}

}
