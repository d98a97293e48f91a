/*
 * Mutable bean with the server address, the company, branch and PDV numbers, and the pinpad flag;
 * every field starts as null.
 */
package br.com.lanbemex.service.domain.vo;

/**
 * Configuração do TEF (SiTef) do PDV.
 */
public class ConfiguracaoTEFVO {

	private String servidorIP;
	/**
	 * Boxed Integer, so an unset number stays null instead of 0; the test setup fills empresaTef,
	 * filial and pdv with 1.
	 */
	private Integer empresaTef;
	private Integer filial;
	private Integer pdv;
	private Boolean pinpad;

	public String getServidorIP() {
		return servidorIP;
	}

	public void setServidorIP(final String servidorIP) {
		this.servidorIP = servidorIP;
	}

	public Integer getEmpresaTef() {
		return empresaTef;
	}

	public void setEmpresaTef(final Integer empresaTef) {
		this.empresaTef = empresaTef;
	}

	public Integer getFilial() {
		return filial;
	}

	public void setFilial(final Integer filial) {
		this.filial = filial;
	}

	public Integer getPdv() {
		return pdv;
	}

	public void setPdv(final Integer pdv) {
		this.pdv = pdv;
	}

	public Boolean getPinpad() {
		return pinpad;
	}

	public void setPinpad(final Boolean pinpad) {
		this.pinpad = pinpad;
	}

}
