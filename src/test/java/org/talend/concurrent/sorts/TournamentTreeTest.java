/*
 * Checks the tournament tree merge, first that ascending sources, one of them empty, come out as
 * one ascending stream with duplicates kept, then that a tree over only an empty source is done at
 * once. The source helper here is shared with the buffered merge sort tests.
 */
package org.talend.concurrent.sorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.talend.concurrent.MapAndQueue;

public class TournamentTreeTest {
	
	static MapAndQueue<Integer> source(Integer... values) {
		MapAndQueue<Integer> q = new MapAndQueue<Integer>();
		// Values are queued in argument order, so callers must pass them ascending, and passing no
		// arguments gives an empty source.
		q.addAll(Arrays.asList(values));
		return q;
	}
	
	@Test
	public void mergesSourcesIntoOneOrderedStream() throws InterruptedException {
		TournamentTree<Integer, Comparator<Integer>> tree = new TournamentTree<>(Comparator.<Integer>naturalOrder());
		tree.addSource(source(1, 4, 4, 9));
		tree.addSource(source(2, 4));
		tree.addSource(source());
		tree.addSource(source(0, 3, 5, 6, 7, 8));
		List<Integer> out = new ArrayList<Integer>();
		while(!tree.isDone())
			out.add(tree.pop());
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 4, 4, 5, 6, 7, 8, 9), out);
	}
	
	@Test
	public void treeOfOnlyAnEmptySourceIsDone() throws InterruptedException {
		TournamentTree<Integer, Comparator<Integer>> tree = new TournamentTree<>(Comparator.<Integer>naturalOrder());
		tree.addSource(source());
		assertTrue(tree.isDone());
	}
}
