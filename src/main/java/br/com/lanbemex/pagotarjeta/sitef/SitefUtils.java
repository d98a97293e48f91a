package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.cdi.format.qualifier.RJDecimalFormat;
import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.service.domain.vo.ConfiguracaoTEFVO;
import br.com.lanbemex.view.DialogFactory;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import softwareexpress.sitef.jCliSiTefI;

public class SitefUtils {

  /**
   * Injects.
   */
  @Inject
  private MessageControl messageControl;
  
  /**
   * The pattern gives two decimals, a '.' separator and no grouping. Removing the dot yields
   * cents, so 12.5 becomes "12.50" and then "1250".
   */
  @Inject
  @RJDecimalFormat(pattern = "#########0.00", language = "en", country = "USA")
  private NumberFormat formatValorCobrado;
  
  @Inject
  private DialogFactory dialogFactory;
  
  
  /**
   * Formata o parametro de número de terminal.
   * 
   * @param numPdv
   *          número do pdv
   * @return string formatada.
   */
  public String formatarNumTerminal(final String numPdv) {
    // The trimmed PDV is padded to 3 digits, so "7" becomes "007", and then inserted into the
    // message.
    return messageControl.getString("pagamentoCartao.prefixoTerminal",
        StringUtils.leftPad(numPdv.trim(), 3, "0"));
  }

  /**
   * Formata o parametro de número da loja.
   * 
   * @param numEmpresa
   *          número da empresa
   * @param numFilial
   *          número da filial
   * @return string formatada.
   */
  public String formatarNumLoja(final String numEmpresa, final String numFilial) {
    // For example, "12" and "3" give "00120003". leftPad never truncates, which is why validar
    // caps both values at 4 characters.
    return StringUtils.leftPad(numEmpresa.trim(), 4, "0") + StringUtils.leftPad(numFilial.trim(), 4, "0");
  }

  /**
   * Formata o valor cobrado para o sitef.
   * 
   * @param valor
   *          valor a ser formatado.
   * @return string formatada.
   */
  public String formatarValorCobradoInternet(final BigDecimal valor) {
    return formatValorCobrado.format(valor).replaceAll("\\.", "");
  }
  
  /**
   * Verifica a presença do pinpad e exibe mensagem para usuário.
   * 
   * @param porta
   *          Porta configurada.
   */
  public void verificaPresencaPinPad(final String porta) {
    
    // 1 means connected, 0 means not configured and -1 means library not found. Any other value
    // shows no message.
    final int presencaPinPad = new jCliSiTefI().VerificaPresencaPinPad();
    
    if(presencaPinPad == 1) {
      dialogFactory.createAlertInformation(messageControl.getString("pagamentoCartao.sitef.validacao.pinpad.conectado", porta)).show();
    } else if(presencaPinPad == 0) {
      dialogFactory.createAlertError(messageControl.getString("pagamentoCartao.sitef.validacao.pinpad.naoConfigurado", porta)).show();
    } else if(presencaPinPad == -1) {
      dialogFactory.createAlertError(messageControl.getString("pagamentoCartao.sitef.validacao.pinpad.bibliotecaNaoEncontrada", porta)).show();
    }
  }

  /**
   * Valida os parametros do sitef.
   * 
   * @param enderecoServidorSitef
   *          endereco do servidor sitef.
   * @param numEmpresa
   *          numero da empresa
   * @param numFilial
   *          numero da filial
   * @param numPdv
   *          numero do pdv
   * 
   * @throws SitefValidacaoException
   *           erro de validaçao.
   */
  public void validar(final String enderecoServidorSitef, final String numEmpresa, //
      final String numFilial, final String numPdv) throws SitefValidacaoException {

    // isEmpty accepts whitespace-only values; these are trimmed only further down.
    if (StringUtils.isEmpty(enderecoServidorSitef)) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.ipServidor.vazio");
    }

    if (StringUtils.isEmpty(numEmpresa)) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroEmpresa.vazio");
    }

    if (StringUtils.isEmpty(numFilial)) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroFilial.vazio");
    }

    if (StringUtils.isEmpty(numPdv)) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroPdv.vazio");
    }

    final String empresa = numEmpresa.trim();
    final String filial = numFilial.trim();
    final String pdv = numPdv.trim();

    // These limits match the padding widths used in formatarNumLoja and formatarNumTerminal.
    if (empresa.length() > 4) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroEmpresa.invalido");
    }

    if (filial.length() > 4) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroFilial.invalido");
    }

    if (pdv.length() > 3) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroPdv.invalido");
    }

    // A non-numeric or blank PDV throws NumberFormatException here, not SitefValidacaoException.
    final int intPdv = Integer.parseInt(pdv);
    // PDV numbers 900 to 999 are rejected as in use.
    if (intPdv >= 900 && intPdv <= 999) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.numeroPdv.ocupado");
    }

  }
  
  /**
   * Valida a configuração do Sitef.
   * 
   * @param conf
   *          , configuração a ser validada.
   * 
   * @throws SitefValidacaoException
   *           erro ao validar a configuração.
   */
  public void validarConfiguracao(final ConfiguracaoTEFVO conf) throws SitefValidacaoException {

    if (conf == null) {
      throw new SitefValidacaoException("pagamentoCartao.sitef.validacao.naoConfigurado");
    }

  }

  /**
   * Construtor.
   */
  private SitefUtils() {
  }

}
