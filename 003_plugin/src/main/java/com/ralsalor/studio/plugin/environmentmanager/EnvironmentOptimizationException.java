/*
 * Checked exception that carries only a text message, handed straight to Exception.
 */
package com.ralsalor.studio.plugin.environmentmanager;

@SuppressWarnings("serial")
public class EnvironmentOptimizationException extends Exception
{
  public EnvironmentOptimizationException(String message) {
    super(message);
  }
  
}
