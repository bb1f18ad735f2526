/*
 * Consumes one element of type T and returns nothing.
 */
package com.intel.samples.utils;

public interface ISimpleLambda<T> {

	public void lambda(T element);
}
