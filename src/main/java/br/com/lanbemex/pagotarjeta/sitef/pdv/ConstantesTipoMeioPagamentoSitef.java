package br.com.lanbemex.pagotarjeta.sitef.pdv;

/**
 * Payment method codes, a separate numbering from ConstantesModalidadeSitef. CancelamentoSitef
 * starts with CANCELAMENTO_NORMAL (200), not CANCELAMENTO_TRANSA_CREDITO_DEIBITO (40).
 */
public abstract class ConstantesTipoMeioPagamentoSitef {

    /** Efetua transação de cartão débito a vista */
    public static final int CARTAO_DEBITO_A_VISTA = 16;

    /** Efetua transação de cartão Crédito a vista */
    public static final int CARTAO_CREDITO_A_VISTA = 26;

    /** Efetua transação de cartão Crédito parcelado - Financiamento pelo estabelecimento */
    public static final int CARTAO_CREDITO_PARCELADO_FINANCIAMENTO_EST = 27;

    /** Efetua transação de cartão Crédito parcelado - Financiamento pelo Administrador */
    public static final int CARTAO_CREDITO_PARCELADO_FINANCIAMENTO_ADMI = 28;

    /** Efetua transação de cartão Crédito digitado */
    public static final int CARTAO_CREDITO_DIGITADO = 29;
        
    /** Efetua transação de cartão Crédito com magnetico */
    public static final int CARTAO_CREDITO_MAGNETICO = 30;
    
    /** Efetua o cancelamento de transacoes de crédito e débito. */
    public static final int CANCELAMENTO_TRANSA_CREDITO_DEIBITO = 40; 

    /** Executa o teste de comunicacao com os servidores. */
    public static final int EXECUTA_TESTE_COMUNICACAO = 3203; 

    /** Vendas com cheque pre-datado e private label. */
    public static final int PRIVATE_LABEL_PREDATADO = 45; 

    /** Vendas com cheque pre-datado e private label com cheque. */
    public static final int PRIVATE_LABEL_PREDATADO_COM_CHEQUE = 47; 

}
