/*
 * Static helpers that search, filter, map and intersect collections or enumerations by applying a
 * caller-supplied predicate or mapping function to each element.
 */
package com.intel.samples.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

public class CollectionsHelper {

    public static interface IMapLambda<E, T>{
        public T lambda(E e);
    }

    public static <E> boolean contains(Collection<E> arr, IPredicate<E> pred) {
        return arr.stream().filter((o) -> pred.lambda(o)).findFirst().isPresent();
    }

    public static <E> E findAny(Collection<E> arr, IPredicate<E> pred) {
        return findAny(Collections.enumeration(arr), pred);
    }

    /**
     * Consumes the enumeration up to and including the first match, and returns null when nothing
     * matches, so a matching null element looks the same as no match.
     */
    public static <E> E findAny(Enumeration<E> e, IPredicate<E> pred) {
        while (e.hasMoreElements()) {
            E element = e.nextElement();
            if (pred.lambda(element))
                return element;
        }

        return null;
    }

    public static <E> List<E> enumerationToList(Enumeration<E> e) {
        ArrayList<E> list = new ArrayList<>();
        while (e.hasMoreElements()) {
            E element = e.nextElement();
            list.add(element);
        }
        return list;
    }

    public static <E> List<E> filter(Collection<E> arr, IPredicate<E> pred) {
        return arr.stream().filter((o) -> pred.lambda(o)).collect(Collectors.toList());
    }

    /**
     * Returns the first non-null mapped value in iteration order, or null if the collection is
     * empty or every mapping yields null.
     */
    public static <E,T> T findAndMap(Collection<E> arr, IMapLambda<E,T> mapper) {
        for (E element : arr) {
            T value = mapper.lambda(element);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static <E> List<E> intersection(Collection<E> arr, Collection<E> arr2) {
        // Keeps the order and duplicates of the first collection, so ([a, a, b], [a]) gives [a,
        // a].
        return arr.stream().filter(arr2::contains).collect(Collectors.toList());
    }

}
