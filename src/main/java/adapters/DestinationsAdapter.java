/*
 * Shows destinations as a list of address strings while keeping the Destination objects, so a row
 * position can be mapped back to its object. Most constructors only forward to ArrayAdapter. The
 * one taking an ArrayList of Destination fills both the strings and the backing list.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import objects.Destination;

public class DestinationsAdapter extends ArrayAdapter<String>
{
	/**
	 * Runs parallel to the displayed strings: index i holds the destination whose address is row
	 * i. Every constructor except the Destination-list one leaves it null.
	 */
	private ArrayList<Destination> destinations;

	public DestinationsAdapter(Context context, int resource,
			                       String[] objects)
	{
		super(context, resource, objects);
	}


	public DestinationsAdapter(Context context, int textViewResourceId,
			                       List<String> objects)
	{
		super(context, textViewResourceId, objects);

	}

	public DestinationsAdapter(Context context, int resource,
			int textViewResourceId, String[] objects)
	{
		super(context, resource, textViewResourceId, objects);

	}


	public DestinationsAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects)
	{
		super(context, resource, textViewResourceId, objects);

	}


	public DestinationsAdapter(Context context, int resource,
			int textViewResourceId)
	{
		super(context, resource, textViewResourceId);

	}


	public DestinationsAdapter(Context context, int resource)
	{
		super(context, resource);

	}
	
	public DestinationsAdapter(Context context, int resource, ArrayList<Destination> prevDests)
	{
		super(context, resource, destinationArrayToString(prevDests));
		
		destinations = prevDests;
	}

	
	/**
	 * Static because it runs inside the super(...) argument, before the instance exists. Addresses
	 * are copied in list order so rows and destinations line up, and an empty list gives an empty
	 * array.
	 */
	private static String[] destinationArrayToString(ArrayList<Destination> dests)
	{
		String[] ds = new String[dests.size()];
		
		int i = 0;
		for (Destination d : dests)
		{
			ds[i] = d.getAddress();
			i++;
		}
		
		return ds;
	}


	public Destination getItemAtPosition(int position)
	{
		return destinations.get(position);
	}

}
