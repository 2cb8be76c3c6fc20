/*
 * Runs one adapter procedure on the configured server from a wizard page and passes its JSON reply
 * to the page that follows. createControl builds a two-column grid with the adapter name, the
 * procedure, a parameter box, an invoke button and a read-only result box. Each edit of the
 * parameter box is checked as JSON, and valid text is stored in the config. Pressing the button
 * builds an /invoke HTTP query from the config and the parameters, reads and parses the reply,
 * shows it, and sets isPageValidFlag, which validatePage copies to page completeness. When the
 * reply counts as successful, four status keys are removed and the object goes to a following
 * KeySelectionPage.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This wizard page allows the user to invoke the adapter procedure with parameters. On success, the returned JSON is
 * handed to the next page so it can be picked apart.
 */
public class InvokeProcedurePage extends WizardPage {

	private final static RalsalorConsoleLogger logger = new RalsalorConsoleLogger(InvokeProcedurePage.class,
            RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String FILE_NOT_FOUND_EXCEPTION_INVOKE_ADAPTER = "File not found exception while trying to invoke Adapter";

	private static final String ILLEGAL_ARGUMENT_EXCEPTION_ON_INVOKE_PROCEDURE_PAGE = "IllegalArgumentException on invokeProcedure Page";

	private static final String RESPONSE_FROM_ADAPTER_ERROR_MSG = "Response from Adapter: ";

	private static final String INVOKE_PROCEDURE_PAGE_CAUGHT_AN_EXCEPTION = "Failed to parse JSON object from adapter response";

	private Composite composite;

	private Button runProcedureButton;

	/**
	 * Supplies the adapter and procedure names for the labels and the query, and receives the
	 * bracketed parameter array on each valid edit; setVisible reads it again because its names
	 * can change between visits.
	 */
	private ClientJsonStoreConfig config;

	/**
	 * Shows the adapter name last copied from config; setVisible compares this text with config to
	 * detect a change of adapter.
	 */
	private Label adapterName;

	private Label adapterProcedure;
	/**
	 * Holds a comma-separated list of JSON values without the surrounding brackets, which
	 * validateIsJsonArray and getParameters add.
	 */
	private Text jsFunctionParametersText;

	private Text adapterResultBox;

	/**
	 * Becomes true only after an invocation whose reply has isSuccessful true; it is cleared at
	 * the start of every button press and when setVisible sees another adapter or procedure.
	 */
	private boolean isPageValidFlag = false;

	/**
	 * Static, so it holds the font of the composite built by the latest createControl;
	 * addResultBox reads it for the result box.
	 */
	private static Font font;
    private static final String PARAMETERS_MUST_BE_VALID_MESSAGE = "WARNING: 'parameters' contains an invalid parameter value (hint:strings must be surrounded with quotes).";

	private static final String LABEL_INVOKE_ADAPTER = "Invoke Adapter";
	private static final String LABEL_ADAPTER_PARAMETERS = "Adapter parameters:";
    private static final String LABEL_ADAPTER_PROCEDURE = "Adapter procedure:";
    private static final String LABEL_ADAPTER_NAME = "Adapter name:";
    private static final String GOT_EXCEPTION_INVOKING_ADAPTER = "JsonStoreWizard.InvokeProcedurePage got exception invoking adapter";
    private static final String UNABLE_TO_INVOKE_THE_ADAPTER = "Unable to invoke the adapter. Make sure it is deployed to the Ralsalor Server";
    private static final String ERROR_INVOKING_ADAPTER_PROCEDURE = "Error invoking adapter procedure.";
    private static final String ADAPTER_RETURNED_BUT_NOT_200 = "Adapter returned isSuccessful=true, but the status code was not 200";
    private static final String ADAPTER_INVOCATION_SUCCESSFUL = "Adapter invocation successful";
    private static final String UNABLE_TO_PARSE_JSON_OBJECT = "Unable to parse json object";
    private static final String NO_SERVER_HOST_SPECIFIED = "No Server host specified";
    private static final String SPECIFIED_PORT_IS_NOT_VALID = "Specified port is not valid ";
    private static final String JSON_OUTPUT = "JSON output";

	protected InvokeProcedurePage(String pageName, ClientJsonStoreConfig config) {
		super(pageName);

		this.config = config;
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// Widgets fill the two columns in creation order, each label to the left of its value, so
		// the three add calls below must keep this order.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		font = composite.getFont();

		addAdapterFieldsLabels();
		addTestButton();
		addResultBox();

		// isPageValidFlag is still false here, so the page starts incomplete until an invocation
		// succeeds.
		validatePage();

		setControl(composite);
	}

	/**
	 * Runs on every edit of the parameter box, so config is not written until the first edit. Only
	 * valid text updates config, so after an invalid edit config keeps the last valid array.
	 * Completeness is not changed here; it still follows the last invocation.
	 */
	private void validateParams() {
		String parms = jsFunctionParametersText.getText();
		if (parms == null) {
			parms = "";
		}
		
		if(validateIsJsonArray(parms)){
			setErrorMessage(null);			
			setMessage("Provide any parameters required and then pres the invoke Adapter button to receive JSON output from the adapter");		
			// The stored value is bracketed the same way getParameters brackets it, so the config
			// matches what is sent.
			config.setLoadParamArray("[" + parms +"]");
		}else{
			setMessage(null);			
			// A warning rather than an error is shown, and because isPageValidFlag is untouched,
			// this check alone does not change completeness.
			setMessage(PARAMETERS_MUST_BE_VALID_MESSAGE,IMessageProvider.WARNING);
		}
		validatePage();
	}

	/**
	 * Wraps the text in brackets and parses it as a JSON array; an IOException from the parser
	 * marks it invalid. Empty text becomes [] and passes; 1, "a" becomes [1, "a"] and passes.
	 */
	private boolean validateIsJsonArray(String json) {
		try {
			  JSONArray.parse("[" + json + "]");
		} catch (IOException e) {
			return false;
		}
		return true;
	
	}

	/**
	 * Adds a separator, a caption and the result box, each spanning both columns so they sit below
	 * the grid of fields.
	 */
	private void addResultBox() {
		Label sep = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BEGINNING);
		GridData sepGd = new GridData(GridData.FILL_HORIZONTAL);
		sepGd.horizontalSpan = 2;
		sep.setLayoutData(sepGd);
		
		// Add a label for the result box
		Label resultsLabel = new Label(composite, SWT.NONE);
		resultsLabel.setText(JSON_OUTPUT);
		
		GridData labelGD = new GridData(GridData.FILL_HORIZONTAL);
		labelGD.horizontalSpan = 2;
		labelGD.horizontalAlignment = SWT.BEGINNING;
		resultsLabel.setLayoutData(labelGD);

		adapterResultBox = new Text(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
		GridData resultBoxGridData = new GridData(GridData.FILL_BOTH);
		resultBoxGridData.heightHint = 100;
		resultBoxGridData.horizontalSpan = 2;

		adapterResultBox.setLayoutData(resultBoxGridData);
		adapterResultBox.setFont(font);
		adapterResultBox.setEditable(false);
	}

	private void addAdapterFieldsLabels() {
	    
		// This local font shadows the static field; both are taken from composite.getFont().
		Font font = composite.getFont();

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setFont(font);
		nameLabel.setText(LABEL_ADAPTER_NAME);

		adapterName = new Label(composite, SWT.NONE);
		adapterName.setFont(font);
		adapterName.setText(config.getAdapterName());
		adapterName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				

		Label procLabel = new Label(composite, SWT.NONE);
		procLabel.setFont(font);
        procLabel.setText(LABEL_ADAPTER_PROCEDURE);

		adapterProcedure = new Label(composite, SWT.NONE);
		adapterProcedure.setFont(font);
		adapterProcedure.setText(config.getLoadProcedureName());
		adapterProcedure.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		// The parameters caption sits in its own zero-margin composite with the same 45-pixel
		// height hint as the parameter box, so both cells of that row get the same height.
		Composite labelCell = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.heightHint = 45;
		labelCell.setLayoutData(gridData);
		GridLayout gridLayoutNoMargin = new GridLayout();
		gridLayoutNoMargin.marginWidth = 0;
		gridLayoutNoMargin.marginHeight = 0;
		labelCell.setLayout(gridLayoutNoMargin);

		Label paramsLabel = new Label(labelCell, SWT.NONE);
		paramsLabel.setFont(font);
		paramsLabel.setText(LABEL_ADAPTER_PARAMETERS);
		paramsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		
		jsFunctionParametersText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP  | SWT.V_SCROLL);
		GridData paramsGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		paramsGridData.heightHint = 45;
		paramsGridData.horizontalSpan = 1;

		jsFunctionParametersText.setLayoutData(paramsGridData);
		jsFunctionParametersText.setFont(font);
		jsFunctionParametersText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateParams();

			}
		});

	}

	/**
	 * Returns the box text wrapped in brackets, which is the form sent as the parameters query
	 * value; empty text gives [].
	 */
	private String getParameters() {
		String userParms = jsFunctionParametersText.getText();
		if (userParms == null) {
			userParms = "";
		}
		return "[" + userParms + "]";

	}

	private void addTestButton() {

		// An empty label fills the first column so the button lands in the second column, under
		// the parameter box.
		Label spacerLabel = new Label(composite, SWT.NONE);
		spacerLabel.setText("");

		runProcedureButton = new Button(composite, SWT.PUSH);
		runProcedureButton.setText(LABEL_INVOKE_ADAPTER);

		runProcedureButton.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));

		runProcedureButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first, so every path below that does not reach a successful reply leaves
				// the flag false.
				isPageValidFlag = false;
				int port = PluginUtils.getRalsalorServerPort();
				// Only ports 1 to 65535 are accepted. This check and the host check throw out of
				// the listener, outside the try below, so no page message is set for them.
				if (port <= 0 || port > 65535) {
                    RuntimeException re = new RuntimeException(SPECIFIED_PORT_IS_NOT_VALID + port);
                    logger.error(SPECIFIED_PORT_IS_NOT_VALID, re);
					throw re;
				}

				String serverHost = PluginUtils.getDefaultHost();
				if (serverHost.isEmpty()) {
					RuntimeException re =  new RuntimeException(NO_SERVER_HOST_SPECIFIED);   
					logger.error(NO_SERVER_HOST_SPECIFIED, re);
					throw re;
				}
				
				String parameters = getParameters();
				
				
				InputStream is = null;
				BufferedReader in = null;
				
				try {
					StringBuilder query = new StringBuilder(); 
					// With adapter A, procedure p and parameter text 1,"a", the query becomes
					// /invoke?adapter=A&procedure=p&parameters=%5B1%2C%22a%22%5D; only the
					// parameters are URL-encoded.
					query.append("/invoke");
					query.append("?adapter=").append(config.getAdapterName());
					query.append("&procedure=").append(config.getLoadProcedureName());
					// getParameters always brackets its result, so this test always passes and
					// parameters are always sent.
					if (!parameters.isEmpty()) {
						query.append("&parameters=").append(URLEncoder.encode(parameters, "UTF-8"));
					}
					
					URL url = new URL("http", serverHost, port, query.toString());
					
					URLConnection conn = url.openConnection();
					is = conn.getInputStream();
					in = new BufferedReader(new InputStreamReader(is));

					// Lines are joined with no separators. If fewer than two characters remain,
					// the later substring call throws and the generic catch reports the failure.
					String jsonString = "";
					String inputLine;
					boolean firstLine = true;
					while ((inputLine = in.readLine()) != null) {
						if(firstLine){
							firstLine = false;
						}else {
							if (inputLine != null) {
								jsonString = jsonString + inputLine;
							}
						}
					}

					in.close();
					is.close();
					// the first line of the response was skipped above; also drop its last two characters
					jsonString = jsonString.substring(0, jsonString.length() - 2);
					
					JSONObject jsonObject = null;
					try{
						 jsonObject = JSONObject.parse(jsonString);
					}catch(IOException ioe){
						logger.error(INVOKE_PROCEDURE_PAGE_CAUGHT_AN_EXCEPTION, ioe);
						logger.error(RESPONSE_FROM_ADAPTER_ERROR_MSG + jsonString);
					}

					// A parse failure has already been logged; throwing here sends control to the
					// generic catch, which shows the error message and clears the result box.
					if(jsonObject == null){
					    IllegalArgumentException iae = new IllegalArgumentException(UNABLE_TO_PARSE_JSON_OBJECT);
					    logger.error(ILLEGAL_ARGUMENT_EXCEPTION_ON_INVOKE_PROCEDURE_PAGE, iae);
					    throw iae;
					}
					
					// Serialized before any keys are removed, so the result box shows the whole
					// reply.
					String jsonPretty = jsonObject.serialize(true);

					
					Long statusCode = null;
					Boolean isSuccessful = null;
					Object sc = jsonObject.get("statusCode");

					// Only a Long statusCode is used and any other value counts as -1; likewise,
					// an isSuccessful that is not a Boolean counts as false.
					if (sc != null && sc instanceof Long) {
						statusCode = (Long) sc;
					} else {
						statusCode = -1L;
					}
					Object isSuc = jsonObject.get("isSuccessful");
					if (isSuc != null && isSuc instanceof Boolean) {
						isSuccessful = (Boolean) isSuc;
					} else {
						isSuccessful = false;
					}

					
					
					// Three outcomes: success with 200 completes the page with an info message;
					// success with any other code completes it with a warning; anything else
					// leaves it incomplete with an error. The reply is shown in every case.
					if (isSuccessful && statusCode == 200) {
						isPageValidFlag = true;
						setMessage(ADAPTER_INVOCATION_SUCCESSFUL);
						setErrorMessage(null);
						adapterResultBox.setText(jsonPretty);
					} else if (isSuccessful && statusCode != 200) {
						isPageValidFlag = true;
						setMessage(ADAPTER_RETURNED_BUT_NOT_200, IMessageProvider.WARNING);
						setErrorMessage(null);
						adapterResultBox.setText(jsonPretty);
					} else {
						setMessage(null);
						setErrorMessage(ERROR_INVOKING_ADAPTER_PROCEDURE);
						adapterResultBox.setText(jsonPretty);
					}
					
					
					validatePage();
					
					if(isPageValidFlag){
						/* Unwanted payload is in the response, clear it*/
						jsonObject.remove("responseHeaders");
						jsonObject.remove("statusCode");
						jsonObject.remove("isSuccessful");
						jsonObject.remove("statusReason");
					    
						// Only a KeySelectionPage next in the wizard receives the trimmed object;
						// any other next page gets nothing.
						IWizardPage nextPage = getNextPage();
						if(nextPage instanceof KeySelectionPage){
						    KeySelectionPage ksp = (KeySelectionPage) nextPage;
						    ksp.setJsonObject(jsonObject);
						}				
					}
					
				} catch (FileNotFoundException ex){
				    // Both catch blocks leave the flag false, clear the result box and mark the
				    // page incomplete; this one shows the hint to check that the adapter is
				    // deployed.
				    logger.error(FILE_NOT_FOUND_EXCEPTION_INVOKE_ADAPTER, ex);
				    setErrorMessage(UNABLE_TO_INVOKE_THE_ADAPTER);
				    setMessage(null);
				    adapterResultBox.setText("");
                    validatePage();
				} catch (Exception e1) {
				    logger.error(GOT_EXCEPTION_INVOKING_ADAPTER, e1);
				    setErrorMessage(ERROR_INVOKING_ADAPTER_PROCEDURE);
				    setMessage(null);
				    adapterResultBox.setText("");
					validatePage();
				} finally {
					// Also closes the connection when reading the response fails midway.
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(is);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	@Override
	public void setVisible(boolean visible) {
		// On each show, a change of adapter or procedure in config since the labels were set
		// clears the flag; this comparison must run before the labels are refreshed below.
		if (visible) {
			// a response of another adapter or procedure must be fetched again
			if (!adapterName.getText().equals(config.getAdapterName()) || !adapterProcedure.getText().equals(config.getLoadProcedureName())) {
				isPageValidFlag = false;
				validatePage();
			}
			adapterName.setText(config.getAdapterName());
			adapterProcedure.setText(config.getLoadProcedureName());
		}
		super.setVisible(visible);
	}

	private void validatePage() {
		setPageComplete(isPageValidFlag);
	}

	/**
	 * Both getters read config, not the labels, so they reflect a change made before setVisible
	 * refreshes the page.
	 */
	public String getAdapterName() {
		return config.getAdapterName();
	}

	public String getAdapterProcedure() {
		return config.getLoadProcedureName();
	}


}
