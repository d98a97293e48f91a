package br.com.lanbemex.pagotarjeta.sitef.pdv;

/**
 * Command codes returned by GetProximoComando. CancelamentoSitef treats codes below
 * OBTER_RESPOSTA_SIM_NAO as display only. It cannot be instantiated because the class is abstract
 * and its constructor is private.
 */
public abstract class ConstantesComandosSitef {

    /**
     * Texto a ser exibido em um quadro no cliente.
     */
    public static final int MENSAGEM_DOIS_VISORES = 3;

    /**
     * Texto a ser exibido no topo de outros menus.
     */
    public static final int TEXTO_CABECALHO = 4;

    /**
     * Aguardar o pressionamento de uma tecla.
     */
    public static final int AGUARDAR_TECLA_OPERADOR = 22;

    /**
     * Mostrar um menu de opções e obter a opção selecionada.
     */
    public static final int APRESENTAR_MENU_OPCOES = 21;

    /**
     * Obter resposta de uma pergunta Sim/Não.
     */
    public static final int OBTER_RESPOSTA_SIM_NAO = 20;

    /**
     * Coletar informação e armazenar no buffer.
     */
    public static final int OBTER_CAMPO_PARA_BUFFER = 30;

    /**
     * Coletar informação de valor monetário.
     */
    public static final int OBTER_CAMPO_MONETARIO = 34;

    private ConstantesComandosSitef() {
    }

}
