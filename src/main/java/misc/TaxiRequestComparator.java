/*
 * Sorts taxi requests by their processed flag. Boolean.compareTo ranks false below true, so
 * unprocessed requests come first.
 */
package misc;

import java.util.Comparator;

import objects.TaxiRequest;

public class TaxiRequestComparator implements Comparator<TaxiRequest>{

	@Override
	public int compare(TaxiRequest lhs, TaxiRequest rhs) {
		Boolean l = lhs.isProcessed();
		Boolean r = rhs.isProcessed();
		
		return l.compareTo(r);
	}
}
