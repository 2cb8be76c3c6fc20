/*
 * Supplies the "Desktop" header text and the desktop display names to the shared category layout,
 * which builds one unchecked, disabled checkbox row per name while constructing.
 */
package com.ralsalor.studio.plugin.composites.environment;

import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.wizards.newenvironment.NewEnvironmentPage;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

public class DesktopEnvironmentCategoryComposite extends
		EnvironmentCategoryComposite {
	
	public DesktopEnvironmentCategoryComposite(Composite parent,
			NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler) {
		super(parent, "Desktop", environmentCheckBoxSelectionHandler);
	}
	
	/**
	 * Called from the superclass constructor before this class's constructor body finishes, so it
	 * must not depend on state set in this subclass.
	 */
	@Override
	protected Collection<String> getEnvironmentDisplayNames() {
		return EnvironmentUtils.getDesktopEnvironmentsDisplayNames();
	}

}
