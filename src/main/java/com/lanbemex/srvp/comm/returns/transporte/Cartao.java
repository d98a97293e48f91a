package com.lanbemex.srvp.comm.returns.transporte;

/**
 * Dados de um cartão transportados entre o PDV e o servidor.
 */
public interface Cartao {

	String getNSUHost();

	void setNSUHost(String nsuHost);

	String getTransacao();

	String getNumDocumentoFP();

}
