/*
 * Card data holder implementing Cartao, with one private field per value and a getter/setter pair
 * that stores and returns it unchanged. No method validates, converts or links fields, and a new
 * instance has every field null. The @Override marks show that Cartao declares getNSUHost,
 * setNSUHost, getTransacao and getNumDocumentoFP; the last two have no field and return null.
 * Apart from those annotations, its members match CartaoManual and CartaoRioCard.
 */
package br.com.lanbemex.pagotarjeta.manual;

import com.lanbemex.srvp.comm.returns.transporte.Cartao;

import java.math.BigDecimal;

public class CartaoSitef implements Cartao {

		private String tipoOperacao; 
		private String numCartao ;
		private String tipoCartao; 
		/**
		 * BigDecimal keeps the amount exact; the value is stored without rounding or a null check.
		 */
		private BigDecimal valor; 
		private String autorizacao; 
		private String nome ;
		private String comprovanteCliente;
		private String comprovanteEstabelecimento;
		private String nsuHost ;
		private String nsu;
		private String dataValidadeCartao;
		private String numTerminal; 
		private String vendaParceladaPor; 
		/**
		 * Kept as a String; nothing here ensures it holds digits.
		 */
		private String quantParcelas; 
		private String descFormaPago; 
		private String dataOperacao;
		/**
		 * Boxed, so it can be null; unboxing it without a null check throws NullPointerException.
		 */
		private Long codFormaPago;
		
		public String getTipoOperacao() {
			return tipoOperacao;
		}

		public void setTipoOperacao(String tipoOperacao) {
			this.tipoOperacao = tipoOperacao;
		}

		public String getNumCartao() {
			return numCartao;
		}

		public void setNumCartao(String numCartao) {
			this.numCartao = numCartao;
		}

		public String getTipoCartao() {
			return tipoCartao;
		}

		public void setTipoCartao(String tipoCartao) {
			this.tipoCartao = tipoCartao;
		}

		public BigDecimal getValor() {
			return valor;
		}

		public void setValor(BigDecimal valor) {
			this.valor = valor;
		}

		public String getAutorizacao() {
			return autorizacao;
		}

		public void setAutorizacao(String autorizacao) {
			this.autorizacao = autorizacao;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getComprovanteCliente() {
			return comprovanteCliente;
		}

		public void setComprovanteCliente(String comprovanteCliente) {
			this.comprovanteCliente = comprovanteCliente;
		}

		public String getDataValidadeCartao() {
			return dataValidadeCartao;
		}

		public void setDataValidadeCartao(String dataValidadeCartao) {
			this.dataValidadeCartao = dataValidadeCartao;
		}

		public String getNumTerminal() {
			return numTerminal;
		}

		public void setNumTerminal(String numTerminal) {
			this.numTerminal = numTerminal;
		}

		public String getVendaParceladaPor() {
			return vendaParceladaPor;
		}

		public void setVendaParceladaPor(String vendaParceladaPor) {
			this.vendaParceladaPor = vendaParceladaPor;
		}

		public String getQuantParcelas() {
			return quantParcelas;
		}

		public void setQuantParcelas(String quantParcelas) {
			this.quantParcelas = quantParcelas;
		}

		public String getDescFormaPago() {
			return descFormaPago;
		}

		public void setDescFormaPago(String descFormaPago) {
			this.descFormaPago = descFormaPago;
		}

		public String getDataOperacao() {
			return dataOperacao;
		}

		public void setDataOperacao(String dataOperacao) {
			this.dataOperacao = dataOperacao;
		}

		public String getComprovanteEstabelecimento() {
			return comprovanteEstabelecimento;
		}

		/**
		 * Stores the value as given; comprovanteCliente is a separate field and does not change
		 * with it.
		 */
		public void setComprovanteEstabelecimento(
				String comprovanteEstabelecimento) {
			this.comprovanteEstabelecimento = comprovanteEstabelecimento;
		}

		public void setNSU(String nsu) {
			this.nsu = nsu;
		}

		public String getNSU() {
			return nsu;
		}

		@Override
		public String getNSUHost() {
			return nsuHost;
		}

		@Override
		public void setNSUHost(String nsuHost) {
			this.nsuHost = nsuHost;
		}

		public Long getCodFormaPago() {
			return codFormaPago;
		}

		public void setCodFormaPago(Long codFormaPago) {
			this.codFormaPago = codFormaPago;
		}

		/**
		 * No backing field: the result is null on every call.
		 */
		@Override
		public String getTransacao() {
			return null;
		}

		/**
		 * Likewise null on every call; there is no setter that could change it.
		 */
		@Override
		public String getNumDocumentoFP() {
			return null;
		}



}
