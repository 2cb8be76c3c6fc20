/*
 * Quick fix for a missing-JS-function marker on an adapter folder. It takes the function text
 * stored on the marker and writes it into the adapter's implementation file. If that file does not
 * exist yet, the function text becomes its entire content; otherwise the function is added to the
 * existing file. The file then opens in the adapter editor and the marker is flagged done.
 */
package com.ralsalor.studio.plugin.markers;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterJSImplFileHandler;
import com.ralsalor.studio.plugin.wizards.common.AbstractRalsalorHelper;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

public class AdapterProblemMarkerResolution implements IMarkerResolution {

    private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterProblemMarkerResolution.class, RalsalorLogger.MessagesBundles.PLUGIN);

    private String label;

    public AdapterProblemMarkerResolution(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public void run(IMarker marker) {
        try {

            if (AdapterProblemMarker.isMissingJsFunctionMarker(marker)) {
                // The cast assumes this marker kind is always placed on a folder.
                IFolder adapterFolder = (IFolder) marker.getResource();
                AdapterFolderHandler adapterFolderHandler = adapterFolder.getAdapter(AdapterFolderHandler.class);

                // A folder with no adapter handler leaves the marker unchanged.
                if (adapterFolderHandler != null) {
                    String function = (String) marker.getAttribute(AdapterProblemMarker.ATTRIBUTE_JS_FUNCTION_IMPL);
                    AdapterJSImplFileHandler adapterJSImplFileHandler = adapterFolderHandler.getAdapterJSImplFileHandler();
                    if (adapterJSImplFileHandler == null) {
                        // create the file
                        IFile implFile = adapterFolderHandler.getAdapterJSImplFile();
                        // Written as UTF-8, with force set to true.
                        implFile.create(new ByteArrayInputStream(function.getBytes("UTF-8")), true, null);
                        AbstractRalsalorHelper.openFileInEditor(implFile, "com.ibm.ralsalor.adapter.editor");
                    } else { // file already exists
                        adapterJSImplFileHandler.addFunction(function);
                        AbstractRalsalorHelper.openFileInEditor(adapterJSImplFileHandler.getFile(), "com.ibm.ralsalor.adapter.editor");
                    }
                    // mark the marker as resolved
                    marker.setAttribute(IMarker.DONE, true);
                }
            }

        } catch (Exception e) {
            // Any failure is logged here, including a failed cast or file creation. Because it
            // happens before setAttribute runs, the marker is not flagged done.
            logger.error(e);
        }
    }
}
