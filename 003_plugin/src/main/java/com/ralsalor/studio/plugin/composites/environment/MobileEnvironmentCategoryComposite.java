/*
 * Supplies the "Mobile" header and the mobile environment display names; the shared base class
 * turns each name into one checkbox row during construction.
 */
package com.ralsalor.studio.plugin.composites.environment;

import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.wizards.newenvironment.NewEnvironmentPage;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

public class MobileEnvironmentCategoryComposite extends
		EnvironmentCategoryComposite {
	
	public MobileEnvironmentCategoryComposite(Composite parent,
			NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler) {
		super(parent,  "Mobile", environmentCheckBoxSelectionHandler);
	}
	
	/**
	 * Runs from within the base constructor, so it must not rely on anything this subclass would
	 * initialise afterwards.
	 */
	@Override
	protected Collection<String> getEnvironmentDisplayNames() {
		return EnvironmentUtils.getMobileEnvironmentsDisplayNames();
	}
	
}
