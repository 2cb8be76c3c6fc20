package com.ralsalor.studio.plugin.wizards.newadapter;

import com.ralsalor.studio.plugin.composites.ProjectComposite;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newadapter.helper.NewAdapterHelper;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The fields that need to be set in order to create a new Ralsalor adapter.
 */
public class NewAdapterPage extends AbstractRalsalorWizardPage {
	
	private static Font font;
	
	/**
	 * System colours belong to the display and are shared, so they are never disposed here.
	 */
	private final static Color DISABLED_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
    private final static Color ENABLED_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
	
	private final IStructuredSelection selection;
	
	private Text adapterNameTextField;
	
	private ProjectComposite composite;
	
	private Combo adapterTypeCombo;
	
	private IProject selectedProject;
	
	private Text getProcField;
	private Text addProcField;
	private Text updateProcField;
	private Text deleteProcField;
	private Label getProcLabel;
	private Label addProcLabel;
	private Label updateProcLabel;
	private Label deleteProcLabel;
	
	/**
	 * A one-element array, so anonymous listeners can update the flag while the reference itself
	 * stays final.
	 */
	final boolean[] isAvailableOffline = new boolean[1];
	
	/** The appended text to differ offline adapter types */
	private static final String OFFLINE_APPENDED_TEXT = " Offline";
	
	/** Label that says the stored procedures are used to make the JSONStore offline. */
	private static final String CREATE_PROCEDURES_FOR_OFFLINE_JSON_STORE =
		"Create procedures for offline JSON store"; //$NON-NLS-1$

	private static final String ADAPTER_TYPE_LABEL =
		"Adapter type:"; //$NON-NLS-1$
	
	private static final String ADAPTER_NAME_LABEL =
		"Adapter name:"; //$NON-NLS-1$

	/** Label that says the deleteProcField is used to delete JSON data. */
	private static final String DELETE_DATA_PROCEDURE_LABEL =
			"Remove JSON data with:"; //$NON-NLS-1$
	
	/** Label that says the updateProcField is used to replace JSON data. */
	private static final String UPDATE_DATA_PROCEDURE_LABEL =
			"Replace JSON data with:"; //$NON-NLS-1$
	
	/** Label that says the addProcField is used to add JSON data. */
	private static final String ADD_DATA_PROCEDURE_LABEL =
			"Add JSON data with:"; //$NON-NLS-1$
	
	/** Label that says the getProcField is used to get JSON data. */
	private static final String GET_DATA_PROCEDURE_LABEL =
			"Retrieve JSON data with:"; //$NON-NLS-1$
	
