/*
 * Implementers receive a no-argument callback when the sample list is updated.
 */
package com.intel.samples.core;

public interface ISampleUpdateListener {
    public void sampleListUpdated();
}
