/*
 * Wizard page where the user picks a project, an application and an adapter, then chooses which
 * adapter procedures retrieve, add, replace and remove JSON data. The anonymous project/resource
 * composite drives the flow: selecting a project reloads the adapter list and the active-project
 * flag, and selecting an application records its name and common/js folder. Choosing an adapter
 * reads that adapter's XML file, fills all four procedure combos with its procedure names and
 * preselects one per combo by name prefix. validatePage runs after each change; it shows the first
 * failed rule as the error and, once everything passes, copies the chosen names into the shared
 * ClientJsonStoreConfig.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.composites.AbstractProjectResourceComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.xml.sax.SAXException;

public class AdapterInfoPage extends WizardPage {
	
	private final static RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterInfoPage.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	private AbstractProjectResourceComposite composite;

	private Combo adapterNameCombo;

	private Label addProcLabel;
	private Combo addProcField;
	private Label updateProcLabel;
	private Combo updateProcField;
	private Label deleteProcLabel;
	private Combo deleteProcField;
	private Label getProcLabel;
	private Combo getProcField;
	/**
	 * Starts false and is refreshed only by isProjectActive(), which runs on project selection;
	 * validatePage reads this field and does not call the method itself.
	 */
	private boolean isProjectActive = false;
	
	private final IStructuredSelection selection;
	private IProject preselectedProject;
    private IFolderHandler preselectedApplication;

	private static final String DELETE_DATA_PROCEDURE_LABEL = "Remove JSON data with:";
	private static final String UPDATE_DATA_PROCEDURE_LABEL = "Replace JSON data with:";
	private static final String ADD_DATA_PROCEDURE_LABEL = "Add JSON data with:";
	private static final String GET_DATA_PROCEDURE_LABEL = "Retrieve JSON data with:";
	private static final String CAN_NOT_FIND_COMMON_JS_FOLDER = "Can not find common/js folder";
	private static final String ADAPTER_PROCEDURE_FOR_JSON_STORE_SYNCHRONIZATION = "Adapter procedure for JSONStore synchronization";
	private static final String ADAPTER_NAME = "Adapter name:";
	private static final String DEFINE_ADAPTER_PROCEDURES_FOR_JSON_STORE_SYNC = "Define adapter procedures for JSON Store sync";
	private static final String NO_VALUE_FOR_RETRIEVE_JSON_SELECTED = "You must select a value for Retrieve JSON";
	private static final String YOU_MUST_SELECT_AN_ADAPTER = "You must select an adapter";
	private static final String NO_ADAPTERS_FOUND = "Unable to find any adapters in this project. Exit this wizard and create a new adapter.";
	private static final String APPLICATION_NAME_MUST_BE_SELECTED = "Application name must be selected";
	private static final String INACTIVE_PROJECT = "Project is not active. Exit the wizard and start the project with deployed adapters.";
	private static final String JSONSTORE_WIZARD_EXCEPTION = "JsonStoreWizard AdapterInfoPage caught exception";
	/**
	 * The four procedure combos, in order get, add, update, delete; null until
	 * createProcedureNameFields runs.
	 */
	private ArrayList<Combo> allProcedureNameCombos;
	/**
	 * Passed in by the caller and filled in by this page: project, application name, js folder,
	 * adapter and the four procedure names.
	 */
	private ClientJsonStoreConfig config;
	
	public AdapterInfoPage(String pageName, final IStructuredSelection selection, ClientJsonStoreConfig config) {
		super(pageName);
		this.selection = selection;
		this.config = config;
	}
	
	@Override
	public void createControl(Composite parent) {
		composite = new AbstractProjectResourceComposite(parent, SWT.NONE) {
			@Override
			public void setVisible(boolean visible){
				super.setVisible(visible);
				setPageFocus();
			}
			
			// Order matters: the adapter list and the active flag must both be current before
			// validatePage checks them.
			@Override
			public void postProjectSelected(SelectionEvent e) {
				populateAdapterNameCombo();
				isProjectActive();
				validatePage();
			}

			@Override
			public void postResourceComboUpdated() {}
			@Override
			public void resourceSelected(SelectionEvent e) {
				populateAppName();
				validatePage();
			}
		};
		
		// then add stuff after the resource combo
		createAdapterNameCombo();

		Label sep = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData sepGd = new GridData(GridData.FILL_HORIZONTAL);
		sepGd.horizontalSpan = 2;
		sep.setLayoutData(sepGd);

		// The procedure combos must exist before any project or adapter selection below fills
		// them, since populateFieldsFromComboSelection writes into them directly.
		createProcedureNameFields();
		
		setSelectedProjectIfExistsInSelectionOrOnlyOne();
		setSelectedResourceIfExistsInSelection();
		// select the adapter if there is only one
		if (adapterNameCombo.getItemCount() == 1){
			adapterNameCombo.select(0);
		}
		
		// Fills the procedure combos for whichever adapter is selected at this point, which is the
		// only adapter when the list has exactly one entry.
		populateFieldsFromComboSelection();
		
		setPageFocus();
		validatePage();
		
		setControl(composite);
	}
	
	protected void populateAppName() {
		config.setAppName(composite.getResourceName());
		config.setAppJsDir(getAppJsFolder());
	}

	/**
	 * Resolves <application folder>/common/js for the project and application already stored in
	 * config; returns null, after logging, when that folder does not exist.
	 */
	private IFolder getAppJsFolder() {
		IFolder appFolder = PluginUtils.getApplicationFolder(config.getProject(), config.getAppName());
		IFolder jsFolder = appFolder.getFolder("common").getFolder("js");
		if (!jsFolder.exists()){
			logger.error(CAN_NOT_FIND_COMMON_JS_FOLDER);
			return null;
		}
		return jsFolder;
	}

	private void populateFieldsFromComboSelection() {
		int selectedIdx = adapterNameCombo.getSelectionIndex();
		
		// An index of -1 means no adapter is selected, so the procedure combos keep their current
		// items and only validation runs.
		if (selectedIdx > -1){
			String selectedAdapterName = adapterNameCombo.getItem(selectedIdx); 
			ArrayList<String> procedures = getProceduresFromAdapter(selectedAdapterName);
			// every procedure of the adapter is offered in all procedure combos;
			// the best match by name prefix (get/add/update/delete) is preselected
			clearAllCombos();
			// The empty entries are added first so they sit at index 0, ahead of the adapter's
			// procedure names.
			addEmptyEntryToApplicableCombos();
			for (String p : procedures) {
				addItemToAllCombos(p);
			}
			selectBestChoiceProcedureInCombos(procedures);
		}
		validatePage();
	}
	
	/**
	 * Later matches override earlier ones: for procedures [getAll, getOne] the get combo ends on
	 * getOne. A name with none of the four prefixes is offered but never preselected, so if no
	 * name starts with "get" the get combo stays unselected and validation fails.
	 */
	private void selectBestChoiceProcedureInCombos(ArrayList<String> procedures) {
		for (String p : procedures) {
			if (p.startsWith("get")){
				getProcField.select( getProcField.indexOf(p) );
			}
			else if (p.startsWith("add")){
				addProcField.select( addProcField.indexOf(p) );
			}
			else if (p.startsWith("update")){
				updateProcField.select( updateProcField.indexOf(p) );
			} 
			else if (p.startsWith("delete")){
				deleteProcField.select( deleteProcField.indexOf(p) );
			} 
		}
		
	}

	/**
	 * Does nothing while allProcedureNameCombos is still null, that is before
	 * createProcedureNameFields has run.
	 */
	private void addItemToAllCombos(String item) {
		if (allProcedureNameCombos != null){
			for (Combo c : allProcedureNameCombos) {
				c.add(item);
				}
			}
	}
	
	private void clearAllCombos() {
		if (allProcedureNameCombos != null){
			for (Combo c : allProcedureNameCombos) {
				c.removeAll();
				}
			}
	}
	
	/**
	 * The get combo gets no empty entry, so the retrieve procedure must always be a real adapter
	 * procedure.
	 */
	private void addEmptyEntryToApplicableCombos() {
		// empty entry so the optional procedures can be left unset
		addProcField.add("");
		updateProcField.add("");
		deleteProcField.add("");
	}
	
	/**
	 * Reads the adapter XML and asks AdapterHelper for its procedure names; any read or parse
	 * failure is logged and an empty list is returned, which leaves the combos with only the empty
	 * entries.
	 */
	private ArrayList<String> getProceduresFromAdapter(String selectedAdapterName) {
		ArrayList<String> procedures = new ArrayList<String>();
		IFile adapterXml = fileFromAdapterName(selectedAdapterName);
		
		AdapterHelper adapterParser = new AdapterHelper();
		boolean forceRefresh = true;
		try {
			// With force set, Eclipse reads the file even if the workspace is out of sync with the
			// file system.
			InputStream adapterIS = adapterXml.getContents(forceRefresh);
			procedures = adapterParser.getAdapterProcedures(adapterIS);
		} catch (CoreException e) {
			logger.error(JSONSTORE_WIZARD_EXCEPTION, e);
		} catch (ParserConfigurationException e) {
			logger.error(JSONSTORE_WIZARD_EXCEPTION, e);
		} catch (SAXException e) {
			logger.error(JSONSTORE_WIZARD_EXCEPTION, e);
		} catch (IOException e) {
			logger.error(JSONSTORE_WIZARD_EXCEPTION, e);
		}
		
		return procedures;
	}

	/**
	 * Checks run in a fixed order (active project, application, adapters present, adapter chosen,
	 * get procedure chosen) and only the first failure is shown. Every page change ends here, so
	 * this is where the config receives the adapter and procedure names, and only when all checks
	 * pass.
	 */
	private boolean validatePage() {
		boolean isPageValid = true;
		if (!isProjectActive){
			isPageValid = false;
			setErrorMessage(INACTIVE_PROJECT);
			setMessage(null);
		} else if (StringUtils.isEmpty(composite.getResourceName())) {
			isPageValid = false;
			setMessage(null);
			setErrorMessage(APPLICATION_NAME_MUST_BE_SELECTED);
		} else if (adapterNameCombo.getItemCount() == 0){
			isPageValid = false;
			setMessage(null);
			setErrorMessage(NO_ADAPTERS_FOUND);
		} else if (adapterNameCombo.getSelectionIndex() == -1){
			isPageValid = false;
			setMessage(null);
			setErrorMessage(YOU_MUST_SELECT_AN_ADAPTER);
		} else if (getProcField.getSelectionIndex() == -1){
			isPageValid = false;
			setMessage(null);
			setErrorMessage(NO_VALUE_FOR_RETRIEVE_JSON_SELECTED);
		}
		
		if (isPageValid){
			setErrorMessage(null);
			setMessage(DEFINE_ADAPTER_PROCEDURES_FOR_JSON_STORE_SYNC);
			config.setAdapterName(adapterNameCombo.getItem(adapterNameCombo.getSelectionIndex()));
			
			config.setLoadProcedureName(getProcField.getItem(getProcField.getSelectionIndex()));
			
			// An unselected optional combo and its selected empty entry both store "" in the
			// config.
			int sel = addProcField.getSelectionIndex();
			if (sel > -1){
				config.setAddProcedureName(addProcField.getItem(sel)); 
			} else {
				config.setAddProcedureName("");
			}
			sel = updateProcField.getSelectionIndex();
			if (sel > -1){
				config.setUpdateProcedureName(updateProcField.getItem(sel));
			} else {
				config.setUpdateProcedureName("");
			}
			sel = deleteProcField.getSelectionIndex();
			if (sel > -1){
				config.setDeleteProcedureName(deleteProcField.getItem(sel));
			} else {
				config.setDeleteProcedureName("");
			}
			
		}
		setPageComplete(isPageValid);
		
		return isPageValid;
	}
	

	/**
	 * Asks the Equinox bundle manager whether the configured project is active and caches the
	 * answer in the isProjectActive field.
	 */
	private boolean isProjectActive() {
		isProjectActive = Activator.getDefault().getEquinoxBundleManager().isActive(config.getProject());
		return isProjectActive;
	}

	/**
	 * The XML file shares the adapter's name inside that adapter's folder, e.g. adapter "Orders"
	 * maps to Orders.xml in the folder PluginUtils returns for "Orders".
	 */
	private IFile fileFromAdapterName(String adapterName){
		IFolder adapterFolder = PluginUtils.getAdapterFolder(config.getProject(), adapterName);
		return adapterFolder.getFile(adapterName + ".xml");
	}
	
	private void createAdapterNameCombo() {
		Font font = composite.getFont();

		Label adapterNameLabel = new Label(composite, SWT.NONE);
		adapterNameLabel.setFont(font);
		adapterNameLabel.setText(ADAPTER_NAME);
		
		adapterNameCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		adapterNameCombo.setFont(font);
		adapterNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// refill the procedure combos when another adapter is chosen
		adapterNameCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				populateFieldsFromComboSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Resolves the chosen project by name; if it is found, the adapter list is replaced with that
	 * project's adapters, the first one is selected and the procedure combos are refilled. If it
	 * is not found, the config project becomes null and the combos keep their old items.
	 */
	private void populateAdapterNameCombo() {
		String projName = composite.getProjectName();
		config.setProject(PluginUtils.getRalsalorProjectByName(projName));
		if (config.getProject() != null){
			Collection<String> adapterNames = PluginUtils.getAdapterNames(config.getProject());
			adapterNameCombo.removeAll();
			for (String s : adapterNames) {
				adapterNameCombo.add(s);
			}
			adapterNameCombo.select(0);
			populateFieldsFromComboSelection();
		}
	}
	
	private void createProcedureNameFields() {
		Font font = composite.getFont();
		Label confirmLabel = new Label(composite, 1);
		confirmLabel.setFont(font);
		confirmLabel.setText(ADAPTER_PROCEDURE_FOR_JSON_STORE_SYNCHRONIZATION);
		// span the width of the wizard
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		confirmLabel.setLayoutData(gd);

		GridData labelIndentGD = new GridData();
		// Each of the four procedure labels gets its own copy, as SWT layout data must not be
		// shared.
		labelIndentGD.horizontalIndent = 35;

		getProcLabel = new Label(composite, SWT.NONE);
		getProcLabel.setFont(font);
		getProcLabel.setText(GET_DATA_PROCEDURE_LABEL);
		getProcLabel.setLayoutData(labelIndentGD);

		getProcField = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		getProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getProcField.setFont(font);
		
		addProcLabel = new Label(composite, SWT.NONE);
		addProcLabel.setFont(font);
		addProcLabel.setText(ADD_DATA_PROCEDURE_LABEL);
		addProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));

		addProcField = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		addProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addProcField.setFont(font);

		

		updateProcLabel = new Label(composite, SWT.NONE);
		updateProcLabel.setFont(font);
		updateProcLabel.setText(UPDATE_DATA_PROCEDURE_LABEL);
		updateProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));

		updateProcField = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		updateProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		updateProcField.setFont(font);

		deleteProcLabel = new Label(composite, SWT.NONE);
		deleteProcLabel.setFont(font);
		deleteProcLabel.setText(DELETE_DATA_PROCEDURE_LABEL);
		deleteProcLabel.setLayoutData(GridDataFactory.copyData(labelIndentGD));

		deleteProcField = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		deleteProcField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteProcField.setFont(font);

		// Order here fixes the order used by addItemToAllCombos and clearAllCombos.
		allProcedureNameCombos = new ArrayList<Combo>();
		allProcedureNameCombos.add(getProcField);
		allProcedureNameCombos.add(addProcField);
		allProcedureNameCombos.add(updateProcField);
		allProcedureNameCombos.add(deleteProcField);
		
		// Any change to a procedure combo revalidates the page, which in turn copies the new
		// choices into the config.
		SelectionListener comboSelectionListener = new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				validatePage();
			}
			
		};
		getProcField.addSelectionListener(comboSelectionListener);
		addProcField.addSelectionListener(comboSelectionListener);
		updateProcField.addSelectionListener(comboSelectionListener);
		deleteProcField.addSelectionListener(comboSelectionListener);
	} 
	
	/**
	 * Scans the whole selection and the last matching element wins; a Java project is accepted
	 * directly, while any other resource counts only when its project is a Ralsalor project.
	 * Without a match the composite is asked to pick the only available project.
	 */
	private void setSelectedProjectIfExistsInSelectionOrOnlyOne() {
		for (Object element : selection.toList()) {
			// selection that indicates a WL project
			if (element instanceof IJavaProject) {
				preselectedProject = ((IJavaProject) element).getProject();
			} else if (element instanceof IResource) {
				if (PluginUtils.isRalsalorProject(((IResource) element).getProject())) {	
					preselectedProject = ((IResource) element).getProject();
				}
			}
		}

		if(preselectedProject != null) {
			composite.selectProject(preselectedProject);
		} else {
			composite.selectOnlyAvailableProject();
		}
	}
	
	/**
	 * Resolves the project name shown in the composite against the workspace root.
	 */
	public IProject getSelectedProject(){
		return ResourcesPlugin.getWorkspace().getRoot().getProject(composite.getProjectName());
	}

	private void setSelectedResourceIfExistsInSelection() {
		if (selection == null) {
			return;
		}
		Object firstElement = selection.getFirstElement();
		if (firstElement == null) {
			return;
		}
		// An application folder in the selection takes priority; a shell folder is tried only when
		// no application folder is found.
		IFolderHandler folderHandler = PluginUtils.getSelectedApplicationFolder (selection);
		if (folderHandler == null) {
			folderHandler = PluginUtils.getSelectedShellFolder (selection);
			if (folderHandler == null) {
				return;
			}
		}

		preselectedApplication = folderHandler;
		composite.selectResource(preselectedApplication);
		
	}

	/**
	 * Focus goes to the adapter combo once an application is chosen, otherwise to the application
	 * combo if it is enabled, otherwise to the project combo; the composite's setVisible override
	 * repeats this each time the page is shown.
	 */
	private void setPageFocus() {
		if (!setAdapterFocus()) {
			if (composite.isResourceComboEnabled()){
				composite.setFocusOnResourceCombo();
				}
			else {
			composite.setFocusOnProjectCombo();
		}
		}
	}
	/**
	 * Returns true only when an application name is set and focus was moved to the adapter combo.
	 */
	private boolean setAdapterFocus() {
		boolean adapterFocus = false;
		if (!StringUtils.isEmpty( composite.getResourceName() ) ){
			adapterNameCombo.setFocus();
			adapterFocus = true;
		}
		return adapterFocus;
		
	}
}
