/*
 * Carries one workspace resource in a final field set once by the constructor and returns it
 * unchanged.
 */
package com.ralsalor.studio.plugin.resourcehandlers.customization;

import org.eclipse.core.resources.IResource;

public class ClassesResourceHandler {

  private final IResource resource;

  public ClassesResourceHandler(IResource resource){
    this.resource = resource;
  }

  public IResource getResource(){
    return resource;
  }
}
