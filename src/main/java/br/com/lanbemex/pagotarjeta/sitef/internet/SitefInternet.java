/*
 * Runs one SiTef internet card charge through LibSiTef. The constructor gets a terminal number and
 * creates the library object. consultarCartao asks the server about the card and stores its brand,
 * installment limits and security-code rule. cobrar then runs the sale and finalizes it. Every
 * exchange follows the same order: iniciaTransacao, gravaCampo for each input, executa, then
 * leCampo for the results. A negative library return becomes a SitefInternetException. The card
 * data is final, so one instance serves one card. Consult and sale results stay in fields shared
 * between these calls.
 */
package br.com.lanbemex.pagotarjeta.sitef.internet;

import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.pagotarjeta.sitef.BandeiraEnum;
import br.com.lanbemex.pagotarjeta.sitef.SitefUtils;
import br.com.lanbemex.pagotarjeta.sitef.SitefValidacaoException;
import br.com.softwareexpress.sitef.LibSiTef;

import java.math.BigDecimal;

import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.Logger;
import org.rapidpm.commons.cdi.logger.CDILogger;

public class SitefInternet 
{
	
	@Inject
	@CDILogger
	private Logger log;
	@Inject
	private EstoqueNumTerminal estoqueNumTerminal;
	@Inject
	private MessageControl messageControl;
	@Inject
	private SitefUtils sitefUtils;
	
	private final String enderecoSitef;
	private final String numLoja;
	private final String numFilial;
	private final String numTerminal;
	private final String numCartao;
	private final String dataValidadeCartao;
	/**
	 * Set by cobrar just before venda reads them.
	 */
	private String codigoSeguranca;
	private BigDecimal valorCobrado;
	private Integer numParcelas;
	
	//Datos obtenidos al consultar la tarjeta
	private String bandeiraCartao;
	private Integer cantMinParcelas;
	private Integer cantMaxParcelas;
	private Boolean vendaAVistaHabilitada;
	private Boolean vendaParceladaEstabelecimentoHabilitada;
	private Boolean vendaParceladaAdministradoraHabilitada;
	/**
	 * Starts empty. consultarCartao and cobrar reset it to null, so it holds server text only
	 * after a rejected consult or sale.
	 */
	private String mensagemParaUsuario = "";
	private boolean necessitaCodigoSeguranca;
	private LibSiTef libSiTef;
	
	/**
	 * Filled only by an approved sale, and set back to null before each sale response is read.
	 */
	private String numAutorizacao;
	private String dataFiscal;
	private String nsuHost;
	private String nsu;
	private String dadosConfirmacao;
	/**
	 * Set when a consult succeeds and never cleared, so later cobrar calls reuse that consult's
	 * security-code rule.
	 */
	private boolean cartaoJahConsultado;

