/*
 * Runs a four-page wizard that collects settings for a local JSON collection and, on finish,
 * writes a JavaScript file built from a bundled template. The constructor creates one
 * ClientJsonStoreConfig and passes it to every page, so the pages write their choices into it and
 * canFinish and performFinish read them back. addPages needs the selection that init stores,
 * because the adapter page is built with it. On finish the template is read from the classpath,
 * each ${...} placeholder is replaced with a config value, the result is saved as
 * <collection>Collection.js in the configured JS folder, and that file is opened in an editor.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;

// Finishing the wizard generates the collection JavaScript file from the template
// and opens it in an editor.
public class JsonStoreWizard extends Wizard implements INewWizard {
  /**
   * Shared by all four pages as the banner image, resolved from the com.ralsalor.studio.plugin
   * bundle.
   */
  private static final String IMAGES_NEW_JSON_COLLECTION_PNG = "/images/newJSONCollection.png";

  // Setup logger
  private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(JsonStoreWizard.class,
      RalsalorLogger.MessagesBundles.PLUGIN);

  /**
   * Log message prefixes; the file name or encoding is appended where they are logged.
   */
  private static final String UNABLE_TO_OPEN_GENERATED_FILE_IN_EDITOR = "Unable to open generated file in editor: ";

  private static final String ERROR_CREATING_THE_TEMPLATE_FILE = "Error creating JSONStore output file ";

  private static final String UNSUPPORTED_ENCODING = "Unsupported encoding trying to write the template file, current encoding: ";
  /**
   * Encoding used to turn the filled template into bytes before the file is created.
   */
  private static final String FILE_ENCODING = "UTF-8";

  private static final String EXCEPTION_TRYING_TO_READ_THE_TEMPLATE_FILE = "Exception trying to read the template file";

  /**
   * Kept from init and handed only to the adapter page when pages are built.
   */
  private IStructuredSelection selection;
  private AdapterInfoPage adapterInfoPage;
  private InvokeProcedurePage invokeProcedurePage;

  private KeySelectionPage keySelectionPage;
  private SchemaCreationPage schemaCreationPage;

  /**
   * Single settings object shared by reference with every page; the generated file is built
   * entirely from its values.
   */
  private ClientJsonStoreConfig config;

  /**
   * Placeholders matched literally in the template text; replaceTemplateVariables swaps each one
   * for a single config value.
   */
  private static final String COLLECTION_NAME_VARIABLE = "${collection-name}";
  private static final String DELETE_PROC_VARIABLE = "${delete-proc}";
  private static final String ADD_PROC_VARIABLE = "${add-proc}";
  private static final String UPDATE_PROC_VARIABLE = "${update-proc}";
  private static final String LOAD_PROC_VARIABLE = "${get-proc}";
  private static final String ADAPTER_NAME_VARIABLE = "${adapter-name}";
  private static final String KEY_NAME_VARIABLE = "${key-name}";
  private static final String SCHEMA_VALUE_VARIABLE = "${json-schema-def}";
  /**
   * Replaced by "" or "//", so the rest of the template line it sits on stays active or becomes a
   * JavaScript line comment.
   */
  private static final String USE_ENCRYPTION_COMMENT = "${use-encyption}";
  private static final String LOAD_PARAMS_ARRAY = "${load-params}";

  
  /**
   * Public so it can serve as the invoke page description.
   */
  public static final String INVOKE_ADAPTER_DESC = "Provide any parameters required and then pres the invoke Adapter button to receive JSON output from the adapter";

  private static final String DEFINE_SEARCHABLE_FIELDS_IN_JSON_COLLECTION = "Define searchable fields in JSON collection";
  private static final String SCHEMA_PAGE = "SchemaPage";

  private static final String KEY_PAGE = "KeyPage";
  private static final String DEFINE_JSON_COLLECTION_INFORMATION = "Define JSON collection information";
  private static final String RALSALOR_LOCAL_JSON_COLLECTION = "Ralsalor Local JSON Collection";

  private static final String INVOKE_PROCEDURE_PAGE = "InvokeProcedure";

  private static final String DEFINE_ADAPTER_PROCEDURES_FOR_JSONSTORE = "Define adapter procedures for JSON Store sync";

  private static final String RALSALOR_ADAPTER = "Ralsalor Adapter";

  private static final String ADAPTER_PAGE = "AdapterPage";

  /**
   * The config exists before addPages runs, so every page can receive the same instance.
   */
  public JsonStoreWizard() {
    config = new ClientJsonStoreConfig();
  }

  /**
   * The workbench calls this before addPages; it only stores the selection.
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;

  }

  @Override
  public boolean canFinish() {
    return config.validateConfig();
  }

  /**
   * Builds the file handle as folder + name + "Collection.js", so "orders" gives
   * ordersCollection.js. The handle may point to a file that does not exist yet. Returns null when
   * no JS folder is set.
   */
  private IFile getAppJsLocation(String collectionName) {
    IFolder jsFolder = config.getAppJsDir();
    if (jsFolder != null) {
      return jsFolder.getFile(collectionName + "Collection.js");
    } else {
      return null;
    }
  }

  /**
   * Reads the template through the plugin's class loader from a fixed resource path and converts
   * it to a string with PluginUtils.
   */
  public String getJSTemplateFileContent() throws IOException {
    String templateFilePath = "/adapters/jsondatastore-client-template.js";
    InputStream templateFileInputStream = this.getClass().getClassLoader().getResourceAsStream(templateFilePath);
    return PluginUtils.getContentAsString(templateFileInputStream);
  }

  @Override
  public boolean performFinish() {
    String template;
    try {
      template = getJSTemplateFileContent();
    } catch (IOException e) {
      logger.error(EXCEPTION_TRYING_TO_READ_THE_TEMPLATE_FILE, e);
      return false;
    }
    // Placeholders are filled before the target file is resolved, so the bytes written are final.
    template = replaceTemplateVariables(template);
    IFile jsFile = getAppJsLocation(config.getCollectionName());
    try {
      // IFile.create throws CoreException when a resource already exists at that path. The key
      // page checks for this through doesCollectionExist.
      jsFile.create(new ByteArrayInputStream(template.getBytes(FILE_ENCODING)), true, null);
    } catch (UnsupportedEncodingException e) {
      logger.error(UNSUPPORTED_ENCODING + FILE_ENCODING, e);
      return false;
    }
    catch (CoreException e) {
      logger.error(ERROR_CREATING_THE_TEMPLATE_FILE + jsFile.getName(), e);
      return false;
    }

    // The default editor is looked up from the file name, so the .js association decides which
    // editor opens.
    IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(jsFile.getName());
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    try {
      // A failure to open the editor is only logged; the file already exists, so finishing still
      // reports success. Without a default editor for the file type, the text editor is used.
      page.openEditor(new FileEditorInput(jsFile), desc != null ? desc.getId() : EditorsUI.DEFAULT_TEXT_EDITOR_ID);
    } catch (PartInitException e) {
      logger.error(UNABLE_TO_OPEN_GENERATED_FILE_IN_EDITOR + jsFile.getName(), e);
    }
    return true;

  }

  /**
   * Each call replaces every occurrence of one placeholder. StringUtils.replace returns the text
   * unchanged when the replacement is null, so an unset config value leaves its placeholder in the
   * output.
   */
  private String replaceTemplateVariables(String template) {
    template = StringUtils.replace(template, COLLECTION_NAME_VARIABLE, config.getCollectionName());
    template = StringUtils.replace(template, DELETE_PROC_VARIABLE, config.getDeleteProcedureName());
    template = StringUtils.replace(template, UPDATE_PROC_VARIABLE, config.getUpdateProcedureName());
    template = StringUtils.replace(template, ADD_PROC_VARIABLE, config.getAddProcedureName());
    template = StringUtils.replace(template, LOAD_PROC_VARIABLE, config.getLoadProcedureName());
    template = StringUtils.replace(template, ADAPTER_NAME_VARIABLE, config.getAdapterName());
    template = StringUtils.replace(template, KEY_NAME_VARIABLE, config.getKey());
    template = StringUtils.replace(template, SCHEMA_VALUE_VARIABLE, config.getSchema());
    // For example, useEncryption true gives "", which leaves the encryption line active; false
    // gives "//", which comments it out.
    String encryptionText = config.isUseEncryption() ? "" : "//";
    template = StringUtils.replace(template, USE_ENCRYPTION_COMMENT, encryptionText);
    template = StringUtils.replace(template, LOAD_PARAMS_ARRAY, config.getLoadParamArray());

    return template;
  }

  @Override
  public void addPages() {
    adapterInfoPage = new AdapterInfoPage(ADAPTER_PAGE, selection, config);
    adapterInfoPage.setTitle(RALSALOR_ADAPTER);
    adapterInfoPage.setDescription(DEFINE_ADAPTER_PROCEDURES_FOR_JSONSTORE);
    adapterInfoPage.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin",
        IMAGES_NEW_JSON_COLLECTION_PNG));
    addPage(adapterInfoPage);

    invokeProcedurePage = new InvokeProcedurePage(INVOKE_PROCEDURE_PAGE, config);
    invokeProcedurePage.setTitle(RALSALOR_LOCAL_JSON_COLLECTION);
    invokeProcedurePage
        .setDescription(INVOKE_ADAPTER_DESC);
    invokeProcedurePage.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin",
        IMAGES_NEW_JSON_COLLECTION_PNG));
    addPage(invokeProcedurePage);

    keySelectionPage = new KeySelectionPage(KEY_PAGE, config);
    keySelectionPage.setTitle(RALSALOR_LOCAL_JSON_COLLECTION);
    keySelectionPage.setDescription(DEFINE_JSON_COLLECTION_INFORMATION);
    keySelectionPage.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin",
        IMAGES_NEW_JSON_COLLECTION_PNG));
    addPage(keySelectionPage);

    schemaCreationPage = new SchemaCreationPage(SCHEMA_PAGE, config);
    schemaCreationPage.setTitle(RALSALOR_LOCAL_JSON_COLLECTION);
    schemaCreationPage.setDescription(DEFINE_SEARCHABLE_FIELDS_IN_JSON_COLLECTION);
    schemaCreationPage.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin",
        IMAGES_NEW_JSON_COLLECTION_PNG));
    addPage(schemaCreationPage);
  }

}
