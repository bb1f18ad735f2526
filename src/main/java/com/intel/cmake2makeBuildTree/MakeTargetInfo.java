/*
 * Mutable holder that pairs a make target's name with its builder id; both fields stay null until
 * they are set.
 */
package com.intel.cmake2makeBuildTree;

public class MakeTargetInfo implements IMakeTargetInfo {

	private String name;
	private String builderID;
	
	@Override
	public void SetName(String value) {
		name = value;
	}

	@Override
	public String GetName() {
		return name;
	}

	@Override
	public void SetBuilderID(String value) {
		builderID = value;
	}

	@Override
	public String GetBuilderID() {
		return builderID;
	}

}
