/*
 * A BlackBerry import failure that any handler for EnvironmentImportException also catches.
 */
package com.ralsalor.studio.plugin.environmentmanager;

public class BlackberryImportException extends EnvironmentImportException {
    public BlackberryImportException(String message) {
        super(message);
    }
}
