/*
 * Declares an empty public class with no fields or methods.
 */
package org.talvevan.ide.wizard.internal;

public class ProcessCurrencyConfigure {

}
