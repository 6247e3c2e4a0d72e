/*
 * Checks that a buffered merge sort turns several ascending sources into one ascending stream,
 * keeping duplicates and passing over empty sources, handles sources of unequal length, and stops
 * cleanly at the end. The sources come from the tournament tree test's helper, and each test
 * drains the sort with pop until isDone, some also stopping on a null pop.
 */
package org.talend.concurrent.sorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.talend.concurrent.sorts.TournamentTreeTest.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.talend.concurrent.MapAndQueue;

public class BufferedMergeSortTest {
	
	@Test
	public void mergesSourcesIntoOneOrderedStream() throws InterruptedException {
		BufferedMergeSort<Integer, Comparator<Integer>> sort = new BufferedMergeSort<>(Comparator.<Integer>naturalOrder(), 4);
		sort.addSource(source(1, 4, 4, 9));
		sort.addSource(source(2, 4));
		sort.addSource(source());
		sort.addSource(source(0, 3, 5, 6, 7, 8));
		List<Integer> out = new ArrayList<Integer>();
		while(!sort.isDone())
			out.add(sort.pop());
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 4, 4, 5, 6, 7, 8, 9), out);
	}
	
	@Test
	public void popGivesNullAtTheEndOfTheStream() throws InterruptedException {
		BufferedMergeSort<Integer, Comparator<Integer>> sort = new BufferedMergeSort<>(Comparator.<Integer>naturalOrder(), 2);
		sort.addSource(source());
		sort.addSource(source());
		// With only empty sources, the first pop already gives null and the sort then reports
		// done.
		assertNull(sort.pop());
		assertTrue(sort.isDone());
	}
	
	@Test
	public void boundedBufferMergesSourcesOfUnequalLength() throws InterruptedException {
		BufferedMergeSort<Integer, Comparator<Integer>> sort = new BufferedMergeSort<>(Comparator.<Integer>naturalOrder(), 2, 8, 1);
		sort.addSource(source(1, 3, 5, 7, 9, 11));
		sort.addSource(source(2, 4, 6, 8, 10, 12, 14, 16, 18, 20));
		List<Integer> out = new ArrayList<Integer>();
		Integer value;
		// The null check keeps a null from an exhausted sort out of the list.
		while(!sort.isDone() && (value = sort.pop()) != null)
			out.add(value);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20), out);
	}
	
	@Test
	public void boundedBufferLeavesTheRestInTheSources() throws InterruptedException {
		BufferedMergeSort<Integer, Comparator<Integer>> sort = new BufferedMergeSort<>(Comparator.<Integer>naturalOrder(), 3, 10, 1);
		// A handle on the third source is kept so the test can see how many of its six values the
		// sort has not yet taken.
		MapAndQueue<Integer> last = source(3, 6, 9, 12, 15, 18);
		sort.addSource(source(1, 4, 7, 10, 13, 16));
		sort.addSource(source(2, 5, 8, 11, 14, 17));
		sort.addSource(last);
		// The three sources interleave, so the first four values popped are 1, 2, 3 and 4.
		for(int i=1; i<=4; i++)
			assertEquals(Integer.valueOf(i), sort.pop());
		// Four values were taken into the buffer at the start and one at the refill.
		assertEquals(1, last.size());
	}
}
