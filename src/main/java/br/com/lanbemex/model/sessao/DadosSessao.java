/*
 * Singleton holder of the session user and configuration, so every bean injecting it with
 * RJDadosSessao sees the same values as soon as they are set.
 */
package br.com.lanbemex.model.sessao;

import br.com.lanbemex.model.cdi.qualifiers.RJDadosSessao;
import br.com.lanbemex.service.domain.vo.ConfiguracaoVO;
import br.com.lanbemex.service.domain.vo.UsuarioVO;

import javax.inject.Singleton;

/**
 * Dados da sessão, preenchidos pelo sistema no login.
 */
@Singleton
@RJDadosSessao
public class DadosSessao {

	/**
	 * Both fields stay null until their setters run, so anything reading them earlier gets null.
	 */
	private UsuarioVO usuarioSessao;
	private ConfiguracaoVO configuracaoVO;

	public UsuarioVO getUsuarioSessao() {
		return usuarioSessao;
	}

	public void setUsuarioSessao(final UsuarioVO usuarioSessao) {
		this.usuarioSessao = usuarioSessao;
	}

	public ConfiguracaoVO getConfiguracaoVO() {
		return configuracaoVO;
	}

	public void setConfiguracaoVO(final ConfiguracaoVO configuracaoVO) {
		this.configuracaoVO = configuracaoVO;
	}

}
