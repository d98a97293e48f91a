package br.com.lanbemex.cdi.scope;

/**
 * Pede a destruição do bean informado.
 */
public class RJKillEvent {

	private final Object bean;

	public RJKillEvent(final Object bean) {
		this.bean = bean;
	}

	public Object getBean() {
		return bean;
	}

}
