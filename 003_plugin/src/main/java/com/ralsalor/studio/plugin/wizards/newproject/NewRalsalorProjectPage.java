package com.ralsalor.studio.plugin.wizards.newproject;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorWizardPage;
import com.ralsalor.studio.plugin.wizards.newproject.helper.RalsalorProjectHelper;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Single page of the new-project wizard, collecting a project name and an optional custom
 * location.
 */
public class NewRalsalorProjectPage extends AbstractRalsalorWizardPage {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(NewRalsalorProjectPage.class, RalsalorLogger.MessagesBundles.PLUGIN);
    
    // initial value stores
    private boolean useDefaults = true;
    /**
     * Workspace root location. It may be null, in which case the location field starts empty.
     */
    private final IPath initialLocationFieldValue;
    /**
     * Remembers the last custom location so that unticking "use default" restores it.
     */
    private String customLocationFieldValue;

    // widgets
    private Text projectNameField;
    private Text locationPathField;
    private Label locationLabel;
    private Button browseButton;

    /**
     * A name edit first rewrites the shown default location, then revalidates.
     */
    private final Listener nameModifyListener = new Listener() {
        public void handleEvent(Event e) {
            setLocationForSelection();
            validatePage();
        }
    };

    private final Listener locationModifyListener = new Listener() {
        public void handleEvent(Event e) {
            validatePage();
        }
    };

    // constants
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    /**
     * Create a new wizard page instance.
     * 
     * @param pageName the name of the page
     */
    public NewRalsalorProjectPage(String pageName) {
        super(pageName);
        // The page stays incomplete until validatePage accepts the input.
        this.setPageComplete(false);
        this.initialLocationFieldValue = Platform.getLocation();
        this.customLocationFieldValue = "";
    }
    
    /**
     * This is the only page, so Finish is the only way forward.
     */
    @Override
    public boolean canFlipToNextPage() {
        return false;
    }
    
    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(parent.getFont());

        Label developmentOnly = new Label(composite, SWT.NONE);
        developmentOnly.setText("********* Note: This wizard is for development time only.*********");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        developmentOnly.setLayoutData(data);

        // new project name group
        createProjectNameGroup(composite);
        
        // new project location group
        createProjectLocationGroup(composite);

