/*
 * A marker interface that adds nothing to Comparable, so implementers are ordered through
 * compareTo.
 */
package com.elvoro.ClearVisionHD.mode;

public interface IEqual<T> extends Comparable<T> {
}
