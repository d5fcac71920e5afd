/*
 * Enumerates four view states; the enum carries no behavior beyond its constants.
 */
package org.talvevan.ide.tools.liveexpressions;

public enum ViewState {
	NO_DEBUG, DEBUG, DEBUG_LIVE, LIVE_POLL
}