        // Validation runs once to set the page-complete state. The messages it produces are
        // cleared right after, so the page opens showing its description rather than an error for
        // the empty name.
        validatePage();
        // Show description on opening
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
    }

    /**
     * Creates the project location specification controls.
     * 
     * @param parent the parent composite
     */
    private final void createProjectLocationGroup(Composite parent) {

        Font font = parent.getFont();

        Composite projectGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectGroup.setFont(font);

        Label projectContentsLabel = new Label(projectGroup, SWT.NONE);
        projectContentsLabel.setFont(font);
        projectContentsLabel.setText("&Location :");
        GridData labelData = new GridData();
        labelData.horizontalSpan = 3;
        projectContentsLabel.setLayoutData(labelData);

        final Button useDefaultsButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
        useDefaultsButton.setText("Use &default location");
        useDefaultsButton.setSelection(useDefaults);
        useDefaultsButton.setFont(font);
        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 3;
        useDefaultsButton.setLayoutData(buttonData);
        
        // The controls start disabled because useDefaults starts true.
        createUserSpecifiedProjectLocationGroup(projectGroup, !useDefaults);
        
        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                useDefaults = useDefaultsButton.getSelection();
                browseButton.setEnabled(!useDefaults);
                locationPathField.setEnabled(!useDefaults);
                locationLabel.setEnabled(!useDefaults);
                // Switching to defaults stashes the typed text and shows <workspace>/<name>.
                // Switching back restores the stashed text. Either setText fires
                // locationModifyListener, which revalidates.
                if (useDefaults) {
                    customLocationFieldValue = locationPathField.getText();
                    setLocationForSelection();
                } else {
                    locationPathField.setText(customLocationFieldValue);
                    
                }
            }
        };

        useDefaultsButton.addSelectionListener(listener);
    }

    /**
     * Create the project name specification widgets.
     * 
     * @param parent the parent composite
     */
    private final void createProjectNameGroup(Composite parent) {
        // project specification group
        Font font = parent.getFont();
        Composite projectGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // new project label
        Label projectLabel = new Label(projectGroup, SWT.NONE);
        projectLabel.setFont(font);
        projectLabel.setText("&Project name :");
        // new project name entry field
        projectNameField = new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        projectNameField.setLayoutData(data);
        projectNameField.setFont(font);
        projectNameField.addListener(SWT.Modify, nameModifyListener);
    }

    /**
     * Creates the user specified project location controls.
     *
     * @param projectGroup the parent composite
     * @param enabled whether the controls are initially enabled
     */
    private void createUserSpecifiedProjectLocationGroup(Composite projectGroup, boolean enabled) {
        Font font = projectGroup.getFont();
        
        locationLabel = new Label(projectGroup, SWT.NONE);
        locationLabel.setFont(font);
        locationLabel.setText("&Location");
        locationLabel.setEnabled(enabled);

        // location entry field
        locationPathField = new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        locationPathField.setLayoutData(data);
        locationPathField.setFont(font);
        locationPathField.setEnabled(enabled);

        // browse button
        browseButton = new Button(projectGroup, SWT.PUSH);
        browseButton.setFont(font);
        browseButton.setText("&Browse");
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                onBrowse();
            }
        });
        browseButton.setEnabled(enabled);
        if (initialLocationFieldValue != null) {
            locationPathField.setText(initialLocationFieldValue.toOSString());
        }
        locationPathField.addListener(SWT.Modify, locationModifyListener);
    }

    /**
     * Returns the current project location path as entered by the user, or its anticipated initial value. Note that if the
     * default has been returned the path in a project description used to create a project should not be set.
     * 
     * @return the project location path or its anticipated initial value.
     */
    IPath getLocationPath() {
        // In default mode this returns the workspace root, not root plus name, and the field text
        // is ignored. For example, with workspace /ws and name demo, the field shows /ws/demo but
        // /ws is returned.
        if (useDefaults) {
            return initialLocationFieldValue;
        }
        return new Path(getProjectLocationFieldValue());
    }

    /**
     * Returns a project handle for the project name specified by the user in this page.
     * 
     * @return the project handle
     */
    IProject getProjectHandle() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    /**
     * Returns the current project name as entered by the user.
     * 
     * @return the project name, or an empty string if the name field does not exist yet
     */
    String getProjectName() {
        return getProjectNameFieldValue();
    }

    /**
     * Returns the value of the project name field with leading and trailing spaces removed.
     * 
     * @return the project name in the field
     */
    private String getProjectNameFieldValue() {
        // Before createControl has run, the field is null and the name reads as empty.
        if (projectNameField == null) {
            return ""; //$NON-NLS-1$
        }
        return projectNameField.getText().trim();
    }

    /**
     * Returns the value of the project location field with leading and trailing spaces removed.
     * 
     * @return the project location directory in the field
     */
    private String getProjectLocationFieldValue() {
        if (locationPathField == null) {
            return "";
        }
        return locationPathField.getText().trim();
    }

    /**
     * Open an appropriate directory browser
     */
    private void onBrowse() {
        DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell());
        dialog.setMessage("Select the location directory.");
        String dirName = getProjectLocationFieldValue();
        
        // only set the filter path if a file store can be obtained for it
        if (dirName.length() > 0) {
            Path dirPath = new Path(dirName);
            try {
                if (EFS.getFileSystem(EFS.SCHEME_FILE).getStore(dirPath.toFile().toURI()) != null) {
                    dialog.setFilterPath(new Path(dirName).toOSString());
                }
            } catch (CoreException e) {
                logger.error(e);
            }
        }

        String selectedDirectory = dialog.open();
        // Null means the dialog was cancelled, and the field keeps its text.
        if (selectedDirectory != null) {
            customLocationFieldValue = selectedDirectory;
            locationPathField.setText(customLocationFieldValue);
        }
    }

    /**
     * Sets the location for the current selection
     */

    private void setLocationForSelection() {
        if (useDefaults) {
            // For example, workspace /ws and name demo give /ws/demo in OS form. This has no
            // effect in custom mode.
            IPath defaultPath = Platform.getLocation().append(getProjectNameFieldValue());
            locationPathField.setText(defaultPath.toOSString());
        }
    }

    @Override
    protected IStatus doPageValidation() {
        return RalsalorProjectHelper.validateProjectCreation(getProjectName(), getLocationPath(), isUseDefaults());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // projectNameField exists here only because createControl runs before the page is
            // shown.
            projectNameField.setFocus();
        }
    }
    
    public boolean isUseDefaults() {
        return useDefaults;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
