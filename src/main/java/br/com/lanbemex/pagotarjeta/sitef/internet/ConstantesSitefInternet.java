/*
 * Constant table for the SiTef internet payment flow, read by SitefInternet. The int codes are
 * either actions passed to LibSiTef.executa or field indices passed to gravaCampo and leCampo. The
 * String codes are compared against, or written into, those fields. Each request writes its input
 * indices after iniciaTransacao and before executa. The result indices are read with leCampo
 * afterwards. As an interface, it holds only constants.
 */
package br.com.lanbemex.pagotarjeta.sitef.internet;

public interface ConstantesSitefInternet
{

	//Tipos de transação
	public static final int MKT_CONSULTA_CARTAO = 1;
	public static final int MKT_VENDA_SITEF = 2;
	public static final int MKT_FINALIZA_TRANSACAO = 4;
	
	//Indices especiais.
	public static final int INDICE_NUMERO_PARCELAS = 2;
	public static final int INDICE_TIPO_FINANCIAMENTO = 3;
	public static final int INDICE_NUMERO_CARTAO = 4;
	public static final int INDICE_DATA_VALIDADE_CARTAO = 5;
	public static final int INDICE_CODIGO_SEGURANCA = 6;
	public static final int INDICE_VALOR_COBRADO = 7;
	public static final int INDICE_DADOS_CONFIRMACAO = 9;
	public static final int INDICE_DATA = 13;
	public static final int INDICE_NSU_HOST = 15;
	public static final int INDICE_NUMERO_AUTORIZACAO = 17;
	public static final int INDICE_NSU_SITEF = 22;
	public static final int INDICE_TIPO_TRANSACAO = 83;
	public static final int INDICE_TIPO_CONFIRMACAO = 85;
	public static final int INDICE_CODIGO_RESPOSTA_SITEF = 10;
	public static final int INDICE_TEXTO_PARA_EXIBICAO = 11;
	public static final int INDICE_CAPTURAR_CSEG = 33;
	public static final int INDICE_LINHAS_CUPOM_CLIENTE = 76;
	
	//Índices de retorno
	public static final int INDICE_BANDEIRA_CARTAO = 23; 
	
	//INDICES PARA PARÂMETROS DE PARCELAMENTOS
	public static final int INDICE_NO_MINIMO_PARCELAS = 28;
	public static final int INDICE_NO_MAXIMO_PARCELAS = 29;
	public static final int INDICE_VENDA_AVISTA = 36; 
	public static final int INDICE_VENDA_PARCELADA_ESTABELECIMENTO = 37; 
	public static final int INDICE_VENDA_PARCELADA_ADMINISTRADORA = 38;
	

	/**
	 * Compared with equals, so the response must be exactly these three characters. Null or any
	 * other text counts as a rejection.
	 */
	public static final String CODIGO_RESPOSTA_SITEF_SUCESSO = "000";

	//Retorno da consulta de cartão
	public static final String CODIGO_SEGURANCA_OBRIGATORIO = "1";
	public static final String CODIGO_SEGURANCA_NAO_OBRIGATORIO = "0";
	
	//Finalização da Transação
	public static final String CONFIRMAR_TRANSACAO = "0";
	public static final String CANCELAR_TRANSACAO = "1";
	public static final String TRANSACAO_TIPO_VENDA = "0";
	
	//Tipos de Financiamento
	public static final String TIPO_FINANCIAMENTO_PREDATADO = "2";
	public static final String TIPO_FINANCIAMENTO_OPERADORA = "3";
	public static final String TIPO_FINANCIAMENTO_ESTABELECIMENTO = "4";
	
	
	
	
	
}
