/*
 * Read-only contract for a card payment result: a success flag, the card data and an e-mail
 * address.
 */
package br.com.lanbemex.pagotarjeta;

import com.lanbemex.srvp.comm.returns.transporte.Cartao;

public interface PagoCartao {

	boolean isCobroExitoso();

	Cartao getCartao();

	String getCorreo();

}
