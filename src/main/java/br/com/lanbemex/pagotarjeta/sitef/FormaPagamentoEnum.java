/*
 * Two payment forms with Long codes, 2 for the credit constant and 3 for the debit one, each with
 * a description string; the code type matches the Long codFormaPago of the card classes.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.rjfx.model.IHasCodeAndDescription;

public enum FormaPagamentoEnum implements IHasCodeAndDescription < Long > {
	
	FORMA_PAGO_CREDITO(2L ,"paramentoCartao.sitef.formaPagamento.credito"),
	FORMA_PAGO_DEBITO(3L,"paramentoCartao.sitef.formaPagamento.debito");
	

	private final Long	codigo;
	private final String	description;
	
	FormaPagamentoEnum(final Long codigo, final String description) {
		this.codigo 	  = codigo;
		this.description  = description;
	}

	@Override
	public Long getCodigo() {
		return codigo;
	}
	
	public String getDescription() {
		return description;
	}

}
