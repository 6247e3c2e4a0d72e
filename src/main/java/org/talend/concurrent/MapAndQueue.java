package org.talend.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One sorted source for the merges: a caller fills it in order, and poll() hands the values back
 * in that order, then null once it is empty.
 */
public class MapAndQueue<V> extends LinkedBlockingQueue<V> {
}
