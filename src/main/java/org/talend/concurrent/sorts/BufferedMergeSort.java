/*
 * Merges values from several MapAndQueue sources into one comparator-ordered stream through a
 * sorted buffer. The first pop fills the buffer round-robin and sorts it. Each pop takes the
 * smallest buffered value and records its source queue in subsequentQueues. Once that record holds
 * bufferRefillThreshold entries per live queue, updateBuffer polls one value per recorded entry
 * and the buffer is resorted, so queues that supplied more output get refilled more. A queue
 * leaves queueLists when its poll returns null.
 */
package org.talend.concurrent.sorts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.talend.concurrent.MapAndQueue;

public class BufferedMergeSort<V, C extends Comparator<V>> {
	
	private static final int MAX_SORT_BUFFER=1000000;
	private static final int BUFFER_REFILL_THRESHOLD=2;
	
	private ArrayList<MapAndQueue<V>> queueLists;
	private LinkedList<PositionalV> sortBuffer;
	/**
	 * Target buffer size; it is checked only between whole passes, so a pass may overshoot it.
	 */
	private int sortBufferSize = MAX_SORT_BUFFER;
	
	C comparator;
	boolean done=false;
	ArrayList<MapAndQueue<V>> subsequentQueues;
	boolean startedRun=false;
	int bufferRefillThreshold = BUFFER_REFILL_THRESHOLD;
	
	public BufferedMergeSort(C comparator, int initialSize) {
		this.comparator = comparator;
		queueLists = new ArrayList<MapAndQueue<V>>(initialSize);
		sortBuffer = new LinkedList<PositionalV>();
	}
	
	public BufferedMergeSort(C comparator, int initialSize, int sortBufferSize, int bufferRefillThreshold) {
		this.comparator = comparator;
		queueLists = new ArrayList<MapAndQueue<V>>(initialSize);
		this.sortBufferSize = sortBufferSize;
		sortBuffer = new LinkedList<PositionalV>();
		this.bufferRefillThreshold = bufferRefillThreshold;
	}
	
	
	public void addSource(MapAndQueue<V> q) {
		queueLists.add(q);
	}
	
	/**
	 * Fills the buffer round-robin, one value per queue per pass, until it holds at least sortBufferSize
	 * values or every queue is exhausted. A queue that polls null is removed.
	 */
	private void initializeBuffer() throws InterruptedException {
		if(subsequentQueues == null)
			subsequentQueues = new ArrayList<MapAndQueue<V>>(queueLists.size()*bufferRefillThreshold);
		while(sortBuffer.size() < sortBufferSize && queueLists.size()!=0) {
			for(int i=0; i<queueLists.size(); i++) {
				MapAndQueue<V> maq = queueLists.get(i);
				V tmp = maq.poll();
				if(tmp==null) {
					// Breaking after the removal keeps the index loop from skipping the queue
					// shifted into slot i; the outer while then starts a fresh pass from the first
					// queue.
					queueLists.remove(maq);
					break;
				}
				PositionalV pv = new PositionalV();
				pv.value = tmp;
				pv.originalQueue = maq;
				sortBuffer.add(pv);
			}
		}
		
	}
	
	private void updateBuffer() throws InterruptedException {
		while(sortBuffer.size() < sortBufferSize && queueLists.size()!=0 && !subsequentQueues.isEmpty()) {
			for(MapAndQueue<V> maq : subsequentQueues) {
				V tmp = maq.poll();
				if(tmp!=null) {
					PositionalV pv = new PositionalV();
					pv.value = tmp;
					pv.originalQueue = maq;
					sortBuffer.add(pv);
				}else {
					// The break is needed because changing subsequentQueues inside the for-each
					// would make its iterator throw ConcurrentModificationException; every copy of
					// the exhausted queue is removed so later passes never poll it.
					queueLists.remove(maq);
					subsequentQueues.removeAll(Collections.singleton(maq));
					break;
				}
			}
		}
		// Clearing resets the pop count, so the next refill waits for another full threshold of
		// pops.
		subsequentQueues.clear();
	}
	
	public V pop() throws InterruptedException {
		if(sortBuffer.size() == 0) {
			initializeBuffer();
			Collections.sort(sortBuffer);
		}
		else if(subsequentQueues.size() == queueLists.size()*bufferRefillThreshold) {
			updateBuffer();
			Collections.sort(sortBuffer);
		}
		PositionalV tmpPv = sortBuffer.poll();
		if(tmpPv==null) {
			// The buffer is empty after refilling only when every queue is exhausted.
			done = true;
			return null;
		}
		// Recording the source queue lets updateBuffer draw the next value from the queue that
		// just lost one.
		subsequentQueues.add(tmpPv.originalQueue);
		V tmp = tmpPv.value;
		done = tmp==null;
		return tmp;
	}
	
	public boolean isDone() {
		if(done || (queueLists.isEmpty() && sortBuffer.isEmpty()))
			return true;
		else
			return false;
	}
	
	/**
	 * Buffer entry ordered only by the comparator on its value; Collections.sort is stable, so
	 * equal values keep the order they were buffered in.
	 */
	class PositionalV implements Comparable<PositionalV>{
		/**
		 * The queue that supplied this value.
		 */
		MapAndQueue<V> originalQueue;
		V value;
		public int compareTo(PositionalV other) {
			return comparator.compare(value, other.value);
		}
	}
}
