/*
 * Pairs a workspace resource with a folder passed in alongside it, and returns both along with
 * each one's name from IResource.getName; nothing is derived or checked.
 */
package com.ralsalor.studio.plugin.resourcehandlers.components;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class ShellComponentDerivedResourceHandler {

  private IResource shellComponentResource;
  private IFolder shellComponentFolder;

  /**
   * Both references are stored as given, so the name getters need them non-null.
   */
  public ShellComponentDerivedResourceHandler(IResource resource, IFolder shellComponentFolder){
    this.shellComponentResource = resource;
    this.shellComponentFolder = shellComponentFolder;
  }

  public IResource getResource(){
    return shellComponentResource;
  }

  public String getResourceName() {
    return shellComponentResource.getName();
  }

  public IFolder getShellComponentFolder(){
    return shellComponentFolder;
  }

  public String getShellComponentFolderName(){
    return shellComponentFolder.getName();
  }
}
