package com.ralsalor.studio.plugin.wizards.newadapter.helper;

import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;
import com.ralsalor.studio.plugin.wizards.newadapter.AdapterType;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Static helpers behind the new adapter wizard: they check the name and type, then build the
 * adapter folder and its files from the type's templates.
 */
public class NewAdapterHelper extends AbstractRalsalorHelper {
  
  /**
   * Placeholders replaced in the template text. The name placeholder is only replaced in the XML
   * descriptor, never in the JS implementation file.
   */
  private static final String ADAPTER_NAME_PARAMETER          = "${adapter-name}";
  private static final String ADAPTER_GET_PROCEDURE_NAME      = "${adapter-get-proc}";
  private static final String ADAPTER_ADD_PROCEDURE_NAME      = "${adapter-add-proc}";
  private static final String ADAPTER_UPDATE_PROCEDURE_NAME   = "${adapter-update-proc}";
  private static final String ADAPTER_DELETE_PROCEDURE_NAME   = "${adapter-delete-proc}";

  private static final String ADAPTER_ALREADY_EXISTS          = "Adapter already exists.";
  private static final String ADAPTER_NAME_IS_NOT_VALID       = "Adapter name is not valid: ";
  private static final String ADAPTER_NAME_MUST_BE_SPECIFIED  = "Adapter name must be specified.";
  private static final String ADAPTER_TYPE_MUST_BE_SELECTED   = "Adapter type must be selected.";
  
  public static final String ADAPTER_EDITOR_ID = "com.ibm.ralsalor.adapter.editor";
  
  /**
   * Every exception from creating the folder, files or editor is turned into an ERROR status, so
   * callers never see it thrown. Files written before the failure are left in place.
   */
  public static IStatus createAdapter(IProject selectedProject, String adapterName, AdapterType adapterType, String getProcedureName, String addProcedureName, String updateProcedureName, String deleteProcedureName, IProgressMonitor monitor) {
    
    try {
  	  // Create the folder that will hold the new adapter resources.
  	  IFolder adapterFolder = createAdapterFolder(selectedProject, adapterName);

  	  // Create all adapter resources.
  	  createAdapterFiles(adapterType, adapterName, adapterFolder, getProcedureName, addProcedureName, updateProcedureName, deleteProcedureName);
  	  
  	  // Open the default editor for the new adapter.
  	  openFileInEditor(adapterFolder.getFile(adapterName+".xml"), ADAPTER_EDITOR_ID);
  	  
    } catch (Exception e) {
  	  // The exception's localized message becomes the status message, and the exception is kept as
  	  // its cause.
  	  return new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", e.getLocalizedMessage(), e);
    }
	  
    return Status.OK_STATUS;
  }
  
  // Create all new adapter files.
  // Each file is created by its own function.
  private static void createAdapterFiles(AdapterType adapterType, String adapterName, IFolder adapterFolder, 
		  String getProcedureName, String addProcedureName, String updateProcedureName, String deleteProcedureName) throws Exception {
	  
	  // Create the adapter's XML file (descriptor file).
	  createAdapterXMLFile(adapterType, adapterName, adapterFolder, getProcedureName, addProcedureName, updateProcedureName, deleteProcedureName);
	  
	  // Create the adapter's JS file (implementation file).
	  createAdapterJSFile(adapterType, adapterName, adapterFolder, getProcedureName, addProcedureName, updateProcedureName, deleteProcedureName);
	  
	  // Create the adapter's XSL file, if necessary.
	  createAdapterXSLFileIfNecessary(adapterType, adapterFolder);
  }
  
