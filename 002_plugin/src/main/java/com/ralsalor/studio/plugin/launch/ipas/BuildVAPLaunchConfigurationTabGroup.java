/*
 * Supplies the tabs for the IPAS launch configuration dialog. Its only tab is a
 * DeployConfigurationTab.
 */
package com.ralsalor.studio.plugin.launch.ipas;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class BuildVAPLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

 
    public BuildVAPLaunchConfigurationTabGroup() { 
    	
    }


    /**
     * The launch framework calls this when the dialog opens. The same single tab is created
     * whatever the mode is.
     */
    public void createTabs(ILaunchConfigurationDialog configurationDialog,
            String mode) {       
       
        List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>();
        DeployConfigurationTab deployConfigurationTab = new DeployConfigurationTab();
        tabs.add(deployConfigurationTab);
        
        // setTabs needs an array, so the list is copied into an ILaunchConfigurationTab array
        // of exactly its size.
        setTabs(tabs.toArray(new ILaunchConfigurationTab[tabs.size()]));
    }

}