	/**
	 * Constructs a new NewAdapterPage
	 * 
	 * @param pageName
	 *            a String name
	 * @param selection
	 *            a structured selection
	 */
	public NewAdapterPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		this.selection = selection;
	}

	@Override
	public void createControl(Composite parent) {
	    // The project selector's own selection event revalidates the page, so name and type checks
	    // follow the chosen project.
	    composite =  new ProjectComposite(parent, SWT.NONE) {
            @Override
            public void projectSelected(SelectionEvent e) {
                // revalidate every (possible) name and type when the project selection changes
                validatePage();
            }
        };
        
        // Every label and field created afterwards reuses this font.
        font = composite.getFont();
		
		// UI elements
		addAdapterTypeControl();
		addAdapterNameControl();
		addAdapterOfflineControl();
		
		// Selection and focus are set before validatePage, so the first validation sees the
		// preselected project.
		setSelectedProjectIfExistsInSelectionOrOnlyOne();
		setPageFocus();
		
		validatePage();
		// Errors from the first validation are cleared, so the page opens without complaining
		// about fields not yet filled in. The page-complete state set by validatePage stays as it
		// was.
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		
	}
	
	/**
	 * Sets the focus to an appropriate control on the page: either the "project"
	 * or the adapter "type" combo controls
	 */
	private void setPageFocus() {
		// set focus on adapter type control
		if (adapterTypeCombo != null) {
			adapterTypeCombo.setFocus();
		} else {
			composite.setFocusOnProjectCombo();
		}
	}
	
	private void addAdapterNameControl() {
		Label adapterNameLabel = new Label(composite, SWT.NONE);
		adapterNameLabel.setFont(font);
		adapterNameLabel.setText(ADAPTER_NAME_LABEL);
		
		adapterNameTextField = new Text(composite, SWT.BORDER);
		adapterNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		adapterNameTextField.setFont(font);
		
		adapterNameTextField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The proposed procedure names track the adapter name while offline mode is on.
				updateProcNameFields(adapterNameTextField.getText().trim());
				validatePage();
			}
		});
	}
	
	private void addAdapterTypeControl() {
		Label adapterTypeLabel = new Label(composite, SWT.NONE);
		adapterTypeLabel.setFont(font);
		adapterTypeLabel.setText(ADAPTER_TYPE_LABEL);

		adapterTypeCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
		adapterTypeCombo.setFont(font);
		adapterTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Only the online types are listed. The offline variant comes from the checkbox in
		// getAdapterType.
		for (AdapterType adapterType: AdapterType.values()) {
			if (adapterType.getName().toUpperCase().indexOf("OFFLINE") == -1) {
				adapterTypeCombo.add(adapterType.getName());
			} 
		}

		adapterTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// revalidate every (possible) name and type when the adapter type selection changes
				validatePage();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}
	
	private void addAdapterOfflineControl() {
		Composite checkBoxLabelCell = new Composite(composite, SWT.NONE);
    	GridData gridData = new GridData();
    	// The checkbox row spans both columns of the page grid.
    	gridData.horizontalSpan = 2;
    	checkBoxLabelCell.setLayoutData(gridData);
    	
    	GridLayout gridLayoutNoMargin = new GridLayout(2, false);
		gridLayoutNoMargin.marginWidth = 0;
		gridLayoutNoMargin.marginHeight = 0;
		gridLayoutNoMargin.horizontalSpacing = 0;
		gridLayoutNoMargin.marginTop = 12;
		checkBoxLabelCell.setLayout(gridLayoutNoMargin);
    	
		final Button offlineCheckBox = new Button(checkBoxLabelCell, SWT.CHECK);
		offlineCheckBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The flag is updated before updateProcNameFields, because that method returns
                // early unless the flag is set.
                isAvailableOffline[0] = offlineCheckBox.getSelection();
                updateProcNameFields(adapterNameTextField.getText().trim());
                toggleAdapterOfflineProcedureNameFields(isAvailableOffline[0]);
                
                // Turning offline mode off clears the procedure names, so they become empty
                // strings in performFinish. Turning it back on regenerates them from the adapter
                // name.
                if (!isAvailableOffline[0]) {
                	getProcLabel.setForeground(DISABLED_COLOR); 
                	addProcLabel.setForeground(DISABLED_COLOR); 
                	updateProcLabel.setForeground(DISABLED_COLOR); 
                	deleteProcLabel.setForeground(DISABLED_COLOR); 
                    getProcField.setText("");
                    addProcField.setText("");
                    updateProcField.setText("");
                    deleteProcField.setText("");
                } else {
                	getProcLabel.setForeground(ENABLED_COLOR); 
                	addProcLabel.setForeground(ENABLED_COLOR); 
                	updateProcLabel.setForeground(ENABLED_COLOR); 
                	deleteProcLabel.setForeground(ENABLED_COLOR); 
                }
            }
        });
		
		Label availableOfflineLabel = new Label(checkBoxLabelCell, SWT.NONE);
		availableOfflineLabel.setFont(font);
		availableOfflineLabel.setText(CREATE_PROCEDURES_FOR_OFFLINE_JSON_STORE);
		availableOfflineLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		addAdapterOfflineProcedureNameFields();
	}
	
	private void addAdapterOfflineProcedureNameFields() {
	    // Each of the four labels gets its own copy, as SWT layout data must not be shared.
	    GridData labelIndentGD = new GridData();
	    labelIndentGD.horizontalIndent = 25;
		
		getProcLabel = new Label(composite, SWT.NONE);
		getProcLabel.setFont(font);
		getProcLabel.setText(GET_DATA_PROCEDURE_LABEL);
		getProcLabel.setLayoutData(labelIndentGD);
		
		getProcField = new Text(composite, SWT.BORDER);
		getProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getProcField.setFont(font);
		getProcField.setEditable(true);
		
		addProcLabel = new Label(composite, SWT.NONE);
		addProcLabel.setFont(font);
		addProcLabel.setText(ADD_DATA_PROCEDURE_LABEL);
		addProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));
		
		addProcField = new Text(composite, SWT.BORDER);
		addProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addProcField.setFont(font);
		addProcField.setEditable(true);
		
		updateProcLabel = new Label(composite, SWT.NONE);
		updateProcLabel.setFont(font);
		updateProcLabel.setText(UPDATE_DATA_PROCEDURE_LABEL);
		updateProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));
		
		updateProcField = new Text(composite, SWT.BORDER);
		updateProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		updateProcField.setFont(font);
		updateProcField.setEditable(true);
		
		deleteProcLabel = new Label(composite, SWT.NONE);
		deleteProcLabel.setFont(font);
		deleteProcLabel.setText(DELETE_DATA_PROCEDURE_LABEL);
		deleteProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));
		
		deleteProcField = new Text(composite, SWT.BORDER);
		deleteProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteProcField.setFont(font);
		deleteProcField.setEditable(true);
		
		getProcLabel.setForeground(DISABLED_COLOR);
        addProcLabel.setForeground(DISABLED_COLOR);
        updateProcLabel.setForeground(DISABLED_COLOR);
        deleteProcLabel.setForeground(DISABLED_COLOR);
		
		// The fields start disabled, to match the unchecked offline checkbox.
		toggleAdapterOfflineProcedureNameFields(false);
	}
	
	/**
	 * Toggles the procedure names fields for adapter offline.
	 * @param show if false the text fields will be disabled, else they will be enabled.
	 */
	private void toggleAdapterOfflineProcedureNameFields(boolean show) {
		// The fields are always visible. Only their enabled state follows the checkbox.
		getProcField.setVisible(true);
        getProcLabel.setVisible(true);
        getProcField.setEnabled(show);
        
        addProcField.setVisible(true);
        addProcLabel.setVisible(true);
        addProcField.setEnabled(show);
        
        updateProcField.setVisible(true);
        updateProcLabel.setVisible(true);
        updateProcField.setEnabled(show);
        
        deleteProcField.setVisible(true);
        deleteProcLabel.setVisible(true);
        deleteProcField.setEnabled(show);
	}
	
	/**
	 * Updates the procedure names fields based on the adapter name that is typed in by the user.
     * 
	 * @param name the adapter name.
	 */
	private void updateProcNameFields(String name) {
		// Nothing is done while offline mode is off, so typing a name leaves the fields empty.
		if (!isAvailableOffline[0])
			return;
		// Example: "my_orders" becomes "My", since the text is cut at the first underscore after
		// index 0; the "s"-strip then leaves it as is. "Orders" becomes "Order", giving
		// getOrders/addOrder/updateOrder/deleteOrder.
		String capName = StringUtils.capitalize(name);
		if (capName.indexOf('_') > 0) {
			capName = capName.substring(0, capName.indexOf('_'));
		}
		if (capName.toLowerCase().endsWith("s")) {
			capName = capName.substring(0, capName.length()-1);
		}
		
		if (getProcField != null) {
			getProcField.setText("get" + capName + "s");
		}
		if (addProcField != null) {
			addProcField.setText("add" + capName);
		}
		if (updateProcField != null) {
			updateProcField.setText("update" + capName);
		}
		if (deleteProcField != null) {
			deleteProcField.setText("delete" + capName);
		}
	}
	
	/**
	 * Sets the selected project if any project is selected in the packaging explorer or if there is only one available project.
	 */
	private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {
		// When several elements qualify, the last one in the selection wins. Java projects are
		// taken even when not Ralsalor projects.
		for (Object element : selection.toList()) {
			if (element instanceof IJavaProject) {
				selectedProject = ((IJavaProject)element).getProject();
			} else if (element instanceof IResource && PluginUtils.isRalsalorProject(((IResource)element).getProject())) {
				selectedProject = ((IResource)element).getProject();
			}
		}
		
		if (selectedProject != null) {
		    composite.selectProject(selectedProject);
		} else {
		    composite.selectOnlyAvailableProject();
		}
	}
	
	/**
	 * Gets selected Ralsalor project
	 * 
	 * @return a IProject
	 */
	public IProject getSelectedProject() {
		// The project is looked up by the name in the selector, not taken from the preselected
		// field.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
	}
	
	/**
	 * Gets the adapter name
	 * 
	 * @return the adapter name
	 */
	public String getAdapterName() {
		return adapterNameTextField.getText().trim();
	}
	
	/**
	 * Checks if adapter is available-offline
	 * 
	 * @return true if adapter is available-offline, false otherwise.
	 */
	public boolean checkIsAvailableOffline() {
		return isAvailableOffline[0];
	}
	
	/**
	 * Gets the procedure used for get operation 
	 * 
	 * @return the procedure used for get operation (available-offline adapters only)
	 */
	public String getGetProcedureName() {
		return getProcField.getText().trim();
	}
	
	/**
	 * Gets the procedure used for add operation 
	 * 
	 * @return the procedure used for add operation (available-offline adapters only)
	 */
	public String getAddProcedureName() {
		return addProcField.getText().trim();
	}
	
	/**
	 * Gets the procedure used for update operation 
	 * 
	 * @return the procedure used for update operation (available-offline adapters only)
	 */
	public String getUpdateProcedureName() {
		return updateProcField.getText().trim();
	}
	
	/**
	 * Gets the procedure used for delete operation 
	 * 
	 * @return the procedure used for delete operation (available-offline adapters only)
	 */
	public String getDeleteProcedureName() {
		return deleteProcField.getText().trim();
	}
	
	/**
	 * Gets the adapter type
	 * 
	 * @return the adapter type
	 */
	public AdapterType getAdapterType() {
		String adapterTypeText = adapterTypeCombo.getText();
		
		if (checkIsAvailableOffline()) {
			// Example: "HTTP Adapter" with offline on becomes "HTTP Adapter Offline". The result
			// is null if the combo is empty.
			adapterTypeText = adapterTypeText + OFFLINE_APPENDED_TEXT;
		}
		return AdapterType.getAdapterTypeByName(adapterTypeText);
	}

	@Override
	protected IStatus doPageValidation() {
		// The checks run in order and stop at the first ERROR. Warnings are overwritten by later
		// checks.
		IStatus pageStatus = NewAdapterHelper.validateProjectSelection(composite.getProjectName());
		
		if (pageStatus.getSeverity() != IStatus.ERROR) {
			pageStatus = NewAdapterHelper.validateAdapterName(getSelectedProject(), getAdapterName());					
		}
		
		if (pageStatus.getSeverity() != IStatus.ERROR) {
			// Only the base combo text is validated, without the offline suffix.
			pageStatus = NewAdapterHelper.validateAdapterType(getSelectedProject(), adapterTypeCombo.getText());					
		}
		
		return pageStatus;
	}
}
