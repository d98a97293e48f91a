/*
 * Hands out terminal identifiers as a singleton. The identifier is the configured terminal number
 * followed by a rolling four-digit counter, so each SitefInternet instance gets its own.
 */
package br.com.lanbemex.pagotarjeta.sitef.internet;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class EstoqueNumTerminal {
	
	private int numTerminal;
	private int numContador;
	
	public EstoqueNumTerminal() {
		super();
		numTerminal = -1;
	}

	public boolean isTerminalInvalido(){
		return this.numTerminal == -1;
	}

	public synchronized void defineTerminal(int terminal){
		this.numTerminal = terminal;
	}
	
	public synchronized String numTerminalDisponivel() {
		numContador ++;
		// Example: after 899 the next call gives 1000. When terminal is 5, the results run
		// "050899", "051000". A counter past 9999 restarts at 0, giving "050000".
		if (numContador >= 900 && numContador <= 999){ //Pular a faixa 900-999, seguir em 1000
			numContador = 1000;
		}
		if (numContador > 9999){ //Reiniciar.
			numContador = 0;
		}
		// Because this method is synchronized, concurrent callers get different counter values
		// within one cycle.
		return StringUtils.leftPad(String.valueOf(this.numTerminal) , 2, "0") + StringUtils.leftPad(String.valueOf(numContador) , 4, "0") ;
	}
	
	
	
	
}
