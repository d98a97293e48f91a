package br.com.lanbemex.rjfx.model;

/**
 * Par código e descrição; a descrição é o texto exibido nas listas.
 */
public class HasCodeAndDescription<T> implements IHasCodeAndDescription<T> {

	private final T codigo;
	private final String description;

	public HasCodeAndDescription(final T codigo, final String description) {
		this.codigo = codigo;
		this.description = description;
	}

	@Override
	public T getCodigo() {
		return codigo;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}

}
