/*
 * Offers one "Add function implementation" resolution for markers that AdapterProblemMarker
 * identifies as missing-JS-function markers, and none for other markers.
 */
package com.ralsalor.studio.plugin.markers;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class AdapterProblemMarkerResolutionGenerator implements IMarkerResolutionGenerator2 {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterProblemMarkerResolutionGenerator.class, RalsalorLogger.MessagesBundles.PLUGIN);

    @Override
    public boolean hasResolutions(IMarker marker) {
        try {
            return AdapterProblemMarker.isMissingJsFunctionMarker(marker);
        } catch (CoreException e) {
            // The failure is logged and the marker is reported as having no resolutions.
            logger.error(e);
            return false;
        }
    }

    @Override
    public IMarkerResolution[] getResolutions(IMarker marker) {
        // Starts empty, so a CoreException returns an empty array, not null. That exception is not
        // logged here.
        AdapterProblemMarkerResolution[] resolutions = new AdapterProblemMarkerResolution[0];
        try {
            if (AdapterProblemMarker.isMissingJsFunctionMarker(marker)) {
                resolutions = new AdapterProblemMarkerResolution[] { new AdapterProblemMarkerResolution("Add function implementation") };
            }
        } catch (CoreException e) {
            // no action
        }

        return resolutions;
    }

}
