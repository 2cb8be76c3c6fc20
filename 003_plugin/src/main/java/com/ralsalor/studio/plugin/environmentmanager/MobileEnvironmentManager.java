/*
 * Base for managers that delegate resource folder setup to PluginUtils, which creates the native
 * resource folders under the given optimization folder for this manager's environment.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public abstract class MobileEnvironmentManager extends EnvironmentManager {

    protected IFolder resourcesFolder;

    public MobileEnvironmentManager(Environment env){
        super(env);
    }

    @Override
    protected void createResourcesFolder(IFolder optimizationFolder) throws CoreException {
        PluginUtils.createNativeResourcesFolders(optimizationFolder, getEnvironment());
    }

}
