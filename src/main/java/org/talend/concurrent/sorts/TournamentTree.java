/*
 * Merges MapAndQueue sources with a tournament tree. Each leaf holds the current head of one
 * queue, and each inner node holds the winning value of its two children, with the winner kept as
 * its left child. addSource seeds a leaf with the queue's first value and rebuilds the path where
 * it is inserted. pop returns the root value, descends along the child whose value matches it,
 * polls that leaf, and rebuilds every node on the way back with buildNode. A leaf whose queue runs
 * dry keeps its last value but is marked done, and a node is done only when both children are.
 */
package org.talend.concurrent.sorts;

import java.util.Comparator;

import org.talend.concurrent.MapAndQueue;

public class TournamentTree<V, C extends Comparator<V>> {
	private Node<V> treeTop;
	int height;
	private C comparator;
	
	class Node<V> {
		protected V value;
		protected int height;
		protected boolean done;
		
		public Node(V value) {
			this.value = value;
			this.height=0;
			done=false;
		}
		
		void incrementHeight() {
			height++;
		}
		
		int getHeight() {
			return height;
		}
		
		V getValue() {
			return value;
		}
		
		boolean isDone() {
			return done;
		}
		
		void setDone(boolean done) {
			this.done = done;
		}
	}
	
	class Leaf<V> extends Node<V> {
		protected MapAndQueue<V> collection;
		int popCounter=0;
		int arrLen;
						
		public Leaf(V value, MapAndQueue<V> queue) throws InterruptedException{
			super(value);
			this.collection = queue;
			this.arrLen = queue.size();
		}
		
		MapAndQueue<V> getCollection() {
			return collection;
		}
		
		void setCollection(MapAndQueue<V> collection) {
			this.collection = collection;
		}
		
		/**
		 * Keeping the old value on a null poll lets buildNode still compare it; the done flag is
		 * what stops it from winning.
		 */
		void pop() throws InterruptedException {
			V tmp = collection.poll();
			if(tmp!=null)
				value=tmp;
			else
				done=true;
			popCounter++;
		}
		
		void setPopCounter(int n) {
			popCounter = n;
		}
	}
	
	class TreeNode<V> extends Node<V> {
		Node<V> left;
		Node<V> right;
		
		public TreeNode(V value) {
			super(value);
		}
		
		public TreeNode(V value, Node<V> leftNode, Node<V> rightNode) {
			super(value);
			this.left = leftNode;
			this.right = rightNode;
		}
		
		void setLeft(Node<V> left) {
			this.left = left;
		}
		
		Node<V> getLeft() {
			return left;
		}
		
		void setRight(Node<V> right) {
			this.right = right;
		}
		
		Node<V> getRight() {
			return right;
		}
	}
	
	private Node<V> buildNode(Node<V> node1, Node<V> node2) {
		TreeNode<V> result;
		V value1 = node1.getValue();
		V value2 = node2.getValue();
		// node1 wins when it is live and not larger, or when node2 is done and node1 is live;
		// otherwise node2 wins, including when both are done. Example: live values 3 and 5 give 3,
		// while a done 1 against a live 4 gives 4.
		if((!node1.isDone() && comparator.compare(value1, value2)<=0) ||
				(node2.isDone() && !node1.isDone() && comparator.compare(value1, value2)>0)) {
			result = new TreeNode<V>(value1);
			result.setLeft(node1);
			result.setRight(node2);
			result.incrementHeight();
			result.setDone(node1.isDone()&&node2.isDone());
		}else {
			result = new TreeNode<V>(value2);
			result.setLeft(node2);
			result.setRight(node1);
			result.incrementHeight();
			result.setDone(node1.isDone()&&node2.isDone());
		}
		return result;
	}
	
	private Node<V> addSource(Node<V> node, Node<V> tree) {
		if(tree==null) {
			tree = node;
		}else if(tree instanceof Leaf) {
			tree = buildNode(node, tree);
		}else {
			TreeNode<V> tn = (TreeNode<V>) tree;
			Node<V> left = tn.getLeft();
			Node<V> right = tn.getRight();
			// Leaves have height 0 and every node made by buildNode has height 1, so this descends
			// into a left leaf when the right child is an inner node, and to the right otherwise.
			int heightl = left.getHeight();
			int heightr = right.getHeight();
			if(heightl < heightr) {
				tree = buildNode(right, addSource(node, left));
			}else {
				tree = buildNode(addSource(node, right), left);
			}
		}
		return tree;
	}
	
	private Node<V> pop(Node<V> node) throws InterruptedException{
		if(node instanceof Leaf) {
			((Leaf<V>)node).pop();
			return node;
		}else if(node instanceof TreeNode) {
			TreeNode<V> tn = (TreeNode<V>)node;
			Node<V> left = tn.getLeft();
			Node<V> right = tn.getRight();
			// The node's value came from the child that equals it; left is tried first because
			// buildNode puts the winner there, and a done left sends the pop to the right.
			if(comparator.compare(tn.getValue(), left.getValue())==0 && !left.isDone()) {
				return buildNode(pop(left), right);
			}else if((comparator.compare(tn.getValue(), right.getValue())==0 || left.isDone())
					&& !right.isDone()) {
				return buildNode(left, pop(right));
			}			
		}
		// A node with no live matching child is returned unchanged.
		return node;
	}
	
	public TournamentTree(C comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * Needs at least one non-empty source added first, since treeTop is otherwise null; the value
	 * is read before the tree advances past it.
	 */
	public V pop() throws InterruptedException {
		V val = treeTop.getValue();
		this.treeTop = pop(treeTop);
		return val;
	}
	
	public void addSource(MapAndQueue<V> src) throws InterruptedException {
		// An empty queue polls null and gets no leaf.
		V tmp = src.poll();
		if(tmp!=null) {
			Node<V> node = new Leaf<V>(tmp, src);
			treeTop = addSource(node, treeTop);
		}
	}
	
	public boolean isDone() {
		return treeTop == null ? true : treeTop.isDone();
	}
}
