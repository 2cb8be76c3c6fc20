/*
 * Carries one workspace resource in a final field; the constructor's adaptableObject argument is
 * stored and returned unchanged.
 */
package com.ralsalor.studio.plugin.resourcehandlers.customization;

import org.eclipse.core.resources.IResource;

public class LibraryResourceHandler {

  private final IResource resource;

  public LibraryResourceHandler(IResource adaptableObject) {
    this.resource = adaptableObject;
  }

  public IResource getResource(){
    return this.resource;
  }
}
