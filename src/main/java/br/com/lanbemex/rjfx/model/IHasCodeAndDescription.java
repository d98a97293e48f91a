package br.com.lanbemex.rjfx.model;

/**
 * Objeto identificado por um código.
 */
public interface IHasCodeAndDescription<T> {

	T getCodigo();

}
