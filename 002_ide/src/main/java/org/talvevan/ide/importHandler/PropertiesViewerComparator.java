package org.talvevan.ide.importHandler;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Passes an optional string comparator on to ViewerComparator and adds no sorting rules of its
 * own.
 */
public class PropertiesViewerComparator extends ViewerComparator {
	/**
	 * Creates a new instance using the default comparator.
	 */
	public PropertiesViewerComparator() {
		super();
	}
	
	/**
	 * Creates a new instance using the given comparator.
	 *
	 * @param comparator the comparator to use for sorting
	 */
	public PropertiesViewerComparator(Comparator<? super String> comparator) {
		super(comparator);		
	}

}
