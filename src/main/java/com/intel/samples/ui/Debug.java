/*
 * Prints Eclipse extension registry elements and wizard category trees to System.out for
 * debugging. Every method prints nothing, and getTimeSpan returns "", unless the flag given at
 * construction is true. getTimeSpan shares prevDate across calls, so each call measures the time
 * since the previous call.
 */
package com.intel.samples.ui;

import java.util.Date;

import org.eclipse.core.internal.registry.spi.ConfigurationElementAttribute;
import org.eclipse.core.internal.registry.spi.ConfigurationElementDescription;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

class Debug {
  enum P_FLAG {
    NONE,
    VERBOSE,
    XML
  }

  /**
   * Unboxed in every check, so it must not be null once any method is called, or that check throws
   * NullPointerException.
   */
  Boolean eclipseDebug;
  /**
   * Start of the current interval. It is set at construction, so the first getTimeSpan measures
   * the time since this object was made.
   */
  private Date prevDate = new Date();

  public Debug(Boolean enabled) {
    eclipseDebug = enabled;
  }

  public void printConfigurationElementDescription(ConfigurationElementDescription elem,
      P_FLAG pFlag) {
    printConfigurationElementDescription(null, elem, pFlag);
  }

  public void printConfigurationElementDescription(String message, ConfigurationElementDescription elem,
      P_FLAG pFlag) {
    if (!eclipseDebug)
      return;

    // XML prints the element as "<name a="v"></name>". VERBOSE prints every attribute. NONE and
    // XML skip the six attributes listed below.
    Boolean xml = pFlag == P_FLAG.XML;
    Boolean verbose = pFlag == P_FLAG.VERBOSE;

    println(message);
    System.out.print(xml ? "<" + elem.getName() : elem.getName());
    for (ConfigurationElementAttribute attr : elem.getAttributes()) {
      String prop = attr.getName();
      // With NONE, an attribute named "class" is skipped while one named "id" is printed with its
      // value in quotes.
      if (verbose
          || !(prop.equals("canFinishEarly") || prop.equals("class") || prop.equals("finalPerspective")
              || prop.equals("icon") || prop.equals("hasPages") || prop.equals("project"))) {
        System.out.print(" " + prop + "=\"" + attr.getValue() + "\"");
      }
    }
    // Only XML mode adds a closing tag; other modes just end the line.
    System.out.println(xml ? "></" + elem.getName() + '>' : "");
  }

  public void printConfigurationElement(IConfigurationElement elem) {
    printConfigurationElement(null, elem);
  }

  public void printConfigurationElement(String message, IConfigurationElement elem) {
    if (!eclipseDebug)
      return;

    println(message);
    System.out.print(elem.getName());
    for (String prop : elem.getAttributeNames()) {
      // Values here are printed without quotes, unlike the other printers.
      System.out.print(" " + prop + "=" + elem.getAttribute(prop));
    }
    System.out.println("");
  }

  public void printTree(String message, IWizardCategory root, Boolean projectsOnly) {
    if (!eclipseDebug)
      return;

    println(message);
    System.out.println("ROOT");
    printTree(root.getCategories(), "  ", projectsOnly);
  }

  /**
   * Recursive walk that indents each level two more spaces. Categories print as "C label (id)" and
   * wizards as "W label(id). p: parentId", with "null" when a wizard has no category.
   */
  public void printTree(IWizardCategory[] cats, String pre, Boolean projectsOnly) {
    if (!eclipseDebug)
      return;

    String next_pre = "  " + pre;
    for (final IWizardCategory curr : cats) {
      System.out.println(pre + "C " + curr.getLabel() + " (" + curr.getId() + ")");
      for (final IWizardDescriptor w : curr.getWizards()) {
        if (projectsOnly) {
          final String[] tags = w.getTags();
          // Only the first tag is checked, so a wizard whose tags are ["x", "project"] is skipped.
          if (tags.length == 0 || !"project".equals(tags[0]))
            continue; // Skip wizards not tagged as projects.
        }
        final IWizardCategory p = w.getCategory();
        String parentId = p == null ? "null" : p.getId();
        System.out.println(next_pre + "W " + w.getLabel() + "(" + w.getId()
            + "). p: " + parentId);
      }
      // Subcategories are printed after the current category's wizards, one level deeper.
      printTree(curr.getCategories(), next_pre, projectsOnly);
    }
  }

  public void printExtensions(final IExtension[] extensions) {
    if (!eclipseDebug)
      return;

    for (final IExtension ext : extensions) {
      System.out.println("Ext: " + ext.getNamespaceIdentifier() + " " + ext.getLabel());
      for (final IConfigurationElement elem : ext.getConfigurationElements()) {
        System.out.print("  " + elem.getName());
        for (final String elemName : elem.getAttributeNames()) {
          System.out.print("  " + elemName + "=\"" + elem.getAttribute(elemName) + "\"");
        }
        System.out.println("");
      }
    }
  }

  public String getTimeSpan() {
    if (!eclipseDebug)
      return "";

    Date currDate = new Date();
    // Millisecond difference divided by 1000.0 gives seconds as a double. For example, 1500 ms
    // gives 1.5.
    double duration = (currDate.getTime() - prevDate.getTime()) / 1000.;
    prevDate = currDate;

    // Three decimals, so 1.5 seconds gives "1.500s".
    return String.format("%1$.3f", duration) + 's';
  }

  public void println(String message) {
    // A null message prints nothing, which is how the overloads without a message skip their
    // header line.
    if (eclipseDebug && message != null)
      System.out.println(message);
  }
}
