/*
 * Replaces the icon of an environment folder node with an image chosen by the folder's environment
 * name. decorate asks getOverlay for a descriptor and, when there is one, applies it as a REPLACE
 * overlay. Subclasses change only getOverlay to handle other folder handler types.
 */
package com.ralsalor.studio.plugin.decorators;

import com.ralsalor.studio.plugin.resourcehandlers.apps.envs.ApplicationEnvironmentFolderHandler;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class RalsaLorEnvDecorator implements ILightweightLabelDecorator
{
    public void addListener(ILabelProviderListener iLabelProviderListener) 
    {
    }

    public void dispose() 
    {
    }

    public boolean isLabelProperty(Object o, String s) 
    {
        return false;
    }

    public void removeListener(ILabelProviderListener iLabelProviderListener) 
    {
    }

    public void decorate(Object object, IDecoration iDecoration) 
    {
        ImageDescriptor overlay = getOverlay(object);
        // A null descriptor, meaning PluginUtils has no image for that environment name, leaves
        // the element untouched.
        if (overlay!=null)
        {
             IDecorationContext decorationContext = iDecoration.getDecorationContext();
             // Only a DecorationContext accepts putProperty, so under any other context type no
             // overlay is added at all.
             if (decorationContext instanceof DecorationContext)
             {
                 ((DecorationContext)decorationContext).putProperty("org.eclipse.jface.viewers.IDecoration.disableReplace", Boolean.TRUE);
                 iDecoration.addOverlay(overlay, IDecoration.REPLACE);
             }
        }
    }

    protected ImageDescriptor getOverlay(Object object)
    {
       // The cast assumes this decorator only ever receives ApplicationEnvironmentFolderHandler
       // objects; any other element throws ClassCastException.
       ApplicationEnvironmentFolderHandler applicationEnvironmentFolderHandler = (ApplicationEnvironmentFolderHandler)object;
       return PluginUtils.getEnvironmentImageDescriptor(applicationEnvironmentFolderHandler.getEnvironmentName());
    }
}
