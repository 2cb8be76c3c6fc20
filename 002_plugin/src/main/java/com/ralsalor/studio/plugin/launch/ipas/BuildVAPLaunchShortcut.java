/*
 * Launch shortcut for a selected project. launch(ISelection) first checks that the IPAS
 * preferences and the bundle's IPAS/build.properties are present, and stops with a dialog if they
 * are not. Otherwise launchDeployVAP works in a fixed order: it finds or creates the launch
 * configuration tied to the project by its projectName attribute, merges the project's current
 * application and adapter names into it, stores the LDAP settings parsed from
 * server/conf/authenticationConfig.xml, and then opens the launch dialog. The editor-based launch
 * and setInitializationData do nothing.
 */
package com.ralsalor.studio.plugin.launch.ipas;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.IPASException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IPASUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public class BuildVAPLaunchShortcut implements ILaunchShortcut, IExecutableExtension {
    public BuildVAPLaunchShortcut() {
    }
 
    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(BuildVAPLaunchShortcut.class, RalsalorLogger.MessagesBundles.PLUGIN);

    
    /**
     * Returns true when the deploy IP, username, password or environment profile is blank, or when
     * IPAS/build.properties is not found under the IPAS bundle directory. Any one of these is
     * enough to block the launch.
     */
    private boolean invalidIPASConfig(){
    	boolean deployIPEmpty = PluginUtils.isEmptyStringOrNull(IPASUtils.getDeployIP()); 
    	boolean usernameEmpty = PluginUtils.isEmptyStringOrNull(IPASUtils.getUsername());
    	boolean passwordEmpty = PluginUtils.isEmptyStringOrNull(IPASUtils.getPassword());
    	
    	String envProfile = IPASUtils.getEnvProfile();
    	// An environment profile of "#" is rejected exactly like an empty one.
    	boolean envProfileInvalid = (envProfile == null) || (envProfile.length() == 0) || envProfile.equals("#");    	
    	    	
		String pluginInstallDir = IPASUtils.getIPASBundleDir();
		File buildProperties = new File(pluginInstallDir,"IPAS/build.properties"); 
		
		return (deployIPEmpty || usernameEmpty || passwordEmpty || envProfileInvalid || !buildProperties.exists());
    }
    
    public void launch(ISelection selection, String mode) { 
    	
    if (invalidIPASConfig()){
    	// syncExec shows the dialog on the UI thread and waits for it to close. The return that
    	// follows means nothing is launched.
    	Display.getDefault().syncExec(new Runnable(){
    		public void run() {
    			MessageDialog.openInformation(
    					Workbench.getInstance().getDisplay().getActiveShell(),
    					"Missing IPAS configuration",
    					"Please make sure all items with(*) not empty in IPAS Preference page."
    					+"\r\n"+" Window->Preference->Ralsalor IPAS Preference"
    				);
    		}
    	});
    	return;
    } else {
    	 try {     
 	        // An empty selection, or one that is not a StructuredSelection, falls through, so the
 	        // launch silently does nothing.
 	        if ((!selection.isEmpty()) && (selection instanceof StructuredSelection)) {
 	            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
 	            StructuredSelection structureSelection = (StructuredSelection) selection;	             	
 	            launchDeployVAP(launchManager, structureSelection);
 	        }
 	    } catch (CoreException e) {
 	        // Failures are only written to the Ralsalor console logger; no dialog is shown to the
 	        // user.
 	        logger.error(e.getMessage());        
 	    } catch (IPASException e) {
 	    	logger.error(e.getMessage());         
 		} 
    }    
    }  
    
    

    /**
     * Scans the configurations in order and returns the first one whose projectName attribute
     * equals projectName. It returns null for an empty array or when nothing matches. A
     * configuration without the attribute reads as "" and therefore never matches a real project
     * name.
     */
    private ILaunchConfiguration findConfiguration(String projectName, ILaunchConfiguration[] configurations ) throws CoreException {
       
    	ILaunchConfiguration configuration = null;

        for (int i = 0; i < configurations.length; i++) {
            
            ILaunchConfiguration currentConfig = configurations[i];
            String projectNameAttribute = currentConfig.getAttribute("projectName", "");                   
                     
            if (projectName.equals(projectNameAttribute)){
                configuration = currentConfig;
                break;
            }            
        }
        return configuration;
    }
    
    private void launchDeployVAP(ILaunchManager launchManager,
        StructuredSelection selection) throws CoreException, IPASException {
    
        // This type id is the one findConfiguration searches and createNewConfiguration
        // instantiates.
        ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType("com.ralsalor.studio.plugin.launch.ipas.configurationType");
        Object firstElement = selection.getFirstElement();
        
        IProject project = getProject(firstElement); 
        String projectName = project.getName();
        
        ILaunchConfiguration configuration =  findConfiguration(projectName, launchManager.getLaunchConfigurations(configurationType));  

        //Create a new configurationif a configuration, associated with the selected element, wasn't found
        if (configuration == null) {
            configuration = createNewConfiguration(
                    launchManager, project, configurationType);
        }
        // addAppAndAdapterNames saves this working copy. setAuthenticationConfig4TDS then takes a
        // fresh working copy of configuration, so the name maps are saved before the LDAP map is
        // added.
        ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
        addAppAndAdapterNames(project, workingCopy);
        
        //Get LDAP Security Conf from authenticationConfig.xml      
        setAuthenticationConfig4TDS(project,configuration);  
        
        // Opens configuration dialog to allow further configuration befor execution
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();

      // The user reviews and runs the configuration from this dialog; this method does not launch
      // anything itself.
      DebugUITools.openLaunchConfigurationDialog(shell, configuration, "com.ralsalor.studio.plugin.launch.ipasgroup", null);        
                

           
    }
    
    /**
     * Parses authenticationConfig.xml into a map with BuilderUtils, stores it under
     * LDAPLoginModuleIPAS and saves. If the file is missing, only an error is logged and the
     * configuration keeps whatever LDAP map it already had.
     */
    private void setAuthenticationConfig4TDS(IProject project,ILaunchConfiguration configuration) throws CoreException, IPASException{
    	IFolder customizationFolder = project.getFolder("server/conf");
	    IFile authenticationConfigFile = customizationFolder
	        .getFile("authenticationConfig.xml");
	      
	      if (authenticationConfigFile.exists()) {
	          InputStream inputStream = authenticationConfigFile.getContents();
	          Map<String, String> tdsConfig = BuilderUtils.parseTDSConfiguration(inputStream);
	          String ldifFileName = configuration.getAttribute("ldap_tds_ldif_file_name",""); 
	          // Only a non-empty LDIF file name already stored on the configuration overrides the
	          // corresponding entry in the parsed map.
	          if (ldifFileName.length()>0)
	          tdsConfig.put("ldap_tds_ldif_file_name", ldifFileName);
	          ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();      
	          workingCopy.setAttribute("LDAPLoginModuleIPAS",tdsConfig);
	          workingCopy.doSave();  
	          
	      }else {
	          logger.error("authenticationConfig.xml does not exist!!!");
	      }  
    }

    /**
     * Expects the selected element to be an IProject or a JDT JavaProject. A JavaProject is
     * adapted to its underlying IProject.
     */
    private IProject getProject(Object firstElement) {

        IProject project = null;

        if (firstElement instanceof IProject ){
            project = (IProject)firstElement;
        }         
        else {
            JavaProject jProject = (JavaProject) firstElement;       
            project = jProject.getAdapter(IProject.class);
        }  

        return project;
    }
    

    /**
     * Creates and saves a local configuration, since the container passed is null. Its name is
     * made unique from the project name, and it records the project name and the file-system path
     * of the project's bin folder.
     */
    private ILaunchConfiguration createNewConfiguration(
	            ILaunchManager launchManager, IProject project, ILaunchConfigurationType configurationType)
	            throws CoreException {
	        String projectName = project.getName();
	        String configurationName = launchManager.generateUniqueLaunchConfigurationNameFrom(projectName);        
	        ILaunchConfigurationWorkingCopy configurationWorkingCopy =  configurationType.newInstance(null, configurationName);
	        configurationWorkingCopy.setAttribute("projectName", projectName);
	        IFolder binFolder = project.getFolder("bin");
	        // ralsalorProjectPath is the file-system path of the project's bin folder, stored
	        // whether or not the folder exists yet.
	        String binPath =  binFolder.getLocationURI().getPath();
	        configurationWorkingCopy.setAttribute("ralsalorProjectPath", binPath); 
	        
	        // doSave returns the stored configuration, not the working copy, and launchDeployVAP
	        // goes on using that.
	        return configurationWorkingCopy.doSave();
	}

    /**
     * Merges the project's current application and adapter names into the stored maps. Names that
     * have disappeared are dropped, new names are added as "unchecked", and existing entries keep
     * their value. Example: stored {A=checked, B=unchecked} with project names A and C gives
     * {A=checked, C=unchecked}.
     */
    @SuppressWarnings("unchecked")
	private void addAppAndAdapterNames(IProject project,
            ILaunchConfigurationWorkingCopy configurationWorkingCopy) throws CoreException {
        
        Map<String, String> appNames = configurationWorkingCopy.getAttribute("ipasAppNames",
                new HashMap<String,String>());
        Map<String, String> adapterNames = configurationWorkingCopy.getAttribute("ipasAdapterNames",
                new HashMap<String,String>());
        
        Collection<String> applicationNames = PluginUtils.getApplicationNames(project);
        
        removeDeletedResources(appNames, applicationNames);
        
        for (String name : applicationNames) {
            if (!appNames.containsKey(name)) {
                appNames.put(name, "unchecked");
            }
        }
    

        Collection <String> existAdapters = PluginUtils.getAdapterNames(project);
        
        removeDeletedResources(adapterNames, existAdapters);
                
        for (String name : existAdapters) {
            if (!adapterNames.containsKey(name)) {                           
	            	adapterNames.put(name, "unchecked");
	            }

        }

        configurationWorkingCopy.setAttribute("ipasAppNames", appNames);
        configurationWorkingCopy.setAttribute("ipasAdapterNames", adapterNames);
        configurationWorkingCopy.doSave();
    }

    /**
     * Removes every key that is not in currentResources. The keys are collected first and removed
     * afterwards, because removing while iterating keySet would throw
     * ConcurrentModificationException.
     */
    private void removeDeletedResources(Map<String, String> nameValues,
            Collection<String> currentResources) {
        
        List<String> delList = new ArrayList<String>();        
        for (String key : nameValues.keySet()) {
            if (!currentResources.contains(key)) {
                delList.add(key);
            }
        }
        
        for (String key : delList) {
            nameValues.remove(key);
        }
    }
 
    /**
     * Launching from an editor is not supported; this does nothing.
     */
    public void launch(IEditorPart editor, String mode) {
    }

 
    /**
     * The extension takes no initialization data, so this is a no-op.
     */
    public void setInitializationData(IConfigurationElement element, String propertyName, Object data) throws CoreException {
    }
}
