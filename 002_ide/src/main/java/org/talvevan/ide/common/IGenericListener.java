/*
 * Generic callback contract where one handler receives an object of type E.
 */
package org.talvevan.ide.common;

public interface IGenericListener<E> {
	
	abstract public void handle(final E object);
	
}
