package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.exception.CommonException;

/**
 * 
 * Exceção de validação do Sitef.
 *  
 */
public class SitefValidacaoException extends CommonException {
  
  private static final long serialVersionUID = 1L;

  /**
   * Construtor.
   * 
   * @param message
   *          message de erro.
   */
  public SitefValidacaoException(final String message) {
    // SitefUtils passes a message key here, not display text.
    super(message);
  }
  
}
