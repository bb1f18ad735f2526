package com.intel.samples.platform;

/**
 * This factory publishes the default platform for development without HPC setups.
 * @see DPCPPPlatform
 */

public class DPCPPPlatformFactory extends AbstractPlatformFactory {
	
	//This platform doesn't need any initialization, so create it at startup time.
	public final static DPCPPPlatform DPCPP_PLATFORM = new DPCPPPlatform();

	@Override
	// always returns the same platform instance
	public IPlatform[] getPlatforms() {

		// A new array each call, but it always holds the single shared DPCPP_PLATFORM instance.
		return new IPlatform[] {DPCPP_PLATFORM};
	}

}
