/*
 * Parses a call-details string into taxis, one for each record after the first. Each taxi's id is
 * taken from the third '|' field of its record.
 */
package misc;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import objects.Taxi;

public class CallDetailsSplitter
{
	public static ArrayList<Taxi> getAllTaxiIDs(String callDetails, 
				LatLng userPos,
				int radial_distance_km,
				int radial_distance_m,
				String calcETA)
	{
		// For "h~a|b|P1@a|b|P2" this yields taxis P1 and P2. Each record needs at least three
		// fields.
		String[] taxis_info = callDetails.split("~|@");
		ArrayList<Taxi> taxis = new ArrayList<Taxi>(taxis_info.length - 1);
		for(int i = 1; i < taxis_info.length; i++)
		{
			Taxi taxi = new Taxi(radial_distance_m, radial_distance_km, calcETA);
			String[] data = taxis_info[i].split("\\|", -1);
			// A single empty id discards the whole list and makes the method return null.
			if(data[2].length() == 0)// empty plate !!!!!!
			{
				taxis = null;
				break;
			}
			taxi.setId_number(data[2]);
			taxis.add(taxi);
		}
		return taxis;
	}
}
