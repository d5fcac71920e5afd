/*
 * Wraps a JFreeChart Millisecond built from an epoch-millisecond value. If the superclass's
 * first-millisecond or last-millisecond lookup throws ClassCastException, it falls back to getTime
 * of the start or end Date.
 */
package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.time.Instant;
import java.util.Date;

import org.jfree.data.time.Millisecond;

/**
 * The Class SafeMillisecond.
 */
public class SafeMillisecond extends Millisecond {

	private static final long serialVersionUID = 1L;

	public SafeMillisecond(long milliseconds) {
		super(Date.from(Instant.ofEpochMilli(milliseconds)));
	}

	@Override
    public long getFirstMillisecond() {
        // Only ClassCastException is caught, so any other exception from the superclass still
        // propagates.
        try {
            return super.getFirstMillisecond();
        } catch (ClassCastException e) {
            return getStart().getTime();
        }
    }

    @Override
    public long getLastMillisecond() {
        try {
            return super.getLastMillisecond();
        } catch (ClassCastException e) {
            return getEnd().getTime();
        }
    }
}
