package br.com.lanbemex.model.cdi.event;

/**
 * Base dos eventos CDI do sistema.
 */
public abstract class RJEvent {

}
