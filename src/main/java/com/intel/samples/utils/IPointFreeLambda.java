/*
 * Supplies a value of type T without taking any argument.
 */
package com.intel.samples.utils;

public interface IPointFreeLambda<T> {

	T lambda();
}
