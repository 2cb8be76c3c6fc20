package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Displays all available adapters for the selected project
 * Performs common tasks
 * Allows sub-classes to perform before/after {@link ProjectComposite} Project combo update
 * 
 * Note: Sub-classes DO NOT need to add itself as listener to {@link #projectNameCombo}
 */
public abstract class ProjectAdapterComposite extends ProjectComposite {

	/**
	 * Abstract Adapter Selection combo
	 */
	protected Combo adapterNameCombo;

	/**
	 * Creates this {@link Composite} with appropriate layout and font settings
	 * Creates the Adapter Combo Control
	 * @param parent
	 * @param style
	 */
	public ProjectAdapterComposite(Composite parent, int style) {
		super(parent, style);
		// Added after the project controls built by super, so the adapter label and combo follow
		// them.
		addAdapterNameControl();
	}

	/**
	 * Creates all UI for the Adapter controls
	 */
	private void addAdapterNameControl() {
		Font font = getFont();

		Label adapterNameLabel = new Label(this, SWT.NONE);
		adapterNameLabel.setFont(font);
		adapterNameLabel.setText("Adapter name :");

		adapterNameCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		adapterNameCombo.setFont(font);
		adapterNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		adapterNameCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				adapterSelected(e);			
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				adapterSelected(e);				
			}
		});
		// Disabled until a project is selected and the combo filled.
		adapterNameCombo.setEnabled(false);   
	}

	/* (non-Javadoc)
	 * @see com.ralsalor.studio.plugin.composites.ProjectComposite#projectSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void projectSelected(SelectionEvent e) {
		// Order matters: pre hook, then refill, then post hook, so postProjectSelected sees the
		// fresh adapter list.
		preProjectSelected(e);
		updateAdapterNameCombo();
		postProjectSelected(e);		
	}

	/**
	 * @return Selected adapter name
	 */
	public String getAdapterName() {
		return adapterNameCombo.getText();
	}

	/**
	 * Preselect an adapter
	 * @param preselectedAdapter
	 */
	public void selectAdapter(AdapterFolderHandler preselectedAdapter) {
		selectAdapter(preselectedAdapter.getAdapterName());
	}

	/**
	 * Preselect an adapter
	 * @param selectedAdapterName
	 */
	public void selectAdapter(String selectedAdapterName) {
		// An unknown name gives -1, which SWT ignores, keeping the previous selection.
		int index = adapterNameCombo.indexOf(selectedAdapterName);	
		adapterNameCombo.select(index);
		// Programmatic select does not notify listeners, so adapterSelected is fired here
		// explicitly.
		adapterNameCombo.notifyListeners(SWT.Selection, null);
	}

	public void setFocusOnAdapterCombo(){
		if (adapterNameCombo != null){
			adapterNameCombo.setFocus();
		}
	}
	
	public boolean isAdapterComboEnabled(){
	   return adapterNameCombo.isEnabled();	
	}
	
	/**
	 * Update adapters combo based on selected project
	 */
	private void updateAdapterNameCombo() {
		adapterNameCombo.removeAll();		

		String projectName = projectNameCombo.getText();

		// Unlike the resource composites, this also treats a null project name as empty.
		if (!PluginUtils.isEmptyStringOrNull(projectName)){	
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				IFolder adaptersFolder = project.getFolder("adapters");
				for (IResource resource : PluginUtils.getFolderMembers(adaptersFolder)) {
					// Adapters are discovered via adapter lookup on each member of the "adapters"
					// folder; others are skipped.
					AdapterFolderHandler adapterFolderHandler = resource.getAdapter(AdapterFolderHandler.class);
					if (adapterFolderHandler != null){
						adapterNameCombo.add(adapterFolderHandler.getAdapterName());
					}
				}
			}
		}

		// The combo is enabled even if the project is missing or has no adapters.
		adapterNameCombo.setEnabled(true);
		postAdapterComboUpdated();
	}

	public abstract void preProjectSelected(SelectionEvent e);

	public abstract void postProjectSelected(SelectionEvent e);

	public abstract void postAdapterComboUpdated();

	public abstract void adapterSelected(SelectionEvent e);
}
