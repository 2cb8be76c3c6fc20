/*
 * Registers no defaults, so every key falls back to the store's own default values.
 */
package com.ralsalor.studio.plugin.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
	}

	public void initializeDefaultPreferences() {
		
	}

}
