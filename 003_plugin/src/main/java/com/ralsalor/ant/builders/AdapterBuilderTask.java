/*
 * Ant task that packages one adapter folder. Ant calls setFolder and setDestinationFolder before
 * execute. execute stops with a BuildException, before any output is written, if the descriptor
 * XML is missing, validation throws, or validation reports the adapter invalid. Only after
 * validation passes does it zip the selected files.
 */
package com.ralsalor.ant.builders;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterValidationResult;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Validates the adapter in folder adapters/&lt;a&gt; and writes &lt;destinationFolder&gt;/&lt;a&gt;.adapter, a zip holding
 * &lt;a&gt;.xml, &lt;a&gt;-impl.js and the folder's .xsl files at its root.
 */
public class AdapterBuilderTask extends Task {

	private File folder;
	private File destinationFolder;

	public void setFolder(File folder) {
		this.folder = folder;
	}

	public void setDestinationFolder(File destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	@Override
	public void execute() throws BuildException {
		// The adapter name is the folder's last path segment: folder adapters/Bank gives Bank.xml
		// and Bank.adapter.
		String name = folder.getName();
		File xml = new File(folder, name + ".xml");
		if (!xml.isFile()) {
			throw new BuildException("Adapter '" + name + "' is missing file '" + xml.getName() + "'");
		}
		AdapterValidationResult result;
		try {
			// The handler works on a workspace file, so the absolute path is mapped through the
			// workspace root.
			result = new AdapterXMLFileHandler(ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(xml.getAbsolutePath()))).validateAdapter();
		} catch (Exception e) {
			throw new BuildException("Adapter xml '" + xml.getName() + "' is not valid: " + e, e);
		}
		// The validator's own message becomes the build failure text.
		if (!result.isValid()) {
			throw new BuildException(result.getErrorMessage());
		}
		destinationFolder.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(destinationFolder, name + ".adapter")))) {
			// The prefix "" puts each kept file at the zip root. The filter keeps only Bank.xml,
			// Bank-impl.js and .xsl files, so other files in the folder are left out.
			BuilderUtils.zipFolder(folder, "", zip,
					f -> f.isFile() && (f.getName().equals(name + ".xml") || f.getName().equals(name + "-impl.js") || f.getName().endsWith(".xsl")));
		} catch (IOException e) {
			throw new BuildException("Cannot write adapter '" + name + "': " + e, e);
		}
	}
}
