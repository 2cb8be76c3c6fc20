/*
 * Keeps a single workspace resource, fixed at construction in a final field, and returns that same
 * reference.
 */
package com.ralsalor.studio.plugin.resourcehandlers.customization;

import org.eclipse.core.resources.IResource;

public class ServerDirResourceHandler {

  private final IResource resource;

  public ServerDirResourceHandler(IResource adaptableObject) {
    this.resource = adaptableObject;
  }

  public IResource getResource(){
    return this.resource;
  }
}
