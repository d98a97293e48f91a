/*
 * Checked exception for SiTef failures. It carries the server address, store, branch and terminal
 * of the failing session. Those values are prepended to the localized message, so logs and
 * toString show where the error happened.
 */
package br.com.lanbemex.pagotarjeta.sitef.internet;

public class SitefInternetException extends Exception {

	private String enderecoSitef;
	private String numLoja;
	private String numFilial;
	private String numTerminal;
	
	public SitefInternetException(String enderecoSitef, String numLoja, String numFilial, 
			String numTerminal, String message, Throwable cause) {
		super(message, cause);
		this.enderecoSitef = enderecoSitef;
		this.numLoja = numLoja;
		this.numFilial = numFilial;
		this.numTerminal = numTerminal;
		
	}

	/**
	 * The numEmpresa argument is stored as numLoja.
	 */
	public SitefInternetException(String enderecoSitef, String numEmpresa, String numFilial, String numTerminal, String message) {
		super(message);
		
		this.enderecoSitef = enderecoSitef;
		this.numLoja = numEmpresa; 
		this.numFilial = numFilial; 
		this.numTerminal = numTerminal;
		
	}
	
	/**
	 * Example: with numLoja "7", other fields null and message "falha", the result is
	 * "IP:-;numLoja:7;numFilial:-;numTerminal:- **  falha". getMessage is not overridden, so it
	 * still returns just "falha".
	 */
	@Override
	public String getLocalizedMessage() {
		
		String strTmp = super.getLocalizedMessage();
		return (strTmp != null) ? getInfoConexion() + " " + strTmp : strTmp;
	}

	private String getInfoConexion() {
	
		StringBuilder sb = new StringBuilder("");
		// Each null field prints as "-".
		sb.append("IP:").append((enderecoSitef != null) ? enderecoSitef : "-");
		sb.append(";numLoja:").append((numLoja != null) ? numLoja : "-");
		sb.append(";numFilial:").append((numFilial != null) ? numFilial : "-");
		sb.append(";numTerminal:").append((numTerminal != null) ? numTerminal : "-");
		
		sb.append(" ** ");
		return sb.toString();
	}

	public String getEnderecoSitef() {
		return enderecoSitef;
	}

	public void setEnderecoSitef(String enderecoSitef) {
		this.enderecoSitef = enderecoSitef;
	}

	public String getNumLoja() {
		return numLoja;
	}

	public void setNumLoja(String numLoja) {
		this.numLoja = numLoja;
	}

	public String getNumFilial() {
		return numFilial;
	}

	public void setNumFilial(String numFilial) {
		this.numFilial = numFilial;
	}

	public String getNumTerminal() {
		return numTerminal;
	}

	public void setNumTerminal(String numTerminal) {
		this.numTerminal = numTerminal;
	}

	
	
}
