/*
 * Lists minute values as image rows and fades each row in when it is bound. Each row's drawable
 * shows one look when pressed or selected and another otherwise. The selected value is held as a
 * string and turned back into a row index by searching data.
 */
package adapters;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import objects.MinutesToRVDrawable;

import prirodex.client.library.R;

public class MinutesAdapter extends BaseAdapter
{

	private MinutesAdapterDelegate delegate;
	public String[] data;
	private String selectedItem;
	
	public MinutesAdapter(String[] data, MinutesAdapterDelegate delegate)
	{
		this.delegate = delegate;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.length;
	}

	@Override
	public String getItem(int position)
	{
		return data[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Activity act = delegate.MinutesAdapterDelegateGetActivity();
		View vi = convertView;
		
		if (convertView == null)
		{
			vi = act.getLayoutInflater().inflate(R.layout.minutes_adapter_layout, null);
		}
		
		String minutes = getItem(position);
		
		ImageView iv = (ImageView)vi.findViewById(R.id.country_image_view);
		
		StateListDrawable states = new StateListDrawable();
        
		// Both drawables get Integer.parseInt of the entry, so every entry in data must be a whole
		// number or this throws NumberFormatException.
		MinutesToRVDrawable dr_sel = new MinutesToRVDrawable(Integer.parseInt(minutes), true, act.getResources().getColor(R.color.bl_trans));
		MinutesToRVDrawable dr_unsel = new MinutesToRVDrawable(Integer.parseInt(minutes),false,act.getResources().getColor(R.color.bl_trans));
		
	    // StateListDrawable uses the first state set that matches. The empty set matches every
	    // state, so it has to be added last or it would hide the pressed and selected drawables.
	    states.addState(new int[] {android.R.attr.state_pressed}, dr_sel);
	    states.addState(new int[] {android.R.attr.state_selected}, dr_sel);
	    states.addState(new int[] { }, dr_unsel);
	    
	    iv.setImageDrawable(states);
	    
	    // Runs on every getView call, recycled views included, so a row fades in from transparent
	    // over 500 ms each time it is bound.
	    Animator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f);
        alpha.setDuration(500);
        alpha.start();
        
		return vi;
	}

	public void setSelectedItem(String m)
	{
		selectedItem = m;
	}
	
	public String getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * Finds the first entry equal to selectedItem by a linear search: with data {"5","10","15"}
	 * and "10" selected, it returns 1. A null selection, or one not in data, also returns 0, the
	 * same as the first row.
	 */
	public int getSelectedPosition()
	{
		if (selectedItem != null)
		{
			int i = 0;
			for (String m : data)
			{
				if (m.equals(selectedItem))
					return i;
				i++;
			}
		}
		
		return 0;
	}
	
	public static interface MinutesAdapterDelegate
	{
		Activity MinutesAdapterDelegateGetActivity();
	}
	
}
