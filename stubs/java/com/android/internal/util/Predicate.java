// Stands in for the hidden framework interface com.android.internal.util.Predicate, which Fresco 0.9.0
// loads and which Android 11+ no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
