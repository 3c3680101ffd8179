package com.elvoro.ClearVisionHD.mode;

/**
 * Keeps elements ordered by compareTo and holds no two that compare equal.
 */
public class SortedWindowStructArrayList<T extends IEqual<T>> extends
		WindowStructArrayList<T> {

	@Override
	// When Add to array list, run here.
	// If object has added not to add.
	public boolean add(T object) {
		// Binary search over [bottomLimt, topLimit); stops at the insertion point, e.g. serials
		// 0,2,3 and a new 1 insert at index 1.
		int topLimit = size();
		int bottomLimt = 0;
		int findIndex;
		int resultCompare;
		while (bottomLimt < topLimit) {
			findIndex = (topLimit + bottomLimt) / 2;
			resultCompare = this.get(findIndex).compareTo(object);
			if (resultCompare < 0) {
				bottomLimt = findIndex + 1;
			} else if (resultCompare > 0) {
				topLimit = findIndex;
			} else {
				// An element comparing equal is already present, so nothing is added and false is
				// returned.
				return false;
			}
		}
		add(bottomLimt, object);
		return true;
	}
}
