/*
 * Holds a workspace resource together with an environment folder and returns each, plus its name
 * via IResource.getName; the folder getters use application-environment names but return the
 * folder passed to the constructor.
 */
package com.ralsalor.studio.plugin.resourcehandlers.components.envs;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ShellComponentCommonEnvironmentDerivedResourceHandler {

  private IResource environmentResource;
  private IFolder environmentFolder;

  public ShellComponentCommonEnvironmentDerivedResourceHandler(IResource resource, IFolder environmentFolder){
    this.environmentResource = resource;
    this.environmentFolder = environmentFolder;
  }

  public IResource getResource(){
    return environmentResource;
  }

  public String getResourceName() {
    return environmentResource.getName();
  }

  public IFolder getApplicationEnvironmentFolder(){
    return environmentFolder;
  }

  /**
   * The name is read from the folder on each call rather than cached at construction.
   */
  public String getApplicationEnvironmentFolderName(){
    return environmentFolder.getName();
  }
}
