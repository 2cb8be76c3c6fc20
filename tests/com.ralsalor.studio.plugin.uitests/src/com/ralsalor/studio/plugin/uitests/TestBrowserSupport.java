/*
 * Stands in for the workbench browser: each browser it creates records the URL it is asked to open
 * in the shared OPENED list and shows nothing, so tests can read which pages a launch opened.
 */
package com.ralsalor.studio.plugin.uitests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/** The workbench browser of the tests (fragment.xml): it keeps the URLs that are opened. */
public class TestBrowserSupport extends AbstractWorkbenchBrowserSupport {

	/**
	 * Synchronized, so that additions from any thread and reads in the tests do not interleave.
	 */
	public static final List<URL> OPENED = Collections.synchronizedList(new ArrayList<>());

	@Override
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return new IWebBrowser() {
			@Override
			public String getId() {
				return browserId;
			}

			@Override
			public void openURL(URL url) {
				OPENED.add(url);
			}

			@Override
			public boolean close() {
				return true;
			}
		};
	}

	@Override
	public IWebBrowser createBrowser(String browserId) {
		// Uses style 0 and no name or tooltip.
		return createBrowser(0, browserId, null, null);
	}
}
