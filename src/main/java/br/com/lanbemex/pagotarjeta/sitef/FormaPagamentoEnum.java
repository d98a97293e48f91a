package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.rjfx.model.IHasCodeAndDescription;

public enum FormaPagamentoEnum implements IHasCodeAndDescription < Long > {
	
	/**
	 * new Long creates a distinct instance, so compare codigo with equals; == against a boxed 2 or
	 * 3 can be false.
	 */
	FORMA_PAGO_CREDITO(new Long(2) ,"paramentoCartao.sitef.formaPagamento.credito"),
	FORMA_PAGO_DEBITO(new Long(3),"paramentoCartao.sitef.formaPagamento.debito");
	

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
