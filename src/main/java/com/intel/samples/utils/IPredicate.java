/*
 * Tests one element of type E and answers true or false.
 */
package com.intel.samples.utils;

public interface IPredicate<E> {

	public boolean lambda(E element);
}
