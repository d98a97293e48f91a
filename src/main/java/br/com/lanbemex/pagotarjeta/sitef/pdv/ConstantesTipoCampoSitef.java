package br.com.lanbemex.pagotarjeta.sitef.pdv;

/**
 * Field types returned by GetTipoCampo. CancelamentoSitef copies 121, 133 to 136 and 156 from the
 * buffer. It answers 504, 146 and 515 itself, and a captured 121 alone marks the cancellation as
 * successful.
 */
public abstract class ConstantesTipoCampoSitef {

    /**
     * Primeira via do comprovante da transação
     */
    public static final int PRIMEIRA_VIA_COMPROVANTE = 121;

    /**
     * Segunda via do comprovante da transação, destinada ao
     * estabelecimento
     */
    public static final int VIA_ESTABELECIMENTO = 122;

    /**
     * Número do cartão utilizado
     */
    public static final int BIN_CARTAO = 136;

    /**
     * NSU (Número Seqüêncial Único) atribuído pelo Sitef
     */
    public static final int NSU_SITEF = 133;

    /**
     * NSU (Número Seqüêncial Único) atribuído pelo Host Sitef
     */
    public static final int NSU_HOST_SITEF = 134;

    /**
     * Código de autorização da transação
     */
    public static final int CODIGO_AUTORIZACAO = 135;

    /**
     * Nome da Instituição Financeira
     */
    public static final int NOME_INSTITUICAO = 156;

    /**
     * Valor/Taxa de Serviço.
     */
    public static final int TAXA_SERVICO = 504;

    /**
     * Valor a ser cancelado.
     */
    public static final int VALOR_A_SER_CANCELADO = 146;

    /**
     * Data da transação a ser cancelada/reimpressa
     */
    public static final int DATA_TRANSACAO_CANCELADA_REIMPRESSA = 515;

    /**
     * Data de Vencimento do Cartão
     */
    public static final int DATA_VENCIMENTO_CARTAO = 513;

    public static final int VENDA_PARCELADA_ESTABELCIMENTO_HABILITADA = 170;

    public static final int VENDA_PARCELADA_ADMINISTRADOR_HABILITADA = 174;

    public static final int NUMERO_PARCELAS = 505;

}
