/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.settings.model;

/** An include path, macro or similar setting of a language. */
public interface ICLanguageSettingEntry {
}
