/*
 * Lists two-character payment-form codes, each with a description string, and tests whether given
 * codes are Sitef codes. A code counts only if it equals one of the constants' codes and that code
 * starts with "S", so a string that merely starts with "S" does not qualify. The two isCodigoSitef
 * overloads share this rule: one checks a single value, the other checks whether any of several
 * values qualifies.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.rjfx.model.IHasCodeAndDescription;

public enum CodigoFormaPagamentoEnum implements IHasCodeAndDescription<String>{
		
		CC  ("CC","pagamentoCartao.sitef.codigo.cc"),
		CH  ("CH",  "pagamentoCartao.sitef.codigo.ch"),
		DI    ("DI",  "pagamentoCartao.sitef.codigo.di"),
		I0   ( "I0",  "pagamentoCartao.sitef.codigo.i0"),
		I1 ("I1",  "pagamentoCartao.sitef.codigo.i1"),
		I2    ("I2",  "pagamentoCartao.sitef.codigo.i2"),
		I3   ( "I3",  "pagamentoCartao.sitef.codigo.i3"),
		I5    ("I5",  "pagamentoCartao.sitef.codigo.i5"),
		I6   ( "I6",  "pagamentoCartao.sitef.codigo.i6"),
		I7     ("I7",  "pagamentoCartao.sitef.codigo.i7"),
		I8  ("I8",  "pagamentoCartao.sitef.codigo.i8"),
		I9  ("I9",  "pagamentoCartao.sitef.codigo.i9"),
		IB     ("IB",  "pagamentoCartao.sitef.codigo.iB"),
		J0      ("J0",  "pagamentoCartao.sitef.codigo.j0"),
		J1     ("J1",  "pagamentoCartao.sitef.codigo.j1"),
		MI      ("MI",  "pagamentoCartao.sitef.codigo.mi"),
		NP  ("NP",  "pagamentoCartao.sitef.codigo.np"),
		PT   ( "PT",  "pagamentoCartao.sitef.codigo.pt"),
		RC    ("RC",  "pagamentoCartao.sitef.codigo.rc"),
		S0  ( "S0",  "pagamentoCartao.sitef.codigo.s0"),
		S1    ("S1",  "pagamentoCartao.sitef.codigo.s1"),
		S2      ("S2",  "pagamentoCartao.sitef.codigo.s2"),
		S3     ("S3",  "pagamentoCartao.sitef.codigo.s3"),
		S5      ("S5",  "pagamentoCartao.sitef.codigo.s5"),
		S6     ("S6",  "pagamentoCartao.sitef.codigo.s6"),
		S7     ("S7",  "pagamentoCartao.sitef.codigo.s7"),
		S8    ("S8",  "pagamentoCartao.sitef.codigo.s8"),
		S9    ("S9",  "pagamentoCartao.sitef.codigo.s9"),
		SB     ("SB",  "pagamentoCartao.sitef.codigo.sb"),
		SD     ("SD",  "pagamentoCartao.sitef.codigo.sd"),
		TT    ("TT", "pagamentoCartao.sitef.codigo.tt"),
		TP    ("TP", "pagamentoCartao.sitef.codigo.tp");
	

	private final String codigo;
	private final String description;
	
	CodigoFormaPagamentoEnum(final String codigo, final String description){
		this.codigo = codigo;
		this.description = description;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}
	
	public String getDescription() {
		return description;
	}
	
	// Sitef codes are the ones starting with "S"
	public static final Boolean isCodigoSitef(String codigo){
		if(codigo != null){
			for (CodigoFormaPagamentoEnum codigoFormaPagamentoEnum : CodigoFormaPagamentoEnum.values()) {
				if(codigoFormaPagamentoEnum.getCodigo().substring(0, 1).equals("S")
						&& codigoFormaPagamentoEnum.getCodigo().equals(codigo)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true as soon as any argument qualifies, skipping null elements; with no arguments
	 * the loop does not run and the result is false. A single String argument binds to the
	 * one-argument overload above, not to this one.
	 */
	public static final Boolean isCodigoSitef(String... codigo){
		for (String cod : codigo) {
			if(cod != null){
				for (CodigoFormaPagamentoEnum codigoFormaPagamentoEnum : CodigoFormaPagamentoEnum.values()) {
					if(codigoFormaPagamentoEnum.getCodigo().substring(0, 1).equals("S")
							&& codigoFormaPagamentoEnum.getCodigo().equals(cod)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
