/*
 * Starts a SiTef cancellation from values given by the caller instead of the session
 * configuration: initialize validates server and numbers, formats the store and terminal codes,
 * primes CancelamentoSitef with the current time and submits it. Unlike DialogCartao, no close
 * guard or cancellation listener is attached to the task or its window.
 */
package br.com.lanbemex.pagotarjeta.sitef.pdv;

import br.com.lanbemex.pagotarjeta.sitef.CartaoDialog;
import br.com.lanbemex.pagotarjeta.sitef.SitefUtils;
import br.com.lanbemex.pagotarjeta.sitef.SitefValidacaoException;
import br.com.lanbemex.view.concurrency.RJExecuterService;

import java.math.BigDecimal;
import java.util.Calendar;

import javax.inject.Inject;

public class DlgCancelamentoSitef extends CartaoDialog {
    
    @Inject
    private SitefUtils sitefUtils;
    
    @Inject
    private CancelamentoSitef cancelamentoSitef;
    
    public void initialize(String enderecoServidorSitef, String numEmpresa, String numFilial, String numPdv, String numOperacion, String nomOperador, BigDecimal valor) throws SitefValidacaoException{
        // An exception from validar stops initialize before the task is initialized or submitted.
        sitefUtils.validar(enderecoServidorSitef, numEmpresa, numFilial, numPdv);

        String numLoja = sitefUtils.formatarNumLoja(numEmpresa, numFilial);
        String numTerminal = sitefUtils.formatarNumTerminal(numPdv);
        
        cancelamentoSitef .initializeCancelamentoSitef(enderecoServidorSitef, numLoja, numTerminal, numOperacion, nomOperador, valor, Calendar.getInstance().getTime());

        RJExecuterService.submit(cancelamentoSitef, getMessageControl().getString("paramentoCartao.sitef.titulo"), getMessageControl().getString("dlgCancelamentoSitef.lblInformacao.text"));
    }


}
