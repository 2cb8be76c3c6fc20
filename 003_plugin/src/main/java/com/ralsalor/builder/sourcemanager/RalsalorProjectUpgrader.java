/*
 * Collects descriptor paths at construction, then upgrade() visits them in order (applications,
 * native APIs, shells) and rewrites each one whose platformVersion text differs from the target.
 * Missing files are skipped. Processing stops at the first failure, leaving descriptors already
 * written at the new version.
 */
package com.ralsalor.builder.sourcemanager;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.common.lang.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Upgrades a project's sources to a platform version: the platformVersion element of the application, native API and
 * shell component descriptors. Adapters need no change. A descriptor already at the version is left untouched.
 */
public class RalsalorProjectUpgrader {

	private final File projectDir;
	private final List<File> descriptors = new ArrayList<File>();
	/**
	 * Used only in the error message when a descriptor cannot be parsed; setUserVersion replaces
	 * the value passed to the constructor.
	 */
	private Version userVersion;

	public RalsalorProjectUpgrader(File projectDir, Collection<String> apps, Collection<String> shells, Collection<String> adapters,
			Collection<String> nativeApps, Version target, Version current, int androidApiLevel) {
		this.projectDir = projectDir;
		this.userVersion = current;
		for (String app : apps) {
			descriptors.add(new File(projectDir, "apps/" + app + "/application-descriptor.xml"));
		}
		for (String app : nativeApps) {
			// Native APIs share the application descriptor path pattern, so an app listed both
			// here and in apps is visited twice; the second visit finds the target already set and
			// writes nothing.
			descriptors.add(new File(projectDir, "apps/" + app + "/application-descriptor.xml"));
		}
		for (String shell : shells) {
			descriptors.add(new File(projectDir, "components/" + shell + "/shell-descriptor.xml"));
		}
	}

	/**
	 * The version the project's sources are at.
	 */
	public void setUserVersion(Version userVersion) {
		this.userVersion = userVersion;
	}

	public void upgrade(Version target) throws UpgradeException, TransformerException {
		for (File descriptor : descriptors) {
			if (!descriptor.isFile()) {
				continue;
			}
			Document document;
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor);
			} catch (Exception e) {
				throw new UpgradeException("Cannot read " + descriptor + " of project " + projectDir.getName() + " (at version " + userVersion + ")", e);
			}
			// Takes the first platformVersion anywhere in the tree, in document order; if there is
			// none, one is appended as the root's last child.
			Node version = document.getElementsByTagName("platformVersion").item(0);
			if (version == null) {
				version = document.getDocumentElement().appendChild(document.createElement("platformVersion"));
			}
			// E.g. text 6.0.0 with target 6.1.0 rewrites the file, while equal text leaves the
			// file unwritten.
			if (!target.toString().equals(version.getTextContent())) {
				version.setTextContent(target.toString());
				document.setXmlStandalone(true);
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(descriptor));
			}
		}
	}
}
