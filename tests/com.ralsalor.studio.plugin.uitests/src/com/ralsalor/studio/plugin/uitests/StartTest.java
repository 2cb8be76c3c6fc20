/*
 * Checks, in the running workbench, that the plug-in and the server bundle start and that
 * java.util.logging output reaches the console named by RalsalorConsoleFactory.CONSOLE_NAME.
 * waitFor pumps UI events until a condition holds, and ralsalorConsole looks that console up by
 * name in the console manager.
 */
package com.ralsalor.studio.plugin.uitests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.ralsalor.studio.plugin.console.RalsalorConsoleFactory;

/** Plug-in start and the Ralsalor Console, in the running workbench. */
public class StartTest {

	/**
	 * Runs on the UI thread; when no event is queued, Display.sleep blocks until the next one
	 * wakes it, and after 30 seconds the final assertion fails.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Display.getCurrent().sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static MessageConsole ralsalorConsole() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (console.getName().equals(RalsalorConsoleFactory.CONSOLE_NAME)) {
				// The console with that name is expected to be a MessageConsole.
				return (MessageConsole) console;
			}
		}
		return null;
	}

	@Test
	public void startupActivatesThePluginAndTheServerPlatform() {
		Bundle plugin = Platform.getBundle("com.ralsalor.studio.plugin");
		waitFor(() -> plugin.getState() == Bundle.ACTIVE);
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.ralsalor.server").getState());
		// the logging of the start-up goes to the console through the root logger's console handler
		Logger.getLogger("com.ralsalor.test").info("start-up line");
		// The line may reach the console only after the console has been created, so both
		// conditions are polled together.
		waitFor(() -> ralsalorConsole() != null && ralsalorConsole().getDocument().get().contains("start-up line"));
	}

	@Test
	public void consoleFactoryOpensTheRalsalorConsole() {
		new RalsalorConsoleFactory().openConsole();
		// The console must exist as soon as openConsole returns; only the log text is waited for.
		MessageConsole console = ralsalorConsole();
		assertNotNull(console);
		Logger.getLogger("com.ralsalor.test").warning("shown in the console");
		waitFor(() -> console.getDocument().get().contains("shown in the console"));
	}
}
