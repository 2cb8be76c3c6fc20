package com.ralsalor.studio.plugin.launch;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.composites.PredefinedDimension;
import com.ralsalor.studio.plugin.composites.ProjectApplicationEnvironmentDimensionComposite;
import com.ralsalor.studio.plugin.launch.preview.PreviewContributor;
import com.ralsalor.studio.plugin.launch.preview.PreviewContributorRegistry;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Preview tab that adds skin, preset device and width/height attributes, and lets enabled preview
 * contributors take over validation.
 */
public abstract class AbstractEnvironmentPreviewLaunchConfigurationTab extends AbstractApplicationLaunchConfigurationTab{
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AbstractEnvironmentPreviewLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	protected ProjectApplicationEnvironmentDimensionComposite composite;
	private boolean currentlyInitializingFromConfiguration = false;
	private List<PreviewContributor> previewContributors = null;

	public AbstractEnvironmentPreviewLaunchConfigurationTab() {
		// The contributors are read once when the tab is constructed; contributors enabled later
		// are not seen by this tab.
		previewContributors = PreviewContributorRegistry.getEnabledPreviewContributors();
	}
	
	/**
	 * Create the <strong>project</strong>, <strong>application</strong> and 
	 * <strong>environment</strong> and preview dimension selection/combination composite
	 */
	@Override
	public void createControl(final Composite parent) {

		composite = new ProjectApplicationEnvironmentDimensionComposite(parent, SWT.NONE){

			@Override
			public void postProjectSelected(SelectionEvent e) {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void postEnvironmentComboUpdated() {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void postResourceComboUpdated() {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();			
			}

			@Override
			public void resourceSelected(SelectionEvent e) {
				updateEnvironmentNameCombo();
				postResourceComboUpdated();
			}

			@Override
			public void heightChanged(ModifyEvent e) {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
				
			}

			@Override
			public void widthChanged(ModifyEvent e) {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();					
			}

			@Override
			public void presetChanged(SelectionEvent e) {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

			@Override
			public void skinChanged(SelectionEvent e) {
				AbstractEnvironmentPreviewLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
			}

		};

		setPageFocus();
		setErrorMessage(null);
		setMessage(null);

		setControl(composite);

	}

	/**
	 * Initialize the tab values from the launch configuration
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		currentlyInitializingFromConfiguration = true;
		super.initializeFrom(configuration);
		try {
			initializeDimensionFromConfiguration(configuration);
		} catch (CoreException e) {
			logger.error(e);
		}
		currentlyInitializingFromConfiguration = false;
	}

	/**
	 * Set the values from the configuration to the environment and dimension selection/combination 
	 * 
	 * @param configuration
	 * @throws CoreException
	 */
	private void initializeDimensionFromConfiguration(	ILaunchConfiguration configuration)throws CoreException {

		// The environment is selected first because the default dimensions below depend on the
		// environment the composite actually holds.
		composite.selectEnvironment(configuration.getAttribute("environmentName", ""));
		
		final Environment env = Environment.get(composite.getEnvironmentName());
		final PredefinedDimension preDim = PredefinedDimension.getDefault(env);
		
		// A dimension of 0 becomes "", so the field shows empty instead of "0".
		final String height = preDim.getHeight() == 0 ? "" : String.valueOf(preDim.getHeight());
		final String width = preDim.getWidth() == 0 ? "" : String.valueOf(preDim.getWidth());
		// When an attribute is missing, the fallback is the composite's current skin or the
		// environment's default preset and sizes.
		composite.selectSkin(configuration.getAttribute("skinName", composite.getSkinName()));
		composite.selectPreset(configuration.getAttribute("presetDeviceName", preDim.getName()));

		composite.setHeight(configuration.getAttribute("previewHeightName", height));
		composite.setWidth(configuration.getAttribute("previewWidthName", width));
	}
	
	/**
	 * Update the launch configuration based on the tab's values 
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Unlike the sibling tab, the superclass call is inside the guard too, so nothing is
		// written during initialization.
		if (!currentlyInitializingFromConfiguration){
			super.performApply(configuration);
			configuration.setAttribute("environmentName", composite.getEnvironmentName());
			configuration.setAttribute("skinName", composite.getSkinName());
			configuration.setAttribute("presetDeviceName", composite.getPresetsName());
			configuration.setAttribute("previewHeightName", composite.getHeight());
			configuration.setAttribute("previewWidthName", composite.getWidth());
		}
	}
	
	/**
	 * Check whether this tab is valid for save, i.e. valid configuration is set 
	 */
	@Override
	public boolean canSave() {
		return isConfigurationValid(composite.getProjectName(), 
				composite.getResourceName(),
				composite.getEnvironmentName(),
				composite.getPresetsName(),
				composite.getSkinName(),
				composite.getHeight(),
				composite.getWidth());
	}
	
	/**
	 * Check whether a launch configuration is valid, i.e. valid configuration is set
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try{
			// A configuration with no unsaved changes is accepted without checking its fields.
			if ( !(launchConfig instanceof ILaunchConfigurationWorkingCopy && ((ILaunchConfigurationWorkingCopy) launchConfig).isDirty()) ) return true;
			
			return isConfigurationValid(launchConfig.getAttribute("projectName", ""), 
					launchConfig.getAttribute("applicationName", ""), 
					launchConfig.getAttribute("environmentName", ""),
					launchConfig.getAttribute("presetDeviceName", ""),
					launchConfig.getAttribute("skinName", ""),
					launchConfig.getAttribute("previewHeightName", ""),
					launchConfig.getAttribute("previewWidthName", ""));
		}catch (CoreException e) {
			logger.error(e);
			return false;
		}
	}
	
	/**
	 * No defaults for this configuration
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {		
	}

	/**
	 * Check that the configuration of {project,application,environment,width,height} is not empty
	 * 
	 * @param projectName
	 * @param applicationName
	 * @param applicationEnvironmentName
	 * @param width
	 * @param height
	 * @return true if this configuration is valid
	 */
	private boolean isConfigurationValid(String projectName,
			String applicationName,
			String applicationEnvironmentName,
			String presetName,
			String skinName,
			String height,
			String width) {
		
		// First validate that the height and width are valid.
		boolean isValidDimensions = composite.isValidDimensions(height, width);
		
		// If we have any preview contributors in the system we check with them on any configuration that they want to validate.
		if (previewContributors != null && !previewContributors.isEmpty()) {
			
			// Records whether any contributor claimed this environment; if none did, the default
			// checks below apply.
			boolean validationByContributor = false;
			for (PreviewContributor contributor : previewContributors) {
				try {
					// Every contributor that can validate the configuration must accept it
					if (contributor.isValidatingConfiguration(Environment.get(applicationEnvironmentName))) {
						// Every claiming contributor must accept the configuration; a single
						// rejection makes it invalid.
						validationByContributor = true;
						
						if (! contributor.isConfigurationValid(projectName, applicationName, 
								   applicationEnvironmentName, presetName, skinName, height, width, isValidDimensions, true)) {
							return false;	
						}
					}
				} catch (Exception e) {
					// We log and continue - errors reported by preview contributors SHOULD NOT affect the validation.
					logger.error("A preview contributor threw an exception while validating the configuration", e);
				}
			}
			
			// The contributors validated the configuration
			if (validationByContributor) {
				// When at least one contributor accepted, the default skin, preset and name checks
				// are skipped.
				return true;
			}
		}
		
		// Default rule: the dimensions must be valid, and skin, preset, project, application and
		// environment must all be non-empty.
		return composite.isValidDimensions(height, width) && !skinName.isEmpty() && !presetName.isEmpty() &&
			  !(projectName.isEmpty() || applicationName.isEmpty() || applicationEnvironmentName.isEmpty());
	}

	@Override
	protected AbstractProjectResourceComposite getComposite() {
		return composite;
	}
}
