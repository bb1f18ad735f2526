/*
 * Lets callers add or remove JFace viewer filters on a selector.
 */
package com.intel.samples.ui;

import org.eclipse.jface.viewers.ViewerFilter;

public interface ISelectorFilter {
  void addFilter(final ViewerFilter filter);
  void removeFilter(final ViewerFilter filter);
}
