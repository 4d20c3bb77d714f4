/*
 * Converts between meters and miles only when convert is true, otherwise returns the value
 * unchanged; 1609 m gives about 1.0 mile.
 */
package misc;

public class DCon {
	public static double meterToMiles(boolean convert, double m)
	{
		if(!convert)
			return m;
		return (m * 0.000621371);
	}
	
	public static double milesToMeters(boolean convert, double miles)
	{
		if(!convert)
			return miles;
		return (miles / 0.000621371);
	}
}
