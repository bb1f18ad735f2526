/*
 * Reports whether an implementation can handle the given value of type T.
 */
package com.intel.samples.utils;

public interface ISupport<T> {

	public boolean supports(T toSupport);
}
