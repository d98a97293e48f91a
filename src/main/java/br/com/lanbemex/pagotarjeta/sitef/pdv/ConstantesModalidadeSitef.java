/*
 * Integer modality codes for the SiTef start call; CancelamentoSitef uses CANCELAMENTO_NORMAL.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

public abstract class ConstantesModalidadeSitef {

    public static final int DEBITO = 2;

    public static final int CREDITO = 3;

    public static final int CANCELAMENTO_NORMAL = 200;

}
