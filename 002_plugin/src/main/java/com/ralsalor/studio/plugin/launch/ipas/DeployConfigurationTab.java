/*
 * Builds a launch configuration tab where the user ticks which IPAS adapters and apps to deploy,
 * and chooses between a new or an existing Tivoli Directory Server. createControl must run first:
 * it reads the bundle directory and creates the checkbox tree, which initializeFrom then fills
 * from the configuration's adapter and app name maps before adding the TDS group. Tree leaves are
 * the names with a category prefix, and every check change writes "checked" or "unchecked" back
 * into the unprefixed name maps that performApply stores. The TDS radio buttons and LDIF chooser
 * instead save their attributes at once through their own working copy, copying or deleting the
 * LDIF file in the bundle's artifacts folder.
 */
package com.ralsalor.studio.plugin.launch.ipas;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.launch.Messages;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IPASUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the state shared by the listeners and the two inner providers, which read the name and
 * element maps directly rather than the viewer input.
 */
public class DeployConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Attribute key for the full path the user picked; it is only shown in the text field, while
	 * the copied file is tracked by its name alone.
	 */
	private static final String SOURCE_LDIF_FILE_PATH = "SOURCE_LDIF_FILE_PATH";
	
	/**
	 * Appended to the bundle directory to give the folder that LDIF files are copied into and
	 * deleted from.
	 */
	private static final String IPAS_APPLICATION_ARTIFACTS = "/IPAS/application/artifacts";
	
	/**
	 * APPS and ADAPTERS each serve both as the key of a root node map and as the prefix of every
	 * leaf key in that category.
	 */
	private static final String APPS = "apps";
	
	private static final String ADAPTERS = "adapters";
	
	/**
	 * Set once the tree and TDS group have been built for a configuration; initializeFrom checks
	 * it to dispose the previous TDS group before building another.
	 */
	private boolean initialize=false; 

	/**
	 * Maps a name to "checked" or "unchecked", copied from the configuration; check listeners
	 * change it in place and performApply stores it. adapterNames works the same way.
	 */
	private Map<String, String > appNames;
	
	private Map<String, String > adapterNames;
	
	private static final RalsalorConsoleLogger LOGGER = new RalsalorConsoleLogger(DeployConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	private CheckboxTreeViewer ctv;
	
	private ContentProvider contentProvider;
	
	/**
	 * Set in createControl, so controls must exist before initializeFrom or the label provider
	 * build paths from it.
	 */
	private String ipasBundleDir;

	/**
	 * Same entries as adapterNames with each key prefixed by "adapters"; its keys are the tree
	 * leaves and tell which category a leaf belongs to. Values are fixed when built and are not
	 * updated by check changes.
	 */
	private Map<String, String> adaptersElement;

	private Map<String, String> appsElement;
	
	@Override
	public void createControl(Composite parent) {
		ipasBundleDir=IPASUtils.getIPASBundleDir();	
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
	
		composite.setLayout(gridLayout);
		Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setText("Adapters and Apps to Deploy");

		ctv = new CheckboxTreeViewer(group);
		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		// The tree spans two rows of the two-column group, with the button pane beside it in the
		// second column.
		treeGridData.verticalSpan = 2;
		ctv.getTree().setLayoutData(treeGridData);

		ctv.addCheckStateListener(new ICheckStateListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				boolean checked = event.getChecked();
				// A Map element is a root node: every leaf name under it takes the new state, then
				// the viewer checks or clears the whole subtree.
				if (element instanceof Map) {
					Map<String, String> nameValues = ((Map<String, Map<String, String>>) element).get(ADAPTERS);
					if (nameValues == null) {
						nameValues = ((Map<String, Map<String, String>>) element).get(APPS);
					}
					handleNames(nameValues, checked);
					ctv.setSubtreeChecked(element, checked);
				} else {
					// A leaf is its prefixed key, so checking "appsfoo" sets appNames "foo" to
					// "checked".
					String key = element.toString();
					if (checked) {
						changeItemState(key, "checked");
					} else {
						changeItemState(key, "unchecked");
					}
				}
				// Lets the dialog refresh its buttons and messages after the change.
				updateLaunchConfigurationDialog();
			}

		});
		
		Composite buttonPane = new Composite(group, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.spacing = 5;
		buttonPane.setLayout(fillLayout);
		Button selectAllButton = new Button(buttonPane, SWT.PUSH);
		selectAllButton.setText("Select All");
		// Both buttons act on mouse-down and go through doSelectAll, differing only in the state
		// passed.
		selectAllButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				doSelectAll(true);
			}
		});
		Button removeAllButton = new Button(buttonPane, SWT.PUSH);
		removeAllButton.setText("Remove All");
		removeAllButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				doSelectAll(false);
			}
		});

		setControl(composite);

	}

	/**
	 * Strips the first occurrence of the category word to recover the name, so "adaptersX" updates
	 * adapterNames "X". A key found in neither element map changes nothing.
	 */
	private void changeItemState(String key, String value) {
		if (adaptersElement.containsKey(key)) {
			adapterNames.put(key.replaceFirst("adapters", ""), value);
		}
		if (appsElement.containsKey(key)) {
			appNames.put(key.replaceFirst("apps", ""), value);
		}
	}
	
	/**
	 * Adds the TDS group as the last child of parent, which initializeFrom relies on to find and
	 * dispose it. All its controls are disabled unless the LDAPLoginModuleIPAS attribute holds a
	 * non-empty map. Listeners capture the configuration and one working copy made here, and save
	 * their changes immediately instead of through performApply.
	 */
	@SuppressWarnings("unchecked")
	private void addTDSConfiguration(final Composite parent, final ILaunchConfiguration configuration) throws CoreException {
		Map<String,String> tdsConfig = configuration.getAttribute("LDAPLoginModuleIPAS", new HashMap<String, String>());
		boolean tdsEnabled = tdsConfig!=null && tdsConfig.size()>0;
		Group tdsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		final String ldifParent = ipasBundleDir+IPAS_APPLICATION_ARTIFACTS;
		gridData.horizontalSpan=2;
		tdsGroup.setLayoutData(gridData);
		tdsGroup.setLayout(new GridLayout(3, false));
		tdsGroup.setText("IPAS Tivoli Directory Server Setting");
		Button connectNewTDSBtn = new Button(tdsGroup,SWT.RADIO);
		connectNewTDSBtn.setText("Connect to a new TDS");
		connectNewTDSBtn.setEnabled(tdsEnabled);
		// Defaults to false, so a configuration without the flag starts with "Connect to existing
		// TDS" selected.
		boolean isConnectNewTDS = configuration.getAttribute("ldap_connect_new_tds", false);
		connectNewTDSBtn.setSelection(isConnectNewTDS);
		final Text ldifText = new Text(tdsGroup,SWT.BORDER);
		ldifText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		ldifText.setEnabled(tdsEnabled);
		setLdifLabelText(configuration, ldifText);
		final Button ldifChooser = new Button(tdsGroup,SWT.PUSH);
		ldifChooser.setText("Select...");
		ldifChooser.setEnabled(tdsEnabled);
		// Writing the current flag back and saving at the end stores false explicitly when the
		// attribute was absent.
		final ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
		workingCopy.setAttribute("ldap_connect_new_tds", isConnectNewTDS);
		connectNewTDSBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// a radio button also reports its deselection
				if (!((Button) event.widget).getSelection()) {
					return;
				}
				// Choosing a new TDS enables the LDIF controls and records the choice at once.
				ldifChooser.setEnabled(true);
				ldifText.setEnabled(true);
				try {
					setLdifLabelText(configuration, ldifText);
					workingCopy.setAttribute("ldap_connect_new_tds", true);
					workingCopy.doSave();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}

		});

		// Copies the chosen LDIF file into the IPAS artifacts folder, replacing any previously copied one
		ldifChooser.addSelectionListener(new SelectionAdapter() {		
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog dialog = new FileDialog(parent.getShell());
				dialog.setFilterNames(new String[] {"LDIF Files", "All Files"});
				dialog.setFilterExtensions(new String[] {"*.ldif", "*.*"});
				String sourceLdifFilePath = dialog.open();
				// A cancelled dialog returns null and leaves everything unchanged.
				if (sourceLdifFilePath!=null && sourceLdifFilePath.length()>0){
					File sourceFile = new File(sourceLdifFilePath);
					String ldifFileName = sourceFile.getName();
					try {
					    String ldapLdifFileName =  configuration.getAttribute("ldap_tds_ldif_file_name","");
						if (ldapLdifFileName.length()>0){
							FileUtils.deleteQuietly(new File(ldifParent,ldapLdifFileName));
						}
						// The copy keeps the source file name inside the artifacts folder; only
						// that name is stored for later deletion, and the full source path only
						// for display.
						FileUtils.copyFile(sourceFile, new File(ldifParent,ldifFileName));
						workingCopy.setAttribute("ldap_tds_ldif_file_name",ldifFileName);
						workingCopy.setAttribute(SOURCE_LDIF_FILE_PATH,sourceLdifFilePath);
						workingCopy.doSave();
						ldifText.setText(sourceLdifFilePath);
					} catch (IOException e) {
						// The attributes are set only after the copy succeeds, so a failed copy is
						// reported in a dialog and no attribute changes.
						MessageDialog.openError(parent.getShell(), "LDIF file", e.getMessage());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		Button connectExistTDSBtn = new Button(tdsGroup,SWT.RADIO);
		connectExistTDSBtn.setText("Connect to existing TDS");
		connectExistTDSBtn.setEnabled(tdsEnabled);
		connectExistTDSBtn.setSelection(!isConnectNewTDS);
		connectExistTDSBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (!((Button) event.widget).getSelection()) {
					return;
				}
				// Switching to an existing TDS disables the LDIF controls, removes the copied LDIF
				// file, clears its stored name and saves the flag as false; the stored source path
				// is kept.
				try {
					ldifChooser.setEnabled(false);
					ldifText.setEnabled(false);
					String ldapLdifFileName = configuration.getAttribute("ldap_tds_ldif_file_name","");
					if (ldapLdifFileName.length()>0){
						FileUtils.deleteQuietly(new File(ldifParent,ldapLdifFileName));
						workingCopy.setAttribute("ldap_tds_ldif_file_name","");
					}
					workingCopy.setAttribute("ldap_connect_new_tds", false);
					workingCopy.doSave();
				} catch (CoreException e) {
					e.printStackTrace();
				}
				
			}

		});
		workingCopy.doSave();
	}

	private void setLdifLabelText(final ILaunchConfiguration configuration, final Text ldifText) throws CoreException {
		// Shows the stored source path, or a prompt when none is stored yet.
		String sourceLdifFilePath = configuration.getAttribute(SOURCE_LDIF_FILE_PATH,"");
		if (sourceLdifFilePath.length()==0){
			sourceLdifFilePath="Select LDIF file";
		}
		ldifText.setText(sourceLdifFilePath);
	}

	@SuppressWarnings("unchecked")
	private void doSelectAll(boolean select) {
		// Each getElements call builds new root maps; they still match the viewer's roots because
		// maps compare equal by content.
		ctv.expandAll();
		Object[] elements = contentProvider.getElements(null);
		for (int i = 0; i < elements.length; i++) {
			Map<String, Map<String, String>> element = (Map<String, Map<String, String>>) elements[i];
			// whichever category map this root node has, which may be the apps map
			Map<String, String> nameValues = element.get(ADAPTERS);
			if (nameValues == null) {
				nameValues = element.get(APPS);
			}
			handleNames(nameValues, select);
			ctv.setSubtreeChecked(element, select);
		}
		updateLaunchConfigurationDialog();
	}

	/**
	 * Applies the state to each prefixed key in the category map; a null map is ignored.
	 */
	private void handleNames(Map<String, String> nameValues, boolean select) {
		if (nameValues == null) {
			return;
		}
		Set<String> keys = nameValues.keySet();
		for (String k : keys) {
			if (select) {
				changeItemState(k, "checked");
			} else {
				changeItemState(k, "unchecked");
			}
		}
	}

	@Override
	public String getName() {
		return Messages.launchRalsalorProjectTabName;
	}

	// Tree keys are prefixed with their category so an app and an adapter with the same name stay distinct
	private void initAppsElement() {
		// For example, appNames {"foo":"checked"} gives appsElement {"appsfoo":"checked"}, shown
		// as the leaf "foo".
		appsElement = new HashMap<String, String>(appNames.size());
		Set<String> keys = appNames.keySet();
		for (String k : keys) {
			appsElement.put(APPS + k, appNames.get(k));
		}
	}
	
	/**
	 * Same as initAppsElement with the "adapters" prefix; both must run after the name maps are
	 * read.
	 */
	private void initAdaptersElement() {
		adaptersElement = new HashMap<String, String>(adapterNames.size());
		Set<String> keys = adapterNames.keySet();
		for (String k : keys) {
			adaptersElement.put(ADAPTERS + k, adapterNames.get(k));
		}
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// The dialog calls this again on the same tab when another configuration of this type is
		// chosen: the TDS group, bound to the configuration it was built for, is then removed, and
		// the tree and the group are built again from this configuration.
		if (initialize) {
			// The TDS group is the composite's last child, added by addTDSConfiguration after the
			// tree group.
			Control[] children = ((Composite) getControl()).getChildren();
			children[children.length - 1].dispose();
			initialize = false;
		}
		if (!initialize) {
			try {
				// Order matters: name maps first, then the prefixed element maps built from them,
				// then the providers that read both.
				initAppNames(configuration);
				initAdapterNames(configuration);
				initAppsElement();
				initAdaptersElement();
				contentProvider = new ContentProvider();
				ctv.setContentProvider(contentProvider);
				ctv.setLabelProvider(new LabelProvider());
				// The content provider reads the tab's fields, so the input itself is only a placeholder
				ctv.setInput("dummyit");
				ctv.expandAll();
				// the viewer keeps the checks of equal elements across the new input
				ctv.setCheckedElements(new Object[0]);
				Object[] elements = contentProvider.getElements(null);
				for (int i = 0; i < elements.length; i++) {
					Map<String, Map<String, String>> element =  (Map<String, Map<String, String>>) elements[i];
					handleInitChecked(element);
				}
				// The TDS group is added again and the composite laid out so it appears below the
				// tree.
				addTDSConfiguration((Composite)getControl(), configuration);
				((Composite)getControl()).layout();
				// Stays false when a CoreException stops initialization, so the next call skips
				// disposal.
				initialize=true;
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
				e.printStackTrace();
			}
		}
    }


	/**
	 * Checks each leaf whose stored value is exactly "checked"; any other value leaves it
	 * unchecked. The root is checked only when every leaf is: 2 of 3 checked leaves the root
	 * clear, 3 of 3 checks it, and an empty category never checks it.
	 */
	private void handleInitChecked(Map<String, Map<String, String>> element) {
		Map<String, String> nameValues = element.get(ADAPTERS);
		if (nameValues == null) {
			nameValues = element.get(APPS);
		}
		if (nameValues!=null){
			Set<String> keys = nameValues.keySet();
			int count=0;
			for (String key : keys) {
				String value = nameValues.get(key);
				if (value.equals("checked")) {
					ctv.setChecked(key, true);
					count++;
				}
			}
			if (count==keys.size() && count>0){
				ctv.setSubtreeChecked(element, true);
			}
		}
	}
	

	/**
	 * A missing attribute gives an empty map, which getElements then omits as a root.
	 */
	private void initAdapterNames(ILaunchConfiguration configuration) throws CoreException {
		adapterNames = new HashMap<String, String>(configuration.getAttribute("ipasAdapterNames", Collections.<String, String>emptyMap()));
	}

	private void initAppNames(ILaunchConfiguration configuration) throws CoreException {
		appNames = new HashMap<String, String>(configuration.getAttribute("ipasAppNames", Collections.<String, String>emptyMap()));
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// These are copies of the maps read at initialization, changed in place by the check
		// listeners; the original configuration keeps its own maps, so a change makes it dirty.
		configuration.setAttribute("ipasAdapterNames", adapterNames);
		configuration.setAttribute("ipasAppNames", appNames);
	}

	/**
	 * No defaults are written, so a new configuration has no name maps and the tree stays empty.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}


	/**
	 * Roots are one-entry maps from a category word to its element map; leaves are the prefixed
	 * key strings. Everything is read from the tab's fields, so the viewer input is ignored.
	 */
	class ContentProvider implements ITreeContentProvider {

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getChildren(Object parent) {
			// Strings are leaves and get no children.
			if (parent instanceof Map) {
				Map<String, Map<String, String>> items = (Map<String, Map<String, String>>) parent;
				Map<String, String> values = items.get(ADAPTERS);
				if (values == null) {
					values = items.get(APPS);
				}
				Set<String> keySet = values.keySet();
				int size = keySet.size();
				if (size > 0) {
					Object children[] = new Object[size];
					keySet.toArray(children);
					return children;
				}
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object obj) {
			return obj;
		}

		@Override
		public boolean hasChildren(Object parent) {
			// getChildren never returns null, so this is true only for a root with at least one
			// name.
			Object[] obj = getChildren(parent);
			return obj == null ? false : obj.length > 0;
		}

		@Override
		public Object[] getElements(Object data) {
			List<Object> elements = new ArrayList<Object>();
			// A category appears as a root only if it has names; adapters come first, then apps.
			if (adapterNames!=null && adapterNames.size() > 0) {
				Map<String, Map<String, String>> adapters = new HashMap<String, Map<String,String>>();
				adapters.put(ADAPTERS, adaptersElement);
				elements.add(adapters);
			}
			if (appNames!=null && appNames.size() > 0) {
				Map<String, Map<String, String>> apps = new HashMap<String, Map<String,String>>();
				apps.put(APPS, appsElement);
				elements.add(apps);
			}
			return elements.toArray(new Object[elements.size()]);
		}

		@Override
		public void dispose() {
			
		}
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
	}

	/**
	 * Labels roots "Adapters" or "Apps" and leaves by their name without the prefix, using the
	 * same image for a category root and its leaves.
	 */
	class LabelProvider implements ILabelProvider {
		private Image adapterImg;
		private Image appImg;
		
		public LabelProvider() {
			try {
				// Both images are loaded from the bundle directory. If either file is missing,
				// that image stays null and getImage returns null for it.
				FileInputStream adapterStream = new FileInputStream(ipasBundleDir+"/images/deployAdapterShortcut.png");
				this.adapterImg=new Image(null, adapterStream);
				adapterStream.close();
				// Reached only when the adapter image loaded; an exception on the first file
				// leaves both images null.
				FileInputStream appStream = new FileInputStream(ipasBundleDir+"/images/deployApplicationShortcut.png");
				this.appImg=new Image(null, appStream);
				appStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public Image getImage(Object node) {
			if (node!=null){
				if (node instanceof Map){
					Map map=(Map) node;
					if (map.containsKey(ADAPTERS)){
						return this.adapterImg;
					}
					if (map.containsKey(APPS)){
						return this.appImg;
					}
				}else if (node instanceof String){
					String key=(String) node;
					// A leaf's category is found by looking its key up in the element maps.
					if (adaptersElement.containsKey(key)){
						return this.adapterImg;
					}
					if (appsElement.containsKey(key)){
						return this.appImg;
					}
				}
			}
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public String getText(Object node) {
			if (node instanceof Map){
				Map map=(Map) node;
				if (map.containsKey(ADAPTERS)) {
					return "Adapters";
				}
				return "Apps";
			}
			// Any non-map node is treated as a leaf key: an "adapters" prefix is stripped,
			// otherwise the first "apps", so "appsfoo" shows as "foo".
			String value=node.toString();
			if (value.startsWith(ADAPTERS)){
				return value.replaceFirst(ADAPTERS, "");
			}
			return value.replaceFirst(APPS, "");
		}
		
		@Override
		public void addListener(ILabelProviderListener listener) {

		}

		/**
		 * Frees the images; the viewer disposes the provider when it is replaced on the next
		 * initializeFrom or when the viewer itself is disposed.
		 */
		@Override
		public void dispose() {
			if (appImg!=null){
				appImg.dispose();
			}
			if (adapterImg!=null){
				adapterImg.dispose();
			}
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// Returning false means a property change never forces a relabel.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}

}
