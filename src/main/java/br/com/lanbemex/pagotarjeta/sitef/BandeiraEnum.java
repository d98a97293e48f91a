/*
 * Maps five-digit, zero-padded string codes to constants, each paired with a description string.
 * getBandeira does an exact linear search over values(). getBandeiraDescription wraps that search,
 * trimming the input first and returning a fallback description when no constant matches.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.rjfx.model.IHasCodeAndDescription;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public enum BandeiraEnum implements IHasCodeAndDescription<String> {
	
	OUTROS("00000", "pagamentoCartao.bandeira.outro"),//0 - Outros
	VISA("00001", "pagamentoCartao.bandeira.visa"),//1 - Visa
	MASTERCARD("00002", "pagamentoCartao.bandeira.mastercard"),//2 - MasterCard
	DINERS("00003", "pagamentoCartao.bandeira.diners"),//3 - Diners
	AMERICAN_EXPRESS("00004", "pagamentoCartao.bandeira.americanExpress"),//4 - American Express
	SOLLO("00005", "pagamentoCartao.bandeira.sollo"),//5 - Sollo
	SIDECARD("00006", "pagamentoCartao.bandeira.sidecard"),//6 - Sidecard
	PRIVATE_LABEL("00007", "pagamentoCartao.bandeira.privateLabel"),//7 - Private Label
	REDESHOP("00008", "pagamentoCartao.bandeira.redeshop"),//8 - RedeShop
	FININVEST("00010", "pagamentoCartao.bandeira.fininvest"),//10 - Fininvest
	JCB("00011", "pagamentoCartao.bandeira.jcb"),//11 - JCB
	HIPERCARD("00012", "pagamentoCartao.bandeira.hipercard"),//12 - Hipercard
	AURA("00013", "pagamentoCartao.bandeira.aura"),//13 - AURA
	LOSANGO("00014", "pagamentoCartao.bandeira.losango"),//14 - Losango
	SOROCRED("00015", "pagamentoCartao.bandeira.sorocred");//15 - SoroCred
		
	private final String codigo;
	private final String description;
	
	BandeiraEnum(final String codigo,final String description){
		this.codigo=codigo;
		this.description=description;
	}
	
	@Override
	public String getCodigo() {
		return codigo;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Trims before the lookup, so " 00002 " finds MASTERCARD and yields
	 * "pagamentoCartao.bandeira.mastercard". A null input stays null after StringUtils.trim,
	 * matches nothing and falls back to the naoIdentificada string, as does any unlisted code such
	 * as "00009".
	 */
	public static final String getBandeiraDescription(final String codigo) {
		Optional<BandeiraEnum> bandeira= getBandeira(StringUtils.trim(codigo));
		if (bandeira.isPresent()) {
			return bandeira.get().getDescription();
		}
		return "pagamentoCartao.bandeira.naoIdentificada";
	}
	
	/**
	 * Matches by exact String equality with no trimming or padding, so "2" or "00002 " returns
	 * empty; null also returns empty because equals(null) is false.
	 */
	public static final Optional<BandeiraEnum> getBandeira(final String codigo) {
		for (BandeiraEnum bandeiraEnum : BandeiraEnum.values()) {
			if (bandeiraEnum.getCodigo().equals(codigo)) {
				return Optional.of(bandeiraEnum);
			}
		}
		return Optional.empty();
	}

}
