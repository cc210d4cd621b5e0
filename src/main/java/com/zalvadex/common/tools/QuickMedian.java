package com.zalvadex.common.tools;

/**
 * Running median of the inserted readings, kept in the sorted, counted list of N.
 */
public class QuickMedian {

	private static N first = null;
	private static int count = 0;

	public static synchronized void insert(int value) {
		first = (first == null) ? new N(value) : first.insert(value);
		count++;
	}

	/**
	 * The middle reading, the upper one of the two for an even count; 0 while nothing is
	 * inserted.
	 */
	public static synchronized int median() {
		int left = count / 2;
		for (N n = first; n != null; n = n.next) {
			if (left < n.count) {
				return n.value;
			}
			left -= n.count;
		}
		return 0;
	}

	public static synchronized void reset() {
		first = null;
		count = 0;
	}
}
