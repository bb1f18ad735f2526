/*
 * Builds the project name and location groups and reports changes through caller-supplied
 * callbacks. Typed names are sanitized, made non-colliding and written back into the text field
 * before being reported. A name starting with a digit goes to the error callback instead. The
 * location group starts on the path from ProjectStrategy and lets the user pick another directory
 * once the default checkbox is cleared. Each selector edit is reported as a File.
 */
package com.intel.samples.ui;

import com.intel.samples.project.ProjectStrategy;
import com.intel.samples.utils.ISimpleLambda;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ProjectNameAndLocation {

	/**
	 * Set while the field is rewritten with the sanitized name, so the resulting modify event does
	 * not run setProjectName again.
	 */
	boolean disableModifyNameListener = false;
	protected Text projectNameControl;
	protected ISimpleLambda<String> projectNameHandler;
	protected ISimpleLambda<String> errorHandler;

    /**
     * The name callbacks are kept in fields so the one-argument setProjectName can reuse them.
     */
    public ProjectNameAndLocation(Composite container, ISimpleLambda<File> locationHandler, ISimpleLambda<String> nameHandler, ISimpleLambda<String> errHandler) {
    	projectNameHandler = nameHandler;
    	errorHandler = errHandler;
    	projectNameControl = addProjectNameSelection(container, nameHandler, errHandler);
    	addLocationControls(container, locationHandler);
	}

	protected Text addProjectNameSelection(Composite parent, ISimpleLambda<String> okHandler, ISimpleLambda<String> errHandler) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setText("New Project Name");

		final Text textName = new Text(group, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (disableModifyNameListener == false) {
					setProjectName(textName.getText(), textName, okHandler, errHandler);
				}
			}
        });

    	return textName;
	}

	public void setProjectName(String newName) {
		setProjectName(newName, projectNameControl, projectNameHandler, errorHandler);
	}

	public void setProjectName(String newName, Text textName, ISimpleLambda<String> okHandler, ISimpleLambda<String> errHandler) {
		boolean nameIsValid = true;
		// A null name is treated as empty and marked invalid, so the error is not cleared and no
		// name is reported.
		if (newName == null) {
			newName = "";
			nameIsValid = false;
		}

		String sanitizedName = ProjectStrategy.sanitizedProjectName(newName);
		// Collision handling is applied to the already sanitized name.
		sanitizedName = ProjectStrategy.nonCollidingProjectName(sanitizedName);

		if (!sanitizedName.isEmpty()) {
			// The caret and selection are saved and restored around the rewrite. An empty result
			// leaves the field as typed.
			Point cursorPos = textName.getSelection();
			disableModifyNameListener = true;
			textName.setText(sanitizedName);
			disableModifyNameListener = false;
			textName.setSelection(cursorPos);
		}
		// For example, "3d" produces this error and never reaches okHandler, though the field
		// still shows it.
		if (sanitizedName.matches("\\d.*")) {
			errHandler.lambda("Project name cannot start with a number.");
			nameIsValid = false;
		}

		// A non-null name that does not start with a digit clears the error and is reported, even
		// when the sanitized result is empty.
		if (nameIsValid) {
			errHandler.lambda(null);
			okHandler.lambda(sanitizedName);
		}
	}

	protected void addLocationControls(Composite parent, ISimpleLambda<File> okHandler) {
	    final Group pathGroup = new Group(parent, SWT.NONE);
	    pathGroup.setLayout(new GridLayout());
	    pathGroup.setText("New Project Location");
	    pathGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    final Button useDefaultPathButton = new Button(pathGroup, SWT.CHECK);
	    useDefaultPathButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
	    useDefaultPathButton.setText("Use default path");
	    // Starts on the default path with the directory selector disabled.
	    useDefaultPathButton.setSelection(true);
	    final DirectorySelector selector = new DirectorySelector(pathGroup, DirectorySelector.HIDE_LABEL);
	    selector.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	    selector.setEnabled(false);
	    useDefaultPathButton.addSelectionListener(new SelectionAdapter() {
	      @Override
	      public void widgetSelected(SelectionEvent e) {
	        // Clearing the box enables the selector; checking it again resets the selector to the
	        // default location.
	        selector.setEnabled(!useDefaultPathButton.getSelection());
	        if(useDefaultPathButton.getSelection()) {
	        	initializeDefaultLocation(selector);
	        }
	      }
	    });
	    selector.addModifyListener(new ModifyListener() {
	      @Override
	      public void modifyText(ModifyEvent e) {
	    	  // Every edit of the selector reports the current path wrapped in a File.
	    	  File location = new File(selector.getSelectedPath());
	    	  okHandler.lambda(location);
	      }
	    });

	    initializeDefaultLocation(selector);
	  }


	/**
	 * Sets both the selector's default path and its current path to the location ProjectStrategy
	 * provides.
	 */
	private void initializeDefaultLocation(DirectorySelector selector) {
		File location = ProjectStrategy.getDefaultLocation();

		selector.setDefaultPath(location.toString());
		selector.setSelectedPath(location.toString());
	}

}
