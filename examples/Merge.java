/*
 * Reads each argument as one ascending list of integers and merges all the lists twice, once
 * through a tournament tree and once through a buffered merge sort, printing each result on its
 * own line.
 */
import java.util.Comparator;

import org.talend.concurrent.MapAndQueue;
import org.talend.concurrent.sorts.BufferedMergeSort;
import org.talend.concurrent.sorts.TournamentTree;

/**
 * Merges the sorted sources given as arguments, one per argument with its integers in ascending
 * order separated by commas, once with each merge.
 */
public class Merge {
	public static void main(String[] args) throws InterruptedException {
		Comparator<Integer> cmp = Comparator.naturalOrder();
		TournamentTree<Integer, Comparator<Integer>> tree = new TournamentTree<>(cmp);
		BufferedMergeSort<Integer, Comparator<Integer>> buffered = new BufferedMergeSort<>(cmp, args.length);
		for(String arg : args) {
			// Each merge gets its own source per argument, because taking values out empties a
			// source and a shared one would be drained by whichever merge runs first.
			tree.addSource(source(arg));
			buffered.addSource(source(arg));
		}
		StringBuilder line = new StringBuilder("tournament tree:");
		while(!tree.isDone())
			line.append(' ').append(tree.pop());
		System.out.println(line);
		line = new StringBuilder("buffered merge sort:");
		Integer value;
		while(!buffered.isDone() && (value = buffered.pop()) != null)
			line.append(' ').append(value);
		System.out.println(line);
	}
	
	private static MapAndQueue<Integer> source(String arg) {
		MapAndQueue<Integer> q = new MapAndQueue<>();
		// Empty pieces are skipped, so an empty argument or doubled commas give fewer values,
		// while a non-numeric piece makes Integer.valueOf throw NumberFormatException.
		for(String s : arg.split(","))
			if(!s.isEmpty())
				q.add(Integer.valueOf(s));
		return q;
	}
}
