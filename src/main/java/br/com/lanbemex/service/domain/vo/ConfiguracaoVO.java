/*
 * Wrapper that reaches the TEF settings through getConfiguracaoTEF(); the field is null until it
 * is set.
 */
package br.com.lanbemex.service.domain.vo;

/**
 * Configuração do PDV.
 */
public class ConfiguracaoVO {

	private ConfiguracaoTEFVO configuracaoTEF;

	public ConfiguracaoTEFVO getConfiguracaoTEF() {
		return configuracaoTEF;
	}

	public void setConfiguracaoTEF(final ConfiguracaoTEFVO configuracaoTEF) {
		this.configuracaoTEF = configuracaoTEF;
	}

}
