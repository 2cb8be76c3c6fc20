/*
 * Holds the string identifiers the launch code shares: launch group IDs, launch configuration type
 * IDs, and the attribute keys under which each configuration stores its settings. Type IDs are
 * looked up through ILaunchManager.getLaunchConfigurationType, as the build shortcut does.
 * Attribute keys are written and read with setAttribute and getAttribute by the shortcut, the tabs
 * and the delegates. Saved configurations keep their values under these exact strings, so changing
 * a value here leaves existing configurations without a readable setting for it.
 */
package com.ralsalor.studio.plugin.launch;

/*********************
 * This class will host all relative constants for Ralsalor Launch configurations
 *
 */
public class LaunchConstants {

	// Ralsalor launch group
	public static final String RALSALOR_LAUNCH_GROUP = "com.ralsalor.studio.plugin.launch.group";
	/**
	 * Group identifier for the IPAS launch configurations, kept apart from the general Ralsalor
	 * launch group.
	 */
	public static final String RALSALOR_LAUNCH_IPAS_GROUP = "com.ralsalor.studio.plugin.launch.ipasgroup";
	
	// Ralsalor application launch configuration
	public static final String DEPLOY_IPAS_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.ipas.configurationType";
	/**
	 * Each configuration type ID below has to match the ID the launch manager knows the type by;
	 * otherwise getLaunchConfigurationType finds no type.
	 */
	public static final String DEPLOY_ADAPTER_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.deploy.adapter.configurationType";
	public static final String DEPLOY_APPLICATION_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.deploy.app.configurationType";
	public static final String BUILD_APPLICATION_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.build.app.configurationType";
	public static final String BUILD_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.build.app.env.configurationType";
	/**
	 * The preview type uses the same "build.app" style naming as the others but has its own
	 * distinct ID.
	 */
	public static final String PREVIEW_APPLICATION_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.preview.configurationType";

	// Ralsalor adapter launch configuration
	public static final String INVOKE_PROCEDURE_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.invoke.procedure.configurationType";
	/**
	 * Dynamic procedure invocation is a separate configuration type from plain procedure
	 * invocation, so configurations of one are not listed under the other.
	 */
	public static final String INVOKE_DYNAMIC_PROCEDURE_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.invoke.dynamic.procedure.configurationType";
	
	// xcode procedure launch configuration
	public static final String RUN_XCODE_PROJECT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.run.xcode.project.configurationType";

	// windows8 procedure launch configuration
	public static final String RUN_WINDOWS8_PROJECT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.run.windows8.project.configurationType";

	// Ralsalor shell building launch configuration
	public static final String BUILD_INNER_APPLICATION_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.build.app.inner.configurationType";
	/**
	 * The inner-application IDs extend the "build.app" IDs with ".inner", which keeps them
	 * distinct types from the ordinary build types.
	 */
	public static final String BUILD_INNER_APPLICATION_ENVIRONMENT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.build.app.inner.env.configurationType";
	public static final String BUILD_SHELL_COMPONENT_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.build.component.configurationType";

	// Ralsalor native running launch configuration
	public static final String DEPLOY_NATIVE_APPLICATION_LAUNCH_CONFIGURATION_TYPE = "com.ralsalor.studio.plugin.launch.deploy.native.app.configurationType";

	// Launch configuration attributes
	public static final String ATTRIBUTE_PROJECT_NAME = "projectName";
	/**
	 * The delegate helpers read these keys with an empty-string default and treat empty as
	 * missing, throwing a RuntimeException for the application, environment and shell component
	 * names.
	 */
	public static final String ATTRIBUTE_ADAPTER_NAME = "adapterName";
	public static final String ATTRIBUTE_APPLICATION_NAME = "applicationName";
	public static final String ATTRIBUTE_ENVIRONMENT_NAME = "environmentName";
	public static final String ATTRIBUTE_PROCEDURE_NAME = "procedureName";
	public static final String ATTRIBUTE_JS_FUNCTION_PARAMETERS = "jsFunctionParameters";
	/**
	 * The constant name differs from the stored key: configurations hold this setting under
	 * "adapterType".
	 */
	public static final String ATTRIBUTE_DYNAMIC_PROCEDURE_TYPE = "adapterType";
	public static final String ATTRIBUTE_CONNECT_AS = "connectAs";
	public static final String ATTRIBUTE_TIMEOUT = "timeout";
	public static final String ATTRIBUTE_PREPARED_STATEMENT = "preparedStatement";
	/**
	 * A service path rather than an attribute key, although it sits among the attribute keys.
	 */
	public static final String INVOKE_PROCEDURE_SERVICE_NAME = "/dev/invoke";
	public static final String ATTRIBUTE_PRESET_DEVICE_NAME = "presetDeviceName";
	/**
	 * The height and width keys end in "Name"; those strings are what is stored, whatever the
	 * setting holds.
	 */
	public static final String ATTRIBUTE_PREVIEW_HEIGHT_NAME = "previewHeightName";
	public static final String ATTRIBUTE_PREVIEW_WIDTH_NAME = "previewWidthName";
	public static final String ATTRIBUTE_PREVIEW_ORIENTATION = "previewOrientation";
	/**
	 * When this key is absent, getSkin in the base delegate falls back to "default" instead of
	 * failing.
	 */
	public static final String ATTRIBUTE_SKIN_NAME = "skinName";
	public static final String ATTRIBUTE_SHELL_COMPONENT_NAME = "shellComponentName";
	
	// Attributes for IPAS
	public static final String ATTRIBUTE_IPAS_HOST = "ipasHost";
	public static final String ATTRIBUTE_IPAS_USERNAME = "ipasUsername";
	public static final String ATTRIBUTE_IPAS_PASSWORD = "ipasPassword";
	public static final String ATTRIBUTE_IPAS_DEPLOY = "ipasDeployVap";
	public static final String ATTRIBUTE_IPAS_APP_NAMES = "ipasAppNames";
	public static final String ATTRIBUTE_IPAS_ADAPTER_NAMES = "ipasAdapterNames";
	/**
	 * These two strings are values stored under attributes, not keys.
	 */
	public static final String UNCHECKED = "unchecked";
	public static final String CHECKED = "checked";
	/**
	 * Stored under "ipasWarFile".
	 */
	public static final String ATTRIBUTE_IPAS_WAR = "ipasWarFile";

	/**
	 * The key "ralsalorProjectPath" is separate from ATTRIBUTE_PROJECT_NAME; a configuration may
	 * carry either one.
	 */
	public static final String ATTRIBUTE_PROJECT_PATH = "ralsalorProjectPath";
	
	
}
