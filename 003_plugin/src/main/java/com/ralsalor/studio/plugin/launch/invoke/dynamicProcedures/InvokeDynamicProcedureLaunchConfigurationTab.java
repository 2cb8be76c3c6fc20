/*
 * Builds an Eclipse launch configuration tab where the user picks a project and an adapter, then
 * edits a JSON "options" object, a connect-as mode and a timeout for one back-end procedure call.
 * Selecting an adapter reads its connectivity type and builds matching controls: HTTP and CI
 * adapters get a fixed options box, while SQL adapters get a type combo whose selection rebuilds
 * the box. The widget fields and dynamicProcedureType are shared state, and fields are set to null
 * whenever their widgets are disposed. initializeFrom loads stored attributes into the widgets,
 * and performApply writes them back. canSave checks the live widgets, and isValid checks the
 * stored attributes.
 */
package com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures;

import com.ibm.json.java.JSONObject;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.DynamicProcedureType;
import com.ralsalor.studio.plugin.composites.ProjectAdapterComposite;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.newadapter.AdapterType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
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

@SuppressWarnings("restriction")
public class InvokeDynamicProcedureLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeDynamicProcedureLaunchConfigurationTab.class, RalsalorLogger.MessagesBundles.PLUGIN);
    /**
     * Classpath folder holding one sample options file per procedure type; insertJsonTemplateText
     * adds a leading "/" and the file name.
     */
    private static final String JSON_TEMPLATE_FOLDER = "adapters/jsonSamples";
    /**
     * The JSON parser's localized message is appended directly after this text in the options
     * warning field.
     */
    private static final String PARAMETERS_MUST_BE_VALID_MESSAGE = "ERROR: content is not a valid JSON object.";
    private static final String TIMEOUT_MUST_BE_NUMBER_MESSAGE = "The timeout must be a number";

    // Constants
    private final static String SQL_STORED_PROCEDURE = "SQL Stored Procedure";
    private final static String SQL_STATEMENT = "SQL Query";
    /**
     * Appended to every method-signature label; the leading newline puts the prompt on a second
     * line under the signature.
     */
    private final static String INSTRUCTION = "\n" + "Input a value for 'options':";
    private final static String CONNECT_AS_SERVER = "server";
    private final static String CONNECT_AS_END_USER = "endUser";
    /**
     * Timeout in seconds. Used as the initial text, as the value restored by
     * resetAndDisableProcedureAttributes, and as the fallback when a configuration has no
     * "timeout" attribute.
     */
    private final static int DEFAULT_TIMEOUT = 30;

    /**
     * Holds the project and adapter combos and is the parent of the SQL type row and the parameter
     * container, which come and go.
     */
    private ProjectAdapterComposite composite;
    private Combo sqlTypeCombo = null;
    /**
     * Recreated whenever the procedure type changes; disposing it also disposes the signature
     * label, the options box, the warning and the prepared-statement box inside it.
     */
    private Composite jsFunctionOptionsContainer;
    private Text sqlPreparedStatementText;
    private Text jsFunctionOptionsText;
    private Text jsFunctionOptionsWarning;
    /**
     * Set by each create*ProcedureControl path or SQL type selection before the options box is
     * built; it chooses the JSON template and is stored as its ordinal under "adapterType".
     */
    private DynamicProcedureType dynamicProcedureType;
    private Combo connectAsCombo;
    private Text timeoutText;
    private Text timeoutWarning;
    /**
     * True only while initializeFrom runs, so performApply writes nothing while widgets are being
     * filled and their listeners are requesting dialog updates.
     */
    private boolean currentlyInitializingFromConfiguration = false;
    /**
     * Exists, together with sqlTypeCombo, only while an SQL adapter is selected; otherwise both
     * are null.
     */
    private Label sqlTypeLabel;

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getName()
     */
    @Override
    public String getName() {
        return "Invoke Back-end Service Data";
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // Anonymous subclass that hooks the composite's project and adapter selection events to
        // rebuild this tab's dynamic controls.
        composite = new ProjectAdapterComposite(parent, SWT.NONE) {
            @Override
            public void adapterSelected(SelectionEvent e) {
                // Old parameter controls and the SQL combo are disposed before
                // createProcedureTypeOptions builds new ones, so no widgets from a previous
                // adapter type remain. createParametersBox then enables the connect-as and timeout
                // controls again.
                deleteParameterControls();
                resetAndDisableProcedureAttributes();
                deleteSQLProcedureTypeCombo();
                createProcedureTypeOptions();
                updateLaunchConfigurationDialog();
            }

            @Override
            public void preProjectSelected(SelectionEvent e) {
            }

            @Override
            public void postProjectSelected(SelectionEvent e) {
                // A new project has no adapter chosen yet, so every adapter-specific control is
                // removed and the attributes stay disabled until an adapter is picked.
                deleteSQLProcedureTypeCombo();
                deleteParameterControls();
                resetAndDisableProcedureAttributes();
                updateLaunchConfigurationDialog();
            }

            @Override
            public void postAdapterComboUpdated() {
            }
        };

        // The connect-as and timeout row is built once and kept across adapter changes; later code
        // only enables, disables or resets it.
        createProcedureAttributesControl();
        setPageFocus();
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
    }

    private void createProcedureAttributesControl() {
        Composite procedureAttributesContainer = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 5;
        layout.marginWidth = 0;
        procedureAttributesContainer.setLayout(layout);
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_END);
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        procedureAttributesContainer.setLayoutData(gridData);
        procedureAttributesContainer.setFont(composite.getFont());

        // The row holds the connect-as composite, the timeout composite and the timeout warning
        // text created by createTimeoutControl.
        createConnectAsControl(procedureAttributesContainer);
        createTimeoutControl(procedureAttributesContainer);
    }

    private void createConnectAsControl(Composite parent) {
        Font font = parent.getFont();
        Composite connectAsControl = new Composite(parent, SWT.NONE);
        GridLayout connectAsLayout = new GridLayout();
        connectAsLayout.numColumns = 2;
        connectAsLayout.marginRight = 30;
        connectAsLayout.marginWidth = 0;
        connectAsControl.setLayout(connectAsLayout);
        connectAsControl.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        connectAsControl.setFont(font);

        Label connectAsLabel = new Label(connectAsControl, SWT.NONE);
        connectAsLabel.setFont(font);
        connectAsLabel.setText("Connect as :");

        // Read-only, so only "server" or "endUser" can be chosen; the selected text is stored as
        // the "connectAs" attribute.
        connectAsCombo = new Combo(connectAsControl, SWT.BORDER | SWT.READ_ONLY);
        connectAsCombo.setFont(font);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        connectAsCombo.setLayoutData(gd);
        connectAsCombo.add(CONNECT_AS_SERVER);
        connectAsCombo.add(CONNECT_AS_END_USER);

        connectAsCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        // Index 0 is CONNECT_AS_SERVER, the same default initializeConnectAsFromConfiguration
        // uses.
        connectAsCombo.select(0);
        connectAsCombo.notifyListeners(SWT.KeyUp, null);
        // Stays disabled until an adapter is selected and createParametersBox calls
        // enableProcedureAttributes.
        connectAsCombo.setEnabled(false);
    }

    private void createTimeoutControl(Composite parent) {
        Font font = parent.getFont();
        Composite timeoutControl = new Composite(parent, SWT.NONE);
        GridLayout timeoutLayout = new GridLayout();
        timeoutLayout.numColumns = 4;
        timeoutLayout.marginLeft = 30;
        timeoutControl.setLayout(timeoutLayout);
        timeoutControl.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        timeoutControl.setFont(font);

        Label timeoutLabel = new Label(timeoutControl, SWT.NONE);
        timeoutLabel.setFont(font);
        timeoutLabel.setText("Timeout :");

        timeoutText = new Text(timeoutControl, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 60;
        timeoutText.setLayoutData(gd);
        timeoutText.setFont(font);
        timeoutText.setText(Integer.toString(DEFAULT_TIMEOUT));
        // Each keystroke asks the dialog to refresh, which runs canSave and validateTimeout and
        // updates timeoutWarning.
        timeoutText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        Label secondsLabel = new Label(timeoutControl, SWT.NONE);
        secondsLabel.setFont(font);
        secondsLabel.setText("seconds");

        // Created in the outer row, not in timeoutControl, so the warning sits beside the timeout
        // composite; validateTimeout writes its message here.
        timeoutWarning = new Text(parent, SWT.NONE);
        // SWT system colors belong to the display and are not disposed by the caller.
        Color red = parent.getFont().getDevice().getSystemColor(SWT.COLOR_RED);
        timeoutWarning.setForeground(red);
        timeoutWarning.setBackground(parent.getBackground());
        timeoutWarning.setText("");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        timeoutWarning.setLayoutData(gd);
    }

    /**
     * Can be called when no SQL row exists. Nulling the fields lets
     * initializeSQLTypeFromConfiguration tell that the current adapter is not an SQL adapter.
     */
    private void deleteSQLProcedureTypeCombo() {
        if (sqlTypeLabel != null) {
            sqlTypeLabel.dispose();
            sqlTypeLabel = null;
        }
        if (sqlTypeCombo != null) {
            sqlTypeCombo.dispose();
            sqlTypeCombo = null;
        }
    }

    private void createProcedureTypeOptions() {
        try {
            // Null when no project name is selected; any exception on the way to the adapter type
            // is caught below, and then no options box exists, so canSave returns false.
            IProject project = getSelectedProject();

            String adapterName = composite.getAdapterName();
            IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
            AdapterFolderHandler adapterFolderHandler = adapterFolder.getAdapter(AdapterFolderHandler.class);
            AdapterType adapterType = adapterFolderHandler.getAdapterXMLFileHandler().getAdapterConnectivityType();

            if (adapterType == AdapterType.HTTP_ADAPTER) {
                createHTTPProcedureControl();
            }
            else if (adapterType == AdapterType.SQL_ADAPTER) {
                createSQLProcedureTypeCombo();
            }
            else if (adapterType == AdapterType.CI_ADAPTER) {
                createCastIronProcedureControl();
            }
            else {
                // Caught by the catch below and logged, leaving the tab without parameter
                // controls.
                throw new RuntimeException("Unsupported AdapterType.");
            }
        }
        catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Disposes any previous container first, so at most one parameter container exists at a time.
     */
    private void initParametersContainer() {
        deleteParameterControls();
        // Parameters container
        jsFunctionOptionsContainer = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        jsFunctionOptionsContainer.setLayout(layout);
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_END);
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        jsFunctionOptionsContainer.setLayoutData(gridData);
        jsFunctionOptionsContainer.setFont(composite.getFont());
    }

    private void createSQLProcedureTypeCombo() {
        // Removes an SQL row left from an earlier selection before adding a new label and combo.
        deleteSQLProcedureTypeCombo();

        // Combo
        sqlTypeLabel = new Label(composite, SWT.NONE);
        sqlTypeLabel.setFont(composite.getFont());
        sqlTypeLabel.setText("SQL method type :");

        sqlTypeCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        sqlTypeCombo.setFont(composite.getFont());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        sqlTypeCombo.setLayoutData(gd);
        sqlTypeCombo.add(SQL_STATEMENT);
        sqlTypeCombo.add(SQL_STORED_PROCEDURE);

        sqlTypeCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                initParametersContainer();
                updateSQLMethodSignature();
                updateLaunchConfigurationDialog();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                initParametersContainer();
                updateSQLMethodSignature();
                updateLaunchConfigurationDialog();
            }
        });
        // A programmatic select does not send a Selection event in SWT, so notifyListeners runs
        // the listener by hand to build the container for the default "SQL Query".
        sqlTypeCombo.select(0);
        sqlTypeCombo.notifyListeners(SWT.Selection, null);
    }

    private void updateSQLMethodSignature() {
        String signatureText;

        if (sqlTypeCombo.getText().equals(SQL_STATEMENT)) {
            // Only "SQL Query" gets a prepared-statement box. For a stored procedure,
            // sqlPreparedStatementText stays null after initParametersContainer, and canSave
            // treats null as passing.
            createPreparedStatementControl();
            signatureText = "WL.Server.invokeSQLStatement(options)" + INSTRUCTION;
            dynamicProcedureType = DynamicProcedureType.SQL_STATEMENT;
        }
        else if (sqlTypeCombo.getText().equals(SQL_STORED_PROCEDURE)) {
            signatureText = "WL.Server.invokeSQLStoredProcedure(options)" + INSTRUCTION;
            dynamicProcedureType = DynamicProcedureType.SQL_STORED_PROCEDURE;
        }
        else {
            throw new RuntimeException("Unknown SQL method type.");
        }
        Label methodSignature = new Label(jsFunctionOptionsContainer, SWT.NONE);
        methodSignature.setFont(jsFunctionOptionsContainer.getFont());
        methodSignature.setText(signatureText);

        // Parameters Box
        createParametersBox(105);
    }

    private void createPreparedStatementControl() {
        Label preparedStatementSignature = new Label(jsFunctionOptionsContainer, SWT.NONE);
        preparedStatementSignature.setFont(jsFunctionOptionsContainer.getFont());
        preparedStatementSignature.setText("var testStatement = ");

        // Multi-line, wrapping box whose text is stored as the "preparedStatement" attribute.
        sqlPreparedStatementText = new Text(jsFunctionOptionsContainer, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 30;
        sqlPreparedStatementText.setLayoutData(gd);
        sqlPreparedStatementText.setFont(jsFunctionOptionsContainer.getFont());
        sqlPreparedStatementText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
    }

    private void createHTTPProcedureControl() {
        // Like createCastIronProcedureControl, it sets dynamicProcedureType before
        // createParametersBox, which needs the type to choose the template.
        initParametersContainer();

        Label methodSignature = new Label(jsFunctionOptionsContainer, SWT.NONE);
        methodSignature.setFont(jsFunctionOptionsContainer.getFont());
        methodSignature.setText("WL.Server.invokeHttp(options)" + INSTRUCTION);
        dynamicProcedureType = DynamicProcedureType.HTTP;

        // Parameters Box
        createParametersBox(200);
    }

    private void createCastIronProcedureControl() {
        initParametersContainer();

        Label methodSignature = new Label(jsFunctionOptionsContainer, SWT.NONE);
        methodSignature.setFont(jsFunctionOptionsContainer.getFont());
        methodSignature.setText("WL.Server.invokeCastIron(options)" + INSTRUCTION);
        dynamicProcedureType = DynamicProcedureType.CAST_IRON;

        // Parameters Box
        createParametersBox(200);
    }

    /**
     * Fills the new box from the template before the warning exists. The modify event from setText
     * therefore runs validation while jsFunctionOptionsWarning is null, so no warning is shown for
     * the template.
     */
    private void createParametersBox(int heightHint) {
        jsFunctionOptionsText = new Text(jsFunctionOptionsContainer, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = heightHint;
        jsFunctionOptionsText.setLayoutData(gd);
        jsFunctionOptionsText.setFont(jsFunctionOptionsContainer.getFont());
        jsFunctionOptionsText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        // setText fires the modify listener, so the dialog refreshes with the template content.
        insertTemplateJSON();

        // Warning message
        jsFunctionOptionsWarning = new Text(jsFunctionOptionsContainer, SWT.NONE);
        Color red = jsFunctionOptionsContainer.getFont().getDevice().getSystemColor(SWT.COLOR_RED);
        jsFunctionOptionsWarning.setForeground(red);
        jsFunctionOptionsWarning.setBackground(jsFunctionOptionsContainer.getBackground());
        jsFunctionOptionsWarning.setText("");

        enableProcedureAttributes();
        // Controls were added after the first layout, so nested layouts are recomputed for the new
        // widgets to get size and position.
        composite.layout(true, true);
    }

    private void enableProcedureAttributes() {
        connectAsCombo.setEnabled(true);
        timeoutText.setEnabled(true);
    }

    /**
     * Restores "server" and a timeout of 30 and disables both. Changing the timeout text fires its
     * modify listener and refreshes the dialog.
     */
    private void resetAndDisableProcedureAttributes() {
        connectAsCombo.setEnabled(false);
        connectAsCombo.select(0);
        timeoutText.setText(Integer.toString(DEFAULT_TIMEOUT));
        timeoutText.setEnabled(false);
    }

    private void insertTemplateJSON() {
        try {
            // Each caller of createParametersBox sets dynamicProcedureType first, so the switch
            // never receives null here.
            switch (dynamicProcedureType) {
                case HTTP: {
                    insertJsonTemplateText("http.json");
                    break;
                }
                case SQL_STATEMENT: {
                    insertJsonTemplateText("sqlStatement.json");
                    break;
                }
                case SQL_STORED_PROCEDURE: {
                    insertJsonTemplateText("sqlStoredProcedure.json");
                    break;
                }
                case CAST_IRON: {
                    insertJsonTemplateText("castiron.json");
                    break;
                }
            }
        }
        catch (IOException e) {
            logger.info("Unable to load JSON template");
        }
    }

    private void insertJsonTemplateText(String templateFilename) throws IOException {
        // For example, "http.json" gives "/adapters/jsonSamples/http.json".
        String templateFilePath = "/" + JSON_TEMPLATE_FOLDER + "/" + templateFilename;
        InputStream templateFileInputStream = getClass().getClassLoader().getResourceAsStream(templateFilePath);
        String json = PluginUtils.getContentAsString(templateFileInputStream);

        jsFunctionOptionsText.setText(json);
    }

    private void deleteParameterControls() {
        // Disposing the container also disposes its children; the child fields are nulled so the
        // null checks in performApply, canSave and the initializers know no options exist.
        if (jsFunctionOptionsContainer != null) {
            jsFunctionOptionsContainer.dispose();
            jsFunctionOptionsContainer = null;
            jsFunctionOptionsText = null;
            jsFunctionOptionsWarning = null;
            sqlPreparedStatementText = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        // Order matters: the project and adapter are selected first, then the SQL type rebuilds
        // the container with a template. Only after that are the stored options and prepared
        // statement written over the template.
        currentlyInitializingFromConfiguration = true;
        try {
            initializeProjectFromConfiguration(configuration);
            initializeAdapterFromConfiguration(configuration);
            initializeProcedureAttributesFromConfiguration(configuration);
            initializeSQLTypeFromConfiguration(configuration);
            initializeParametersFromConfiguration(configuration);
            initializePreparedStatementFromConfiguration(configuration);
        }
        catch (CoreException e) {
            logger.error(e);
        }
        currentlyInitializingFromConfiguration = false;
    }

    private void initializeProcedureAttributesFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        initializeConnectAsFromConfiguration(configuration);
        initializeTimeoutFromConfiguration(configuration);
    }

    private void initializeConnectAsFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        // A value that matches no combo item leaves the current selection unchanged.
        String connectAs = configuration.getAttribute("connectAs", CONNECT_AS_SERVER);
        for (int i = 0; i < connectAsCombo.getItems().length; i++) {
            if (connectAsCombo.getItem(i).equals(connectAs)) {
                connectAsCombo.select(i);
                break;
            }
        }
    }

    private void initializeTimeoutFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        int timeout = configuration.getAttribute("timeout", DEFAULT_TIMEOUT);
        timeoutText.setText(Integer.toString(timeout));
    }

    private void initializeSQLTypeFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        if (sqlTypeCombo != null) {
            // Missing attribute defaults to the SQL_STATEMENT ordinal. The index is selected from
            // the enum ordinal, and notifyListeners rebuilds the container because select sends no
            // event.
            int sqlProcedureType = configuration.getAttribute("adapterType", DynamicProcedureType.SQL_STATEMENT.ordinal());
            dynamicProcedureType = DynamicProcedureType.fromOrdinal(sqlProcedureType);
            sqlTypeCombo.select(dynamicProcedureType.ordinal());
            sqlTypeCombo.notifyListeners(SWT.Selection, null);
        }
    }

    private void initializeProjectFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        String projectName = configuration.getAttribute("projectName", "");
        composite.selectProject(projectName);
    }

    private void initializeAdapterFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        String adapterName = configuration.getAttribute("adapterName", "");
        composite.selectAdapter(adapterName);
    }

    private void initializeParametersFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        if (jsFunctionOptionsText != null) {
            String functionParameters = configuration.getAttribute("jsFunctionParameters", "");
            // An empty stored value keeps the template text that createParametersBox inserted.
            if (!"".equals(functionParameters)) {
                jsFunctionOptionsText.setText(functionParameters);
            }
        }
    }

    private void initializePreparedStatementFromConfiguration(ILaunchConfiguration configuration) throws CoreException {
        if (sqlPreparedStatementText != null) {
            // When the attribute is missing, the box gets "select * from myTable".
            String preparedStatement = configuration.getAttribute("preparedStatement", "select * from myTable");
            sqlPreparedStatementText.setText(preparedStatement);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Skips writing while initializeFrom fills widgets, so half-loaded values never reach the
        // working copy.
        if (!currentlyInitializingFromConfiguration) {
            configuration.setAttribute("projectName", composite.getProjectName());
            configuration.setAttribute("adapterName", composite.getAdapterName());
            configuration.setAttribute("connectAs", connectAsCombo.getText());

            if (dynamicProcedureType != null) {
                // Stored as an int ordinal; isValid and initializeSQLTypeFromConfiguration convert
                // it back with fromOrdinal.
                configuration.setAttribute("adapterType", dynamicProcedureType.ordinal());
            }

            if (jsFunctionOptionsText != null) {
                configuration.setAttribute("jsFunctionParameters", jsFunctionOptionsText.getText());
            }

            if (sqlPreparedStatementText != null) {
                configuration.setAttribute("preparedStatement", sqlPreparedStatementText.getText());
            }

            // An invalid timeout is stored as -1, which isValid rejects: "abc" or "0" stores -1,
            // while "45" stores 45.
            if (validateTimeout(timeoutText.getText())) {
                configuration.setAttribute("timeout", Integer.parseInt(timeoutText.getText()));
            }
            else {
                configuration.setAttribute("timeout", -1);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    /**
     * Checks the live widgets, and the validators also update the red warning fields. No options
     * box means false; no prepared-statement box counts as valid, which covers stored procedures,
     * HTTP and CI adapters.
     */
    public boolean canSave() {
        boolean projectComboValid = !composite.getProjectName().isEmpty();
        boolean adapterComboValid = !composite.getAdapterName().isEmpty();

        boolean jsFunctionOptionsExist = jsFunctionOptionsText != null && !jsFunctionOptionsText.getText().isEmpty();
        boolean jsOptionsIsJson = jsFunctionOptionsText != null && validateIsJsonObject(jsFunctionOptionsText.getText());
        boolean sqlPreparedStatementExist = sqlPreparedStatementText == null || !sqlPreparedStatementText.getText().isEmpty();

        boolean timeoutIsValid = validateTimeout(timeoutText.getText());

        return projectComboValid && adapterComboValid && jsFunctionOptionsExist && jsOptionsIsJson && sqlPreparedStatementExist && timeoutIsValid;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Checks only the stored attributes, so it can judge a configuration without building the
        // widgets; a CoreException while reading counts as invalid.
        try {
            boolean hasProjectName = !launchConfig.getAttribute("projectName", "").isEmpty();
            boolean hasAdapterName = !launchConfig.getAttribute("adapterName", "").isEmpty();

            boolean hasJSParameters = !launchConfig.getAttribute("jsFunctionParameters", "").isEmpty();
            boolean jsParametersIsJsonObject = validateIsJsonObject(launchConfig.getAttribute("jsFunctionParameters", "[]"));
            int procedureTypeOrdinal = launchConfig.getAttribute("adapterType", -1);
            DynamicProcedureType procedureType = DynamicProcedureType.fromOrdinal(procedureTypeOrdinal);
            // A prepared statement is required only when the stored type is SQL_STATEMENT.
            boolean sqlPreparedStatementValid = procedureType != DynamicProcedureType.SQL_STATEMENT || !launchConfig.getAttribute("preparedStatement", "").isEmpty();
            // A missing timeout defaults to -1 and fails the positive check.
            boolean timeoutIsValid = validatePositiveNumber(launchConfig.getAttribute("timeout", -1));

            return hasProjectName && hasAdapterName && hasJSParameters && jsParametersIsJsonObject && sqlPreparedStatementValid && timeoutIsValid;
        }
        catch (CoreException e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Parses the text and requires a value above zero. A NumberFormatException or the thrown
     * Exception both reach the catch that sets the warning. For example, "45" passes, while "0",
     * "-5" and "30s" fail.
     */
    private boolean validateTimeout(String timeoutStr) {
        try {
            int timeout = Integer.parseInt(timeoutStr);
            if (!validatePositiveNumber(timeout)) {
                throw new Exception();
            }
            if (timeoutWarning != null) {
                timeoutWarning.setText("");
            }
            return true;
        }
        catch (Exception e) {
            if (timeoutWarning != null) {
                timeoutWarning.setText(TIMEOUT_MUST_BE_NUMBER_MESSAGE);
            }
            return false;
        }
    }

    /**
     * Zero and negative values fail; for example, 1 passes and 0 fails.
     */
    private boolean validatePositiveNumber(int number) {
        if (number <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when JSONObject.parse and validateParenthesis both succeed; the warning
     * field is cleared or set only while it exists.
     */
    private boolean validateIsJsonObject(String json) {
        try {
            JSONObject.parse(json);
            // Runs after the parse succeeds and adds the brace and nesting checks that
            // validateParenthesis describes.
            validateParenthesis(json);
            if (jsFunctionOptionsWarning != null) {
                jsFunctionOptionsWarning.setText("");
            }
            return true;
        }
        catch (IOException e) {
            if (jsFunctionOptionsWarning != null) {
                jsFunctionOptionsWarning.setText(PARAMETERS_MUST_BE_VALID_MESSAGE + e.getLocalizedMessage());
            }
            return false;
        }
    }

    /**
     * Checks that the text starts with '{' and ends with '}' and that brackets nest correctly.
     * Brackets inside string values are skipped. An empty or null string passes unchecked.
     */
    private void validateParenthesis(String json) throws IOException {
        if (json != null && !json.isEmpty()) {
            // Trimming lets leading and trailing whitespace pass the first and last character
            // checks.
            json = json.trim();
            if (!json.startsWith("{") || !json.endsWith("}")) {
                throw new IOException("String must start with '{' and end with '}'");
            }

            // Holds the open '{' and '[' characters in nesting order; each closing bracket must
            // pop its matching opener.
            Stack<Character> stack = new Stack<Character>();
            char[] chars = json.toCharArray();
            boolean inString = false;

            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (inString) {
                    // Skips the escaped character, so an escaped quote does not end the string.
                    if (c == '\\') {
                        // Skips the character after a backslash, so an escaped quote does not end
                        // the string.
                        i++;
                    }
                    else if (c == '"') {
                        inString = false;
                    }
                    continue;
                }
                if (c == '"') {
                    inString = true;
                }
                else if (c == '{' || c == '[') {
                    stack.push(c);
                }
                else if (c == '}') {
                    Character cc = stack.pop();
                    if (!cc.equals('{')) {
                        throw new IOException("There's something wrong with the json's parenthesis balance.");
                    }
                }
                else if (c == ']') {
                    Character cc = stack.pop();
                    if (!cc.equals('[')) {
                        throw new IOException("There's something wrong with the json's parenthesis balance.");
                    }
                }
                // An empty stack before the last character means the outer object closed early.
                // For "{}{}", the stack is empty at index 1 while the last index is 3, so an
                // IOException is thrown.
                if (stack.isEmpty() && i != chars.length - 1) {
                    throw new IOException("There's something wrong with the json's parenthesis balance.");
                }
            }
        }
    }

    private void setPageFocus() {
        // Puts keyboard focus on the project combo when the tab is first built.
        composite.setFocusOnProjectCombo();
    }

    private IProject getSelectedProject() {
        String projectName = composite.getProjectName();
        // Returns a workspace project handle for a non-empty name, or null when no project is
        // selected.
        if (PluginUtils.isEmptyStringOrNull(projectName) == false) {
            return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        }
        return null;
    }

}
