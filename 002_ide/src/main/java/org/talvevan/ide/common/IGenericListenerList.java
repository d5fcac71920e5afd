/*
 * Contract for a registry of listeners of type L that each handle E, with calls to register,
 * remove and notify them with an E object.
 */
package org.talvevan.ide.common;

public interface IGenericListenerList<L extends IGenericListener<E>, E> {
	
	abstract public void addListener(final L listener);
	
	abstract public void removeListener(final L listener);
	
	abstract public void removeAllListeners();
	
	abstract public void notifyListeners(final E object);
	
}