	public SitefInternet(String enderecoSitef, String numEmpresa, String numFilial, String numCartao,
			String dataValidadeCartao) throws SitefValidacaoException, SitefInternetException{
		// Made with new, so the container injects the fields here, before they are read.
		final BeanManager beanManager = CDI.current().getBeanManager();
		beanManager.createInjectionTarget(beanManager.createAnnotatedType(SitefInternet.class)).inject(this, beanManager.createCreationalContext(null));
		
		// Needs messageControl and estoqueNumTerminal, so it must run after the injection. It must
		// also come before LibSiTef is created, because LibSiTef receives numTerminal.
		this.numTerminal = messageControl.getString("pagamentoCartao.prefixoNumTerminal",estoqueNumTerminal.numTerminalDisponivel());
		log.info(messageControl.getString("paramentoCartao.terminal.log", enderecoSitef,numEmpresa,numFilial,numTerminal,LibSiTef.obtemVersao()));
		
		this.enderecoSitef = enderecoSitef;
		this.numLoja = numEmpresa; 
		this.numFilial = numFilial;  
		this.numCartao = numCartao;
		this.dataValidadeCartao = dataValidadeCartao;	
		this.necessitaCodigoSeguranca = false;
		this.cartaoJahConsultado = false;

		//Inicializar objeto global.
		libSiTef = new LibSiTef(enderecoSitef,numTerminal,sitefUtils.formatarNumLoja(numEmpresa,numFilial));
		if (libSiTef == null){
			throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("pagamentoCartao.sitef.instancia.sitef"));
		}
		// Gives the installment fields non-null defaults before any consult.
		limpiarDatosLeidosTarjeta();
		

	}
	
	private void limpiarDatosLeidosTarjeta(){
        this.cantMinParcelas = 0;
		this.cantMaxParcelas = 0;
		this.vendaAVistaHabilitada = false;
		this.vendaParceladaEstabelecimentoHabilitada = false;
		this.vendaParceladaAdministradoraHabilitada = false;
	}
	
	/**
	 * Returns true only for response code "000" with a security-code flag of "0" or "1". On
	 * rejection it returns false, and the server's display text goes into mensagemParaUsuario.
	 */
	public boolean consultarCartao() throws SitefInternetException 
	{
		boolean operacaoOK = false;
		
                this.limpiarDatosLeidosTarjeta();
                this.necessitaCodigoSeguranca = false;
				this.mensagemParaUsuario = null;
		
		log.debug("consultarCartao= " + "numCartao:" + this.getNumCartaoExibicao() + " validade:" + this.dataValidadeCartao);
		
	
		String codigoResposta;

		iniciaTransacao();
		
		//gravação do cartão e validade.
		gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_CARTAO, numCartao); 
		gravaCampo(ConstantesSitefInternet.INDICE_DATA_VALIDADE_CARTAO, dataValidadeCartao); 
		
		//Executa a consulta
		executaAcao(ConstantesSitefInternet.MKT_CONSULTA_CARTAO);
				
			//Verificar o código de resposta.
			codigoResposta = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CODIGO_RESPOSTA_SITEF);
			// On rejection, nothing from the flag field is read.
			if (!(ConstantesSitefInternet.CODIGO_RESPOSTA_SITEF_SUCESSO.equals(codigoResposta))){
				this.mensagemParaUsuario = libSiTef.leCampo(ConstantesSitefInternet.INDICE_TEXTO_PARA_EXIBICAO); 
		
			}
			else{
				
				//si la confirmación fue exitosa revisar si solicita CSEG
                                String strNecessitaCodigoSeguranca  = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CAPTURAR_CSEG);
                                if (ConstantesSitefInternet.CODIGO_SEGURANCA_OBRIGATORIO.equals(strNecessitaCodigoSeguranca)) {
                                    this.necessitaCodigoSeguranca = true;
                                    
                                } else if (!ConstantesSitefInternet.CODIGO_SEGURANCA_NAO_OBRIGATORIO.equals(strNecessitaCodigoSeguranca)){
                                    throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("pagamentoCartao.sitef.validacao.codSegurança",libSiTef.leCampo(ConstantesSitefInternet.INDICE_CAPTURAR_CSEG)));
                                }
                                operacaoOK = true;
                                this.cartaoJahConsultado = true;
			}
            
			// This runs after both branches, so brand and installment data are stored even for a
			// rejected card. Any field the library returns as null keeps its reset value. Example:
			// fields "1" and "12" give cantMinParcelas 1 and cantMaxParcelas 12.
			bandeiraCartao = messageControl.getString(BandeiraEnum.getBandeiraDescription(libSiTef.leCampo(ConstantesSitefInternet.INDICE_BANDEIRA_CARTAO)));
                        String tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NO_MINIMO_PARCELAS);
                        // Non-numeric text makes Integer.parseInt throw NumberFormatException,
                        // which reaches the caller unchecked.
                        if(tmp != null)cantMinParcelas = Integer.parseInt(tmp);
                        tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NO_MAXIMO_PARCELAS);
                        if(tmp != null) cantMaxParcelas = Integer.parseInt(tmp);
                        tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_AVISTA); 
                        // Any non-null value other than "0" enables the option.
                        if(tmp != null) vendaAVistaHabilitada = !tmp.equals("0");
                        tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_PARCELADA_ESTABELECIMENTO);
                        if(tmp != null) vendaParceladaEstabelecimentoHabilitada = !tmp.equals("0");
                        tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_PARCELADA_ADMINISTRADORA); 
                        if(tmp != null)vendaParceladaAdministradoraHabilitada = !tmp.equals("0");
			
			log.debug(messageControl.getString("paramentoCartao.consultaCartao.log",bandeiraCartao,cantMinParcelas,cantMaxParcelas,vendaAVistaHabilitada,vendaParceladaEstabelecimentoHabilitada,vendaParceladaAdministradoraHabilitada));
		
		return operacaoOK;
	}
	
	
	public boolean isNecessitaCodigoSeguranca() {
		return necessitaCodigoSeguranca;
	}

	
	/**
	 * Returns false when the consult or the sale is rejected. The reason is then available from
	 * getMensagemParaUsuario.
	 */
	public boolean cobrar(String codigoSeguranca, BigDecimal valorCobrado, Integer numParcelas) throws SitefInternetException {
            
            // Validate.notNull throws NullPointerException before any field changes.
            // codigoSeguranca must be non-null even when the card needs none; in that case it is
            // simply not sent.
            Validate.notNull(valorCobrado);
            Validate.notNull( numParcelas);
            Validate.notNull( codigoSeguranca);
            
            this.codigoSeguranca = codigoSeguranca;
            this.valorCobrado = valorCobrado;
            this.numParcelas = numParcelas;
            
            log.debug(messageControl.getString("paramentoCartao.cobranca.log", valorCobrado, numParcelas));
            this.mensagemParaUsuario = null;
            
            // Consults first only if no earlier consult on this instance succeeded.
            if (!cartaoJahConsultado){
                if (!this.consultarCartao()) {
                    return false;
                }                
            }
            
            if (! venda()){
                log.debug(this.mensagemParaUsuario);
                //cancelar
                finalizaTransacao(ConstantesSitefInternet.CANCELAR_TRANSACAO);
                return false;
            }
            
            // Reached only after an approved sale. finalizaTransacao still does nothing when the
            // sale returned no confirmation data.
            finalizaTransacao(ConstantesSitefInternet.CONFIRMAR_TRANSACAO);
            return true;
		
	}
	
	/**
	 * Realiza a venda. Assume o parcelamento predefinido.
	 * @return true se a venda foi aprovada
	 * @throws SitefInternetException 
	 */
	private boolean venda() throws SitefInternetException {

		boolean vendaOK = true;
		String responseCode;
		
		iniciaTransacao();

		gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_CARTAO, numCartao);

		//Torná-la parcelada.
		if (numParcelas > 1) {
			gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_PARCELAS,numParcelas.toString());
			gravaCampo(ConstantesSitefInternet.INDICE_TIPO_FINANCIAMENTO, ConstantesSitefInternet.TIPO_FINANCIAMENTO_ESTABELECIMENTO);
		}

		gravaCampo(ConstantesSitefInternet.INDICE_DATA_VALIDADE_CARTAO, dataValidadeCartao);
		
		gravaCampo(ConstantesSitefInternet.INDICE_VALOR_COBRADO,sitefUtils.formatarValorCobradoInternet(valorCobrado));
		
		// The security code is sent only when the consult marked it as required.
		if (necessitaCodigoSeguranca) {
			gravaCampo(ConstantesSitefInternet.INDICE_CODIGO_SEGURANCA,codigoSeguranca); // código de segurança no verso do cartão
		}
		
		executaAcao(ConstantesSitefInternet.MKT_VENDA_SITEF);
		
		// Cleared before the response is read, so a rejected sale leaves all of these null. That
		// makes finalizaTransacao return early.
		numAutorizacao = null;
		dataFiscal = null;
		nsuHost = null;
		nsu = null;
		dadosConfirmacao = null; 

		// Executou a ação. Verificar o código de resposta.
		responseCode = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CODIGO_RESPOSTA_SITEF);
		if (!(ConstantesSitefInternet.CODIGO_RESPOSTA_SITEF_SUCESSO.equals(responseCode))) {
			mensagemParaUsuario = libSiTef.leCampo(ConstantesSitefInternet.INDICE_TEXTO_PARA_EXIBICAO); 
			vendaOK = false;
		}else{
			
			numAutorizacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NUMERO_AUTORIZACAO); 
			dataFiscal = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DATA);
			nsuHost = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_HOST);
			nsu = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_SITEF);
			dadosConfirmacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DADOS_CONFIRMACAO);
			
			// Reading receipt lines is skipped entirely when debug logging is off.
			if (log.isDebugEnabled()){
				debugVoucher();
			}
			
		}
		return vendaOK;
	}

	/**
	 * Sends the stored confirmation data with the sale transaction type and the given confirm or
	 * cancel flag. It calls executa directly, so a failure here carries no library error
	 * description, unlike executaAcao.
	 */
	private void finalizaTransacao(String finalizar) throws SitefInternetException {
		if (dadosConfirmacao == null)
			return;

		iniciaTransacao();
		gravaCampo(ConstantesSitefInternet.INDICE_DADOS_CONFIRMACAO,dadosConfirmacao);
		gravaCampo(ConstantesSitefInternet.INDICE_TIPO_TRANSACAO,ConstantesSitefInternet.TRANSACAO_TIPO_VENDA);
		gravaCampo(ConstantesSitefInternet.INDICE_TIPO_CONFIRMACAO,finalizar);

		if (libSiTef.executa(ConstantesSitefInternet.MKT_FINALIZA_TRANSACAO) < 0) {
			throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("paramentoCartao.sitef.transacao.log"));
		}
	}

	private void iniciaTransacao() throws SitefInternetException {

		// Every request starts here. A negative return means the library refused to open the
		// transaction.
		if (libSiTef.iniciaTransacao() < 0) {
			throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("paramentoCartao.sitef.transacao.inicio.log"));
		}
	}

	private void gravaCampo(int indice, String valor) throws SitefInternetException {
		if (libSiTef.gravaCampo(indice, valor) < 0) {
			// The card number, expiry and security code never go into the message in clear text.
			final String valorExibicao = indice == ConstantesSitefInternet.INDICE_NUMERO_CARTAO ? getNumCartaoExibicao()
					: indice == ConstantesSitefInternet.INDICE_DATA_VALIDADE_CARTAO || indice == ConstantesSitefInternet.INDICE_CODIGO_SEGURANCA ? "****" : valor;
			throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("paramentoCartao.sitef.campoIndice.log", indice, valorExibicao));
		}
	}
	
	/**
	 * Turns a negative result into an exception carrying obtemDescricaoErro's text. A non-negative
	 * result is returned unchanged.
	 */
	private int executaAcao(int action) throws SitefInternetException {
		int result = libSiTef.executa(action);
		if (result < 0) {
			String mensagemErro = libSiTef.obtemDescricaoErro(result);
			throw new SitefInternetException(enderecoSitef, this.numLoja, this.numFilial, this.numTerminal, messageControl.getString("paramentoCartao.sitef.transacao.inicio.num.log", mensagemErro));
		}
		return result;
	}
	
	public String getMensagemParaUsuario() {
		return mensagemParaUsuario;
	}
	
	public String getNumAutorizacao() {
		return numAutorizacao;
	}

	public String getNsuHost() {
		return nsuHost;
	}

	public String getNsu() {
		return nsu;
	}
	
	private void debugVoucher() {

		log.debug(messageControl.getString("paramentoCartao.voucher.log"));
		String campo = "";
		// Ends only when leCampo returns null, so it depends on repeated reads of this index
		// yielding successive receipt lines.
		while (campo != null) {
			campo = libSiTef.leCampo(ConstantesSitefInternet.INDICE_LINHAS_CUPOM_CLIENTE);
			if (campo != null) {
				log.debug(campo);
			}
		}
	}


	public String getBandeiraCartao() {
		return bandeiraCartao;
	}


	public Integer getCantMaxParcelas() {
		return this.cantMaxParcelas;
	}

	/**
	 * Examples: "5555666677771234" gives "**** **** **** 1234". A blank number, or one shorter
	 * than four characters such as "123", gives all asterisks.
	 */
	private String getNumCartaoExibicao() {
            
                if (StringUtils.isBlank(this.numCartao)) {
                    return "**** **** **** ****";
                }
                int pos = this.numCartao.length() - 4;
                if(pos >= 0) {
                    return "**** **** **** " + this.numCartao.substring(pos);
                }
                return "**** **** **** ****";
				
	}

	/**
	 * After this call, any method that touches libSiTef throws NullPointerException, so it must be
	 * the instance's last call.
	 */
	public void liberarRecursos(){
		this.libSiTef = null;

	}
}
