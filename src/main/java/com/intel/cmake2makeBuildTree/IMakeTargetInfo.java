package com.intel.cmake2makeBuildTree;

/**
 * The purpose of this interface is to track make target information in a POCO.
 */
public interface IMakeTargetInfo {
	
	/**
	 * Name used both as the make target's name and as the make goal passed to the builder.
	 */
	void SetName(String value);
	String GetName();
	
	/**
	 * Builder ID given to the make target manager when the target is created.
	 */
	void SetBuilderID(String value);
	String GetBuilderID();
}
