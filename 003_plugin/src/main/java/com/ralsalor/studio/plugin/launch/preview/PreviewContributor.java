package com.ralsalor.studio.plugin.launch.preview;

import com.ralsalor.common.type.Environment;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for contributions to the application preview.
 *
 */
public abstract class PreviewContributor {

	/**
	 * Called from PreviewApplicationEnvironmentLaunchConfigurationDelegate when rendering the preview.
	 * 
	 * Overrides of this method must not throw exceptions.
	 *
	 * @param environment Environment, which is going to preview.
	 * @param htmlPath The base url that will be used for preview which can be changed by the method.
	 * @param src "src" part of the query string that will be used for preview.
	 * @param queryString query string that will be used for preview which can be changed by the method.
	 * @param serverHost The host of the Ralsalor Server.
	 * @param serverPort The port of the Ralsalor Server.
	 */
	public void updateURL(Environment environment, StringBuilder htmlPath, String src, StringBuilder queryString, String serverHost, int serverPort) {
	}

	/**
	 * Configures the Dimensions tab in the Preview view.
	 *
	 * Implementations of this method must not apply their contribution if this contribution was already applied.
	 * Implementations of this method must not throw exceptions.
	 *
	 * @param environment Currently selected Environment.
	 * @param dimComposite The Dimensions composite.
	 */
	public void updateDimensionComposite(Environment environment, Composite dimComposite) {
	}

	/**
	 * Configures the Presets tab in the Preview view.
	 *
	 * Implementations of this method must not apply their contribution if this contribution was already applied.
	 * Implementations of this method must not throw exceptions.
	 *
	 * @param environment Currently selected Environment.
	 * @param presetsComposite The Presets composite.
	 */
	public void updatePresetsComposite(Environment environment, Composite presetsComposite){
	}
	
	/**
	 * Configures the Skins tab in the Preview view.
	 *
	 * Implementations of this method must not apply their contribution if this contribution was already applied.
	 * Implementations of this method must not throw exceptions.
	 *
	 * @param environment Currently selected Environment.
	 * @param skinsComposite The Skins composite.
	 */
	public void updateSkinsComposite(Environment environment, Composite skinsComposite) {
	}

	/**
	 * Implementations of this method must not apply their contribution if this contribution was already applied.
	 * Implementations of this method must not throw exceptions.
	 *
	 * @param environment Currently selected Environment.
	 * @param widthHeightComposite The Width & Height Composite.
	 */
	public void updateWidthHeightComposite(Environment environment, Composite widthHeightComposite) {
	}

	/**
	 * Provides details for the preview configuration validation.
	 * 
	 * @param environment Environment, which is going to preview.
	 * @return True if this contributor provides information for the configuration validation. Otherwise false.
	 */
	public boolean isValidatingConfiguration(Environment environment) {
		// By default a contributor takes no part in validation unless a subclass overrides this.
		return false;
	}

	/**
	 * Validates the preview configuration.
	 *
	 * @param projectName The project to which the preview configuration belongs.
	 * @param applicationName The application to which the preview configuration belongs.
	 * @param environmentName The name of currently selected environment.
	 * @param presetName The currently selected Preset.
	 * @param skinName The currently selected Skin.
	 * @param height The currently selected height.
	 * @param width The currently selected width.
	 * @param isValidDimensions Whether the Height and Width values are valid or not.
	 * @param areCheckboxesHandled Whether the checkboxes are to be handled as well.
	 * @return True if the configuration is valid.
	 */
	public boolean isConfigurationValid(String projectName, String applicationName, String environmentName, String presetName, String skinName, String height, String width, boolean isValidDimensions, boolean areCheckboxesHandled) {
		// The default accepts every configuration, so a contributor that doesn't override this
		// never vetoes one.
		return true;
	}

}
