package com.intel.samples.platform;

/**
 * This class is a default platform for development without HPC setups.
 * It does not support switching between operating systems.<br><br>
 * @see DPCPPPlatformFactory 
 */
public class DPCPPPlatform implements IPlatform {
	//A certain toolchain is expected to be passed via an option
	public static final String KEY_TOOLCHAIN_ID = "com.intel.samples.core.toolchain";
	public static final String KEY_TOOLCHAIN_ONLY_COMPATIBLE = "com.intel.samples.core.show_only_compatible";
	public DPCPPPlatform() {
	};

	@Override
	// all instances are considered equal in order
	public int compareTo(IPlatform other) {
		// Every instance compares as equal, so sorting leaves DPCPP platforms in their original
		// order.
		return 0;
	}

	@Override
	// this platform is always valid
	public boolean isValid() {
		return true;
	}

	@Override
	public String getId() {
		return "com.intel.samples.core.generic_platform";
	}

	@Override
	public String getName() {
		return "Intel® DPC++ Compiler Platform";
	}

	@Override
	public String getShortName() {
		return "dpcpp";
	}

	@Override
	// no description
	public String getDescription() {
		return "";
	}

	@Override
	// switching between OSes is not supported
	public boolean supportSwitchingOs() {
		return false;
	}

	@Override
	// no OS synonym
	public String getOsSynonym() {
		return null;
	}

}
