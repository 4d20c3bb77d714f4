package views;

import prirodex.client.library.R;

/**
 * One entry of the langList / langVal / langCodes / langNames arrays: the title, the language tag,
 * the phone country code and the country's name, with the flag drawn for the tag.
 */
public class Country {

	private String title;
	private String tag;
	private String country_code;
	private String country_name;

	public Country(String title, String tag, String country_code,
			String country_name) {
		this.title = title;
		this.tag = tag;
		this.country_code = country_code;
		this.country_name = country_name;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getCountry_name() {
		return country_name;
	}

	public int getDrawable_id() {
		if (tag.startsWith("el"))
			return R.drawable.greek_flag;
		if (tag.startsWith("ro"))
			return R.drawable.romanian_flag;
		return R.drawable.british_flag;
	}
}
