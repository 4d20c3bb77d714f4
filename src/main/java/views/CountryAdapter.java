/*
 * Feeds Country items to a spinner or list. Each row shows the country's drawable faded in, and in
 * list mode the country name in white as well. The Activity used for inflating is fetched from the
 * delegate on every getView call. A selected Country is stored separately, and getSelectedPosition
 * locates it in the list with equals.
 */
package views;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import prirodex.client.library.R;

public class CountryAdapter extends BaseAdapter implements SpinnerAdapter{
	private ArrayList<Country> countries;
	private boolean list = false;
	private CountryAdapterDelegate delegate;	
	private Country selectedItem;

	public CountryAdapter(ArrayList<Country> items, CountryAdapterDelegate delegate) {
		this.countries = items;
		this.delegate = delegate;
	}

	public CountryAdapter(ArrayList<Country> items, boolean list, CountryAdapterDelegate delegate) {
		this.list = list;
		this.countries = items;
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		return countries.size();
	}


	@Override
	public Country getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the drawable resource id, so two countries sharing a drawable also share an
		// id.
		return countries.get(position).getDrawable_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = delegate.countryAdapterDelegate_getActivity();
		View vi = convertView;
		// The layout is chosen by the list flag only when no recycled view is passed. Recycled
		// views are reused as they are.
		if (convertView == null)
			if(list){
				vi = activity.getLayoutInflater().inflate(
						R.layout.country_adapter_text_layout, null);
			}else{
				vi = activity.getLayoutInflater().inflate(
					R.layout.country_adapter_normal_layout, null);
			}


		Country c = getItem(position);

		if(list){
			TextView tv = (TextView) vi.findViewById(R.id.country_adapter_country_textview);
			tv.setText(c.getCountry_name());
			tv.setTextColor(Color.WHITE);
		}

		ImageView iv = (ImageView) vi.findViewById(R.id.country_image_view);
		iv.setImageResource(c.getDrawable_id());
		// The fade restarts on every bind, including recycled rows and the dropdown.
		Animator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 1.0f);
		alpha.setDuration(500);
		alpha.start();
		
		return vi;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows use the same views and the same fade as the closed spinner.
		return getView(position, convertView, parent);
	}
	
	public static interface CountryAdapterDelegate{
		public Activity countryAdapterDelegate_getActivity();
	}

	public void setSelectedItem(Country country) {
		this.selectedItem = country;
		
	}

	public Country getSelectedItem(){
		return selectedItem;
	}
	
	/**
	 * Linear scan that returns the index of the first element equal to selectedItem. It returns 0
	 * when nothing is selected or no element matches, which is the same result as a match at the
	 * first position.
	 */
	public int getSelectedPosition() {
		int i = 0;
		if(selectedItem!=null){
			for(Country c : countries){
				if(!c.equals(selectedItem)){
					i++;
				}else{
					return i;
				}
			}
		}
		return 0;
	}
}
