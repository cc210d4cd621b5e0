/*
 * Keeps ints as a sorted, doubly linked list in which equal values share one node and raise its
 * count. insert only walks forward from the node it is called on, so it is meant to be called on
 * the head. It returns the head, which is a new node whenever a smaller value arrives.
 */
package com.zalvadex.common.tools;

public class N {

	public int value;
	public int count = 1;
	
	public N prev = null; 
	public N next = null; 
	
	public N(int newN) {
		value = newN;
	}

	public N insert(int newN) {
		
		N first = this;
		
		if (newN == this.value) {
			count ++;
			return first;
		}
		
		if (value > newN) {
			first = new N(newN);
			this.prev = first;
			first.next = this;
			return first;
		}
		
		// For 3↔7, insert(5) stops at 7 and links a new 5 between the two nodes, while insert(9)
		// leaves the loop with lastnn at 7 and appends after it.
		N nnext = next;
		N lastnn = this;
		while(nnext != null) {
			final int nValue = nnext.value;
			if (nValue == newN) {
				nnext.count ++;
				return first;
			}
			else if ( newN < nValue) {
				N nn = new N(newN);
				nn.prev = nnext.prev;
				nn.next = nnext;
				nnext.prev.next = nn;
				nnext.prev = nn;
				return first;
			}
			else {
				lastnn = nnext;
				nnext = nnext.next;
			}
		}
		if (lastnn.value == newN) {
			lastnn.count ++;
			return first;
		}
		
		lastnn.next = new N(newN);
		lastnn.next.prev = lastnn;
		
		return first;
	}
	
	private int valueOf(N other)  {
		
		return other == null ? -1 : other.value;
		
	}
	
	
}