  // Create the XML file of the new adapter (descriptor file).
  private static void createAdapterXMLFile(AdapterType adapterType, String adapterName, IFolder adapterFolder, 
		  String getProcedureName, String addProcedureName, String updateProcedureName, String deleteProcedureName) throws Exception {

	// Take the XML file template appropriate for the selected adapter type.
	String xmlTemplateFileContent = adapterType.getXMLTemplateFileContent();
	
	// Use the template file as the base for the XML file of the new adapter.
	String xmlFileContent = StringUtils.replace(xmlTemplateFileContent, ADAPTER_NAME_PARAMETER, adapterName);
	// StringUtils.replace replaces every occurrence and returns its input unchanged when the
	// replacement is null. A null procedure name therefore leaves its placeholder in the file.
	xmlFileContent = StringUtils.replace(xmlFileContent, ADAPTER_GET_PROCEDURE_NAME, getProcedureName);
	xmlFileContent = StringUtils.replace(xmlFileContent, ADAPTER_ADD_PROCEDURE_NAME, addProcedureName);
	xmlFileContent = StringUtils.replace(xmlFileContent, ADAPTER_UPDATE_PROCEDURE_NAME, updateProcedureName);
	xmlFileContent = StringUtils.replace(xmlFileContent, ADAPTER_DELETE_PROCEDURE_NAME, deleteProcedureName);
	
	// Create (save) the appropriate XML file in the new adapter's folder.
	IFile xmlFile = adapterFolder.getFile(adapterName+".xml");
	// The XML file is written as UTF-8 with force set to true and no progress monitor. create
	// fails if the file already exists, and the exception goes back to createAdapter.
	xmlFile.create(new ByteArrayInputStream(xmlFileContent.getBytes("UTF-8")), true, null);
  }
  
  // Create the JS file of the new adapter (implementation file).
  private static void createAdapterJSFile(AdapterType adapterType, String adapterName, IFolder adapterFolder, 
		  String getProcedureName, String addProcedureName, String updateProcedureName, String deleteProcedureName) throws Exception {
	  
    // Take the JS file template appropriate for the selected adapter type.
	String jsTemplateFileContent = adapterType.getJSTemplateFileContent();

	// Use the template file as the base for the JS file of the new adapter.
	String jsFileContent = StringUtils.replace(jsTemplateFileContent, ADAPTER_GET_PROCEDURE_NAME, getProcedureName);
	// The same procedure placeholders as the XML file, so procedure names in the descriptor and
	// the implementation stay in step.
	jsFileContent = StringUtils.replace(jsFileContent, ADAPTER_ADD_PROCEDURE_NAME, addProcedureName);
	jsFileContent = StringUtils.replace(jsFileContent, ADAPTER_UPDATE_PROCEDURE_NAME, updateProcedureName);
	jsFileContent = StringUtils.replace(jsFileContent, ADAPTER_DELETE_PROCEDURE_NAME, deleteProcedureName);
	
	// Create (save) the appropriate JS file in the new adapter's folder.
	IFile jsFile = adapterFolder.getFile(adapterName+"-impl.js");
	// The file name is the adapter name plus "-impl.js", for example "Orders" gives
	// "Orders-impl.js".
	jsFile.create(new ByteArrayInputStream(jsFileContent.getBytes("UTF-8")), true, null);
  }
  
  // Create the XSL file of the new adapter, if necessary - which is not necessary for all adapter types.
  private static void createAdapterXSLFileIfNecessary(AdapterType adapterType, IFolder adapterFolder) throws Exception {
	// Take the XSL file template appropriate for the selected adapter type (empty string if not needed).
	String xslTemplateFileContent = adapterType.getXSLTemplateFileContent();

	// Use the template file as the base for the XSL file of the new adapter (if it's needed).
	if (!xslTemplateFileContent.isEmpty()) {
		// Create (save) the appropriate XSL file in the new adapter's folder.
		IFile xslFile = adapterFolder.getFile(adapterType.getXSLTemplateFileName());
		// The XSL template is written unchanged, with no placeholders replaced, under the type's
		// own template file name rather than the adapter name.
		xslFile.create(new ByteArrayInputStream(xslTemplateFileContent.getBytes("UTF-8")), true, null);
	}
  }

