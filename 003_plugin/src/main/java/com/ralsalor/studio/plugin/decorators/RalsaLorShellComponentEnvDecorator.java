/*
 * Gives shell component environment folders the same image replacement as the parent decorator.
 * Only the handler type cast in getOverlay differs, so the parent's decorate logic applies
 * unchanged.
 */
package com.ralsalor.studio.plugin.decorators;

import com.ralsalor.studio.plugin.resourcehandlers.components.envs.ShellComponentEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class RalsaLorShellComponentEnvDecorator extends RalsaLorEnvDecorator 
{
    @Override
    protected ImageDescriptor getOverlay(Object object)
    {
       // Any element that is not a ShellComponentEnvironmentFolderHandler throws
       // ClassCastException here.
       ShellComponentEnvironmentFolderHandler shellComponentEnvironmentFolderHandler = (ShellComponentEnvironmentFolderHandler)object;
       return PluginUtils.getEnvironmentImageDescriptor(shellComponentEnvironmentFolderHandler.getEnvironmentName());
    }
}
