/*
 * Builds a launch configuration tab for choosing a project, an adapter and a procedure, and for
 * typing the procedure's comma-separated parameters. These are stored as the projectName,
 * adapterName, procedureName and jsFunctionParameters attributes. Picking a project first builds
 * it when auto-build is off. Picking a project or an adapter refills the procedure combo and drops
 * the parameter area. Picking a procedure rebuilds that area with the function signature taken
 * from the adapter's JS implementation. initializeFrom restores the values in dependency order,
 * because each selection fills the control the next step reads. Parameters are valid when, wrapped
 * in brackets, they parse as a JSON array.
 */
package com.ralsalor.studio.plugin.launch.invoke.procedures;

import com.ibm.json.java.JSONArray;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.composites.ProjectAdapterComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterJSImplFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InvokeProcedureLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeProcedureLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private ProjectAdapterComposite composite;

	/**
	 * Disabled until updateProcedureNameCombo has filled it for the first time.
	 */
	private Combo procedureNameCombo;

	// control UI for parameters

	private Composite jsFunctionContainer;
	/**
	 * Null whenever no procedure's parameter controls exist. canSave, performApply and
	 * initializeParametersFromConfiguration depend on that null check.
	 */
	private Text jsFunctionParametersText;
	private Label jsFunctionOptionsWarning;
	private static final String PARAMETERS_MUST_BE_VALID_MESSAGE= "ERROR: 'parameters' contains an invalid parameter value (hint:strings must be surrounded with quotes).";
	/**
	 * True only while initializeFrom runs. performApply then writes nothing, so applies triggered
	 * by the selections made while restoring cannot store half-restored values.
	 */
	private boolean currentlyInitializingFromConfiguration = false;

	@Override
	public String getName() {
		return "Invoke Procedure Data";
	}

	@Override
	public void createControl(Composite parent) {
		// The anonymous subclass ties the composite's project and adapter events to this tab's
		// procedure and parameter controls.
		composite = new ProjectAdapterComposite(parent, SWT.NONE) {

			@Override
			public void adapterSelected(SelectionEvent e) {
				// A new adapter has different procedures, so the combo is refilled and any
				// parameter controls for the old procedure are removed.
				updateProcedureNameCombo();
				deleteParameterControls();
				updateLaunchConfigurationDialog();
			}

			@Override
			public void preProjectSelected(SelectionEvent e) {
				// The build runs before postProjectSelected reads the adapter files, so procedure
				// names come from an up-to-date project.
				IProject project = getSelectedProject();
				if (project != null && project.exists()) {
					try {
						runBuild(project);
					} catch (CoreException e1) {
						// Build failures are ignored
					}
				}
			}

			@Override
			public void postProjectSelected(SelectionEvent e) {
				updateProcedureNameCombo();
				deleteParameterControls();
				updateLaunchConfigurationDialog();
			}

			@Override
			public void postAdapterComboUpdated() {
				// nothing to do here
			}
		};

		createProcedureNameControl();
		setPageFocus();
		// Clears any leftover message so a freshly created tab starts without an error line.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	private void createProcedureNameControl() {
		Font font = composite.getFont();
		Label procedureNameLabel = new Label(composite, SWT.NONE);
		procedureNameLabel.setFont(font);
		procedureNameLabel.setText("Procedure name :");

		// Read-only means only procedure names read from the adapter can be chosen.
		procedureNameCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		procedureNameCombo.setFont(font);
		procedureNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		procedureNameCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The old container is disposed before a new one is built, so at most one
				// parameter area exists at a time.
				deleteParameterControls();
				createParameterControls();
				updateLaunchConfigurationDialog();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				deleteParameterControls();
				createParameterControls();
				updateLaunchConfigurationDialog();
			}
		});
		// Enabled again by updateProcedureNameCombo after the first project or adapter selection.
		procedureNameCombo.setEnabled(false);
	}

	private void createParameterControls() {
		try {

			Font font = composite.getFont();

			String procedureName = procedureNameCombo.getText();
			IProject project = getSelectedProject();
			String adapterName = composite.getAdapterName();

			IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
			AdapterFolderHandler adapterFolderHandler = adapterFolder.getAdapter(AdapterFolderHandler.class);

			createJsParameterControl(font, procedureName, adapterFolderHandler);
			// A full relayout is needed so the newly added container and its children become
			// visible and sized.
			composite.layout(true, true);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private void createJsParameterControl(Font font, String procedureName, AdapterFolderHandler adapterFolderHandler) throws Exception {
		// The container spans two columns of the composite's grid, taking the full row below the
		// procedure combo.
		jsFunctionContainer = new Composite(composite, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginTop = 20;
		jsFunctionContainer.setLayout(layout);

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_END);
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		jsFunctionContainer.setLayoutData(gridData);
		jsFunctionContainer.setFont(font);

		final Label signatureLabel = new Label(jsFunctionContainer, SWT.NONE);
		signatureLabel.setText("Signature: ");
		signatureLabel.setFont(font);

		final Label jsFunctionSignature = new Label(jsFunctionContainer, SWT.BORDER | SWT.WRAP);
		jsFunctionSignature.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String functionSignature = getJSFunctionSignature(adapterFolderHandler, procedureName);
		jsFunctionSignature.setText(functionSignature);
		jsFunctionSignature.setFont(font);

		final Label paramsLabel = new Label(jsFunctionContainer, SWT.NONE);
		paramsLabel.setText("Parameters (comma-separated): ");
		paramsLabel.setFont(font);
		GridData paramsLayout = new GridData();
		paramsLayout.verticalIndent = 10;
		paramsLabel.setLayoutData(paramsLayout);

		jsFunctionParametersText = new Text(jsFunctionContainer, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData paramsGridData = new GridData(GridData.FILL_HORIZONTAL);
		paramsGridData.heightHint = 75;
		jsFunctionParametersText.setLayoutData(paramsGridData);
		jsFunctionParametersText.setFont(font);
		// Each edit triggers a dialog update, which in turn reruns canSave and isValid and
		// refreshes the warning label.
		jsFunctionParametersText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});

		GridData warningGrid = new GridData(GridData.FILL_HORIZONTAL);
		jsFunctionOptionsWarning = new Label(jsFunctionContainer, SWT.WRAP);
		jsFunctionOptionsWarning.setLayoutData(warningGrid);
		// A system color is shared by the display, so it is not allocated here and not disposed.
		Color red = jsFunctionContainer.getFont().getDevice().getSystemColor(SWT.COLOR_RED);
		jsFunctionOptionsWarning.setForeground(red);
		jsFunctionOptionsWarning.setBackground(jsFunctionContainer.getBackground());
		jsFunctionOptionsWarning.setText("");
	}

	private String getJSFunctionSignature(AdapterFolderHandler adapterFolderHandler, String procedureName) throws Exception {
		AdapterJSImplFileHandler jsFileHandler = adapterFolderHandler.getAdapterJSImplFileHandler();
		return jsFileHandler.getFunctionSignature(procedureName);
	}

	/**
	 * Disposing the container also disposes its children, so their fields are nulled to keep the
	 * null checks elsewhere accurate.
	 */
	private void deleteParameterControls() {

		if (jsFunctionContainer != null) {
			jsFunctionContainer.dispose();
			jsFunctionContainer = null;
			jsFunctionParametersText = null;
			jsFunctionOptionsWarning = null;
		}
	}

	/**
	 * The text is wrapped in brackets before parsing. For example, 1, "a" becomes [1, "a"] and is
	 * accepted, while 1, a fails and sets the red warning. Empty text becomes [] and is accepted.
	 * The label is updated only while it exists.
	 */
	private boolean validateIsJsonArray(String json) {

		try {
			JSONArray.parse("[" + json + "]");

			if (jsFunctionOptionsWarning != null) {
				jsFunctionOptionsWarning.setText("");
			}

			return true;
		} catch (IOException e) {
			if (jsFunctionOptionsWarning != null) {
				jsFunctionOptionsWarning.setText(PARAMETERS_MUST_BE_VALID_MESSAGE);
			}

			return false;
		}

	}

	private void updateProcedureNameCombo() {
		// The old entries are cleared first, so a project or adapter change never leaves
		// procedures from the previous adapter.
		procedureNameCombo.removeAll();
		try {
			IProject project = getSelectedProject();
			String adapterName = composite.getAdapterName();

			// With no adapter selected the combo stays empty, but it is still enabled below.
			if (!adapterName.isEmpty()) {
				IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
				AdapterFolderHandler adapterFolderHandler = adapterFolder.getAdapter(AdapterFolderHandler.class);
				AdapterXMLFileHandler adapterXMLFileHandler = adapterFolderHandler.getAdapterXMLFileHandler();
				for (String procedureName : adapterXMLFileHandler.getProcedureNames()) {
					procedureNameCombo.add(procedureName);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}

		procedureNameCombo.setEnabled(true);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		currentlyInitializingFromConfiguration = true;
		try {
			// The order matters: selecting the project fills the adapter list, selecting the
			// adapter fills the procedures, and the procedure selection creates the parameter text
			// that the last step fills.
			initializeProjectFromConfiguration(configuration);
			initializeAdapterFromConfiguration(configuration);
			initializeProcedureFromConfiguration(configuration);
			initializeParametersFromConfiguration(configuration);
		} catch (CoreException e) {
			logger.error(e);
		}
		currentlyInitializingFromConfiguration = false;
	}

	private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String projectName = configuration.getAttribute("projectName", "");
		composite.selectProject(projectName);
	}

	private void initializeAdapterFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String adapterName = configuration.getAttribute("adapterName", "");
		composite.selectAdapter(adapterName);
	}

	private void initializeProcedureFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		String procedureName = configuration.getAttribute("procedureName", "");
		// SWT's select does not fire selection events, so notifyListeners is called to run
		// widgetSelected and create the parameter controls. If the stored name is not among the
		// items, nothing is selected and no parameter controls appear.
		for (int i = 0; i < procedureNameCombo.getItems().length; i++) {
			if (procedureNameCombo.getItem(i).equals(procedureName)) {
				procedureNameCombo.select(i);
				procedureNameCombo.notifyListeners(SWT.Selection, null);
				break;
			}
		}
	}

	private void initializeParametersFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
		// The text exists only if the stored procedure was found and selected in the previous
		// step.
		if (jsFunctionParametersText != null) {
			String functionParameters = configuration.getAttribute("jsFunctionParameters", "");
			jsFunctionParametersText.setText(functionParameters);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if(!currentlyInitializingFromConfiguration) {
			configuration.setAttribute("projectName", composite.getProjectName());
			configuration.setAttribute("adapterName", composite.getAdapterName());
			configuration.setAttribute("procedureName", procedureNameCombo.getText());
			// Without parameter controls, the attribute is left untouched and keeps whatever value
			// the configuration already had.
			if (jsFunctionParametersText != null) {
				configuration.setAttribute("jsFunctionParameters", jsFunctionParametersText.getText());
			}
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public boolean canSave() {
		// Accept only when everything is selected and the parameters are valid.
		return !composite.getProjectName().isEmpty() && !composite.getAdapterName().isEmpty() && !procedureNameCombo.getText().isEmpty() && jsFunctionParametersText != null && validateIsJsonArray(jsFunctionParametersText.getText());
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		try {
			// This checks the stored attributes rather than the widgets. The validateIsJsonArray
			// call can still change the warning label if it is shown.
			return !launchConfig.getAttribute("projectName", "").isEmpty() && !launchConfig.getAttribute("adapterName", "").isEmpty() && !launchConfig.getAttribute("procedureName", "").isEmpty() && validateIsJsonArray(launchConfig.getAttribute("jsFunctionParameters", ""));
		} catch (CoreException e) {
			logger.error(e);
		}
		return false;
	}

	private void setPageFocus() {
		composite.setFocusOnProjectCombo();
	}

	/**
	 * Returns null when no project name is selected, so callers must check before using the
	 * project.
	 */
	private IProject getSelectedProject() {
		String projectName = composite.getProjectName();

		// Getting the related project by name
		if (!PluginUtils.isEmptyStringOrNull(projectName)) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}

		return null;
	}

	/**
	 * An incremental build is run only when auto-build is off.
	 */
	private void runBuild(IProject project) throws CoreException {
		// if automatic build is on, we don't need to run the project build explicitly
		if (!ResourcesPlugin.getWorkspace().isAutoBuilding()) {
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		}
	}

}