  // Create the folder that will contain all adapter resources.
  private static IFolder createAdapterFolder(IProject selectedProject, String adapterName) throws CoreException {
    // Obtain the path to the Adapters folder within the appropriate application.
	IFolder adaptersFolder = selectedProject.getFolder("adapters");
	
	// Create a new folder for the given adapter name and return a reference to it.
	IFolder adapterFolder = PluginUtils.createFolder(adaptersFolder, adapterName);
	
	// The folder lives under the project's "adapters" folder, so the new files land in
	// adapters/<name>/.
	return adapterFolder;
  }
  
  // This function checks if an adapter type was selected at all.
  public static IStatus validateAdapterType(IProject selectedProject, String adapterType) {
	// We'll start by stating that the adapter type selection was sufficient.
	IStatus status = Status.OK_STATUS;
	
	// If the adapter type is not specified...
	if (adapterType.isEmpty()) {
		// Report the "adapter type error" status.
		IStatus newStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", ADAPTER_TYPE_MUST_BE_SELECTED);
		// Keeps the more severe of the two statuses. Starting from OK, the error always wins. An
		// adapterType of null throws here.
		status = newStatus.getSeverity() > status.getSeverity() ? newStatus : status;    
	}

	return status;
  }
  
  // Validates that an adapter name was specified and Name is valid name of workspace resource.
  public static IStatus validateAdapterName(IProject selectedProject, String adapterName) {
    // The checks run in order, and each runs only while no ERROR has been found, so the first
    // failure is the one reported.
    IStatus status = Status.OK_STATUS;

    // A null name counts as empty, and surrounding spaces are trimmed before every check.
    String realAdapterName = adapterName != null ? adapterName.trim() : "";

    //Check if the adapter name is empty string
    if (realAdapterName.isEmpty()) {
      Status newStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", ADAPTER_NAME_MUST_BE_SPECIFIED);
      status = newStatus.getSeverity() > status.getSeverity() ? newStatus : status;
    }
    
    // Check if the adapter name is a valid identifier.
    if (status.getSeverity() != IStatus.ERROR) {
      IdentifierValidity validity = PluginUtils.isValidIdentifier(realAdapterName);
      if (!validity.isSuccess()) {
        // The identifier check's own message is appended to the fixed prefix.
        Status newStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", ADAPTER_NAME_IS_NOT_VALID + validity.getMessage());
        status = newStatus.getSeverity() > status.getSeverity() ? newStatus : status;
      }
    }

    // Check if the adapter name is valid in terms of being a legal workspace resource name.
    if (status.getSeverity() != IStatus.ERROR) {
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      // The name must be legal both as a file name and as a folder name, because it is used for
      // both.
      IStatus workspaceStatus = workspace.validateName(realAdapterName, IResource.FILE | IResource.FOLDER);
      if (!workspaceStatus.isOK()) {
        // The workspace status is used directly, so a warning from validateName can also be
        // returned.
        status = workspaceStatus.getSeverity() > status.getSeverity() ? workspaceStatus : status;
      }
    }
    
    // Check that an adapter folder with this name doesn't already exist in the specified project.
    if (status.getSeverity() != IStatus.ERROR) {
      // With no project there is nothing to compare against, so the existence check is skipped.
      if (selectedProject != null) {
	  IFolder adapterFolder = PluginUtils.getAdapterFolder(selectedProject, realAdapterName);
	  // The check looks both at the workspace resource and at the file system. A folder on disk
	  // that the workspace has not refreshed still counts as existing. getLocation assumes the
	  // folder has a local location.
	  if (adapterFolder.exists() || adapterFolder.getLocation().toFile().exists()) {
	    Status newStatus = new Status(IStatus.ERROR, "com.ralsalor.studio.plugin", ADAPTER_ALREADY_EXISTS);
	    status = newStatus.getSeverity() > status.getSeverity() ? newStatus : status;
	  }
      }
    }

    return status;
  }
  
}
