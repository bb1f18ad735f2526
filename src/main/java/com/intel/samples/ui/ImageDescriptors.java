/*
 * Static accessors for workbench shared image descriptors: add, copy, delete, file and folder.
 * Each call fetches the descriptor from the running workbench, so a workbench must exist when
 * these are called.
 */
package com.intel.samples.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ImageDescriptors {
  public static ImageDescriptor getNewImage() {
    // The shared "add" object icon serves as the image for "new".
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD);
  }
  
  public static ImageDescriptor getCopyImage() {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY);
  }
  
  public static ImageDescriptor getDeleteImage() {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE);
  }
  
  public static ImageDescriptor getFileImage() {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
  }

  public static ImageDescriptor getFolderImage() {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
  }
}
