/*
 * Lets an implementer say whether it supports a given platform.
 */
package com.intel.samples.platform;

public interface ISupportPlatform {
	public boolean supports(IPlatform platform);
}
