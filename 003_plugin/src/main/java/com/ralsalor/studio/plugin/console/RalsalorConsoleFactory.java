/*
 * Opens the console named CONSOLE_NAME when the console factory is triggered. openConsole searches
 * the console manager for a console with that name and registers a new MessageConsole only if none
 * is found. It then clears that console and shows it in the console view, so repeated calls reuse
 * the first match instead of adding another.
 */
package com.ralsalor.studio.plugin.console;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Class creates Ralsalor Console.
 */
public class RalsalorConsoleFactory implements IConsoleFactory {

    public static final String CONSOLE_NAME = "Ralsalor Console";

    /* (non-Javadoc)
     * @see org.eclipse.ui.console.IConsoleFactory#openConsole()
     */
    public void openConsole() {
        // The returned console is discarded; the call is made only for its side effects.
        getOrCreateRalsalorConsole();
    }

    private MessageConsole getOrCreateRalsalorConsole() {

        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();

        MessageConsole ralsalorConsole = findRalsalorConsole(consoleManager);

        
        // Test if console for Ralsalor already exists
        if (ralsalorConsole == null) {
            // Create console and add it to console manager
            ralsalorConsole = new MessageConsole(CONSOLE_NAME, null);
            consoleManager.addConsoles(new IConsole[] { ralsalorConsole });
        }
        
        // Runs for both new and reused consoles, so each open starts with empty output.
        ralsalorConsole.clearConsole();

        consoleManager.showConsoleView(ralsalorConsole);
        
        return ralsalorConsole;
    }
    
    private MessageConsole findRalsalorConsole(IConsoleManager consoleManager) {

        MessageConsole ralsalorConsole = null;
        
        for (IConsole console : consoleManager.getConsoles()) {
            // Matching is by name alone, and the cast assumes any console with this name is a
            // MessageConsole.
            if (console.getName().equals(CONSOLE_NAME)) {
                ralsalorConsole = (MessageConsole)console;
                break;
            }
        }
        
        // Null when no console has the name, which tells the caller to create and register one.
        return ralsalorConsole;
    }
}
