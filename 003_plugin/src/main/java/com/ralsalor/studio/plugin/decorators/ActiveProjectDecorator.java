/*
 * Adds a top-right overlay icon to workspace projects that the plug-in's Equinox bundle manager
 * reports as active, and makes viewers redraw projects when the active one changes.
 * getActiveProjectDecorator fetches the registered instance from the workbench decorator manager
 * by this class's canonical name. refresh then posts label-change events for the old and new
 * projects onto the UI thread. The decorator manager, registered as a listener in the constructor,
 * receives those events and runs decorate again for those projects.
 */
package com.ralsalor.studio.plugin.decorators;

import com.ralsalor.studio.plugin.Activator;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ActiveProjectDecorator  extends LabelProvider implements ILightweightLabelDecorator {

    public static final String TOP_RIGHT = "TOP_RIGHT";
    public static final String TOP_LEFT = "TOP_LEFT";
    public static final String BOTTOM_RIGHT = "BOTTOM_RIGHT";
    public static final String BOTTOM_LEFT = "BOTTOM_LEFT";
    public static final String UNDERLAY = "UNDERLAY";
    private int quadrant;
    private final String iconPath = "images/activeProject.gif"; //$NON-NLS-1$
    private ImageDescriptor descriptor;
    
    public ActiveProjectDecorator()
    {
        IDecoratorManager dm = Activator.getDefault().getWorkbench().getDecoratorManager();
        // Uses LabelProvider's own listener list directly, because the addListener override below
        // is empty and would drop the registration; without this, fireLabelProviderChanged would
        // reach nobody.
        addListenerObject(dm);
    }

    public void decorate(Object element, IDecoration decoration) {
        if(element != null && element instanceof IProject)
        {
            IProject project = (IProject)element;
            // Only projects the bundle manager reports as active get the overlay; any other
            // element or project is left as it is.
            if(Activator.getDefault().getEquinoxBundleManager().isActive(project))
            {
                Bundle bundle = Platform.getBundle("com.ralsalor.studio.plugin");
                // Looks the icon up inside this plug-in's bundle; if the image is missing, the
                // project is left undecorated instead of failing.
                URL url = FileLocator.find(bundle, new Path(iconPath), null);
                if(url == null)
                {
                    return;
                }
                descriptor = ImageDescriptor.createFromURL(url);
                // The descriptor and quadrant are stored in fields but rebuilt on every call, so
                // nothing is cached between projects.
                quadrant = IDecoration.TOP_RIGHT;
                decoration.addOverlay(descriptor, quadrant);
            }
        }
    }

    /**
     * Listeners that viewers pass here are not kept; in the shown code, events reach only the
     * decorator manager registered in the constructor.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    /**
     * Returning false means property changes never trigger a redraw; updates come only from
     * refresh.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    public void refresh(IProject activeProject, IProject previousProject) 
    {
        // The previous project can be null, for example when no project was active before; the new
        // active project is refreshed in every case.
        if (previousProject != null) 
        {
            fireLabelEvent(new LabelProviderChangedEvent(this, previousProject));
        }

        fireLabelEvent(new LabelProviderChangedEvent(this, activeProject));
    }
    
    private void fireLabelEvent(final LabelProviderChangedEvent event)
    {
        // asyncExec lets refresh be called from any thread. Because the event fires later on the
        // UI thread, decorate sees the bundle manager's state at that later time.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                fireLabelProviderChanged(event);
            }
        });
    }
    
    /**
     * Returns null when the decorator is turned off in preferences, or when the workbench is not
     * running (as when the plug-in stops at shutdown), so callers must check for null before
     * calling refresh().
     */
    public static ActiveProjectDecorator getActiveProjectDecorator()
    {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IDecoratorManager dm = Activator.getDefault().getWorkbench().getDecoratorManager();
        String decoratorId = ActiveProjectDecorator.class.getCanonicalName();
        if(dm.getEnabled(decoratorId))
        {
            return (ActiveProjectDecorator)dm.getBaseLabelProvider(decoratorId);
        }
        return null;
    }
    
}
