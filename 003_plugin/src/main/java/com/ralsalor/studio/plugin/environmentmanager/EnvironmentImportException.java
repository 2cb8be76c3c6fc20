/*
 * Checked exception that carries only a message about why an environment import failed.
 */
package com.ralsalor.studio.plugin.environmentmanager;

public class EnvironmentImportException extends Exception {
    public EnvironmentImportException(String message) {
        super(message);
    }
}
