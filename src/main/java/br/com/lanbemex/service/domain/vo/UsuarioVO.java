/*
 * Mutable holder of the session user's code, null until set.
 */
package br.com.lanbemex.service.domain.vo;

/**
 * Usuário da sessão.
 */
public class UsuarioVO {

	private String codigo;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(final String codigo) {
		this.codigo = codigo;
	}

}
