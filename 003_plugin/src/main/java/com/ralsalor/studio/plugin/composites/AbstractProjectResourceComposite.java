package com.ralsalor.studio.plugin.composites;

import com.ralsalor.studio.plugin.resourcehandlers.IFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.apps.ApplicationFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.components.ShellComponentFolderHandler;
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
 * Displays all available applications and components for the selected project
 * Allows sub-classes to perform post-processing after {@link ProjectComposite} Project combo update
 */
public abstract class AbstractProjectResourceComposite extends ProjectComposite {

	/**
	 * Placeholder item dividing applications from components; it must never stay selected.
	 */
	private static final String SEPARATOR = "--------------------------";

	/**
	 * Abstract Resource (Application or component) Selection combo
	 */
	protected Combo resourceNameCombo;
	/**
	 * Resolved name for this instance
	 */
	private String resourceLabelName;


	public abstract void resourceSelected(SelectionEvent e);

	public abstract void postProjectSelected(SelectionEvent e);

	/**
	 * Allow sub classes to add post-combo update processing
	 */
	public abstract void postResourceComboUpdated();


	/**
	 * With Default name "Application/Component"
	 * @param parent
	 * @param style
	 */
	public AbstractProjectResourceComposite(Composite parent, int style) {
		this(parent, style, "Application/Component");
	}
	/**
	 * @param parent
	 * @param style
	 * @param resourceLabelName
	 */
	public AbstractProjectResourceComposite(Composite parent, int style, String resourceLabelName) {
		super(parent, style);
		this.resourceLabelName = resourceLabelName;
		// Built after the project controls from super, so the resource label and combo follow them
		// in the layout.
		addResourceNameControl();
	}

	/**
	 * Creates Resources combo box
	 */
	protected void addResourceNameControl() {
		Font font = getFont();

		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setFont(font);
		nameLabel.setText(resourceLabelName + ":");

		resourceNameCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		resourceNameCombo.setFont(font);
		resourceNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceNameCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Choosing the separator snaps the selection back to the first entry listed, which
				// is the first component when the separator itself is at index 0.
				if (SEPARATOR.equals(resourceNameCombo.getText())) resourceNameCombo.select(resourceNameCombo.indexOf(SEPARATOR) == 0 ? 1 : 0);
				resourceSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Same separator guard for default selection, so listeners never see the separator
				// as a resource name.
				if (SEPARATOR.equals(resourceNameCombo.getText())) resourceNameCombo.select(resourceNameCombo.indexOf(SEPARATOR) == 0 ? 1 : 0);
				resourceSelected(e);
			}
		});

		// Stays disabled until a project is chosen and the combo is first filled.
		resourceNameCombo.setEnabled(false);   
	}

	/**
	 * @return Selected Resource name
	 */
	public String getResourceName(){
		return resourceNameCombo.getText();
	}

	/**
	 * @return whether the selected resource is a shell component of the selected project
	 */
	public boolean isShellComponentSelected() {
		return !getProjectName().isEmpty() && PluginUtils.getShellComponentNames(ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName())).contains(getResourceName());
	}

	/**
	 * Selects passed in component in resource combo
	 * @param preselectedResource
	 */
	public void selectResource(IFolderHandler preselectedResource) {
		selectResource(preselectedResource.getName());
	}

	/**
	 * Selects passed in component name in resource combo
	 * @param selectedResourceName
	 */
	public void selectResource(String selectedResourceName) {
		// indexOf returns -1 for an unknown name; SWT then ignores the select, so the previous
		// selection stays.
		int index = resourceNameCombo.indexOf(selectedResourceName);	
		resourceNameCombo.select(index);
		// Fires the selection listener by hand because programmatic select does not notify
		// listeners; this runs the separator guard and resourceSelected.
		resourceNameCombo.notifyListeners(SWT.Selection, null);
	}


	public void setFocusOnResourceCombo(){
		if (resourceNameCombo != null){
			resourceNameCombo.setFocus();
		}
	}

	public boolean isResourceComboEnabled(){
		return resourceNameCombo.isEnabled();
	}

	/* (non-Javadoc)
	 * @see com.ralsalor.studio.plugin.composites.ProjectComposite#projectSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void projectSelected(SelectionEvent e){
		// The combo is refilled before postProjectSelected so subclasses see the new item list.
		updateResourceNameCombo();
		postProjectSelected(e);
	};

	/**
	 * Update Resource combo based on combo selection
	 */
	protected void updateResourceNameCombo(){
		resourceNameCombo.removeAll();		

		String projectName = projectNameCombo.getText();

		if (!projectName.isEmpty()){	
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.exists()) {
				IFolder appFolder = project.getFolder("apps");
				for (IResource resource : PluginUtils.getFolderMembers(appFolder)) {
					ApplicationFolderHandler applicationFolderHandler = PluginUtils.getApplicationFolderHandler(resource);
					if (applicationFolderHandler != null){
						resourceNameCombo.add(applicationFolderHandler.getName());
					}
				}


				IFolder componentFolder = project.getFolder("components");
				IResource[] componentFolderMembers = PluginUtils.getFolderMembers(componentFolder);
				// The separator is added whenever the components folder has members, even if none
				// adapt to a shell component handler.
				if (componentFolderMembers.length > 0){
					resourceNameCombo.add(SEPARATOR);
				}
				for (IResource resource : componentFolderMembers) {
					// Components are found via adapter lookup; resources that don't adapt are
					// skipped.
					ShellComponentFolderHandler componentFolderHandler = resource.getAdapter(ShellComponentFolderHandler.class);
					if (componentFolderHandler != null){
						resourceNameCombo.add(componentFolderHandler.getName());
					}
				}
			}
		}

		// Enabled even when nothing was added, e.g. for an empty project name.
		resourceNameCombo.setEnabled(true);
		postResourceComboUpdated();		
	}
}
