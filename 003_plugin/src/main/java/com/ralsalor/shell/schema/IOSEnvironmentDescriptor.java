/*
 * Common base of the shell's iPhone and iPad sections; it adds no fields to version.
 */
package com.ralsalor.shell.schema;

public class IOSEnvironmentDescriptor extends EnvironmentDescriptor {
}
