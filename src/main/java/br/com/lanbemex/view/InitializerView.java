package br.com.lanbemex.view;

/**
 * Tela que recebe um parâmetro antes de ser exibida.
 */
public interface InitializerView<T> {

	void initializeParameter(T parameter);

}
