/*
 * Stand-in for Google+'s Person (a sign-in service's profile, not served by any registry): the
 * name and the places lived that the registration form reads.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class Person {
	private final Name name;
	private final List<PlacesLived> placesLived;

	public Person(Name name, List<PlacesLived> placesLived) {
		this.name = name;
		this.placesLived = placesLived;
	}

	public Name getName() {
		return name;
	}

	public List<PlacesLived> getPlacesLived() {
		return placesLived;
	}

	public static class Name {
		private final String givenName, familyName;

		public Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	public static class PlacesLived {
		private final String value;

		public PlacesLived(String value) {
			this.value = value;
		}

		public boolean hasValue() {
			return value != null;
		}

		public String getValue() {
			return value;
		}
	}
}
