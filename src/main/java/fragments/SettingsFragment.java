/*
 * Builds the settings page where the user picks the app language, the notification lead time in
 * minutes, the taxi arrival distance and the metric or imperial unit. Each choice is compared
 * against values captured when the view was created. Language and minutes are chosen through a
 * SpinnerSelectionFragment that the delegate shows, and the adapters keep the current selection.
 * Any change makes the save button blink. Save writes the minutes into UserData and the distance
 * into Settings, and a language change also opens a dialog that can apply it and finish the
 * activity. setDelegate must be called before the view is created, because onCreateView reads user
 * data and the language through the delegate.
 */
package fragments;

import adapters.MinutesAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;

import objects.Settings;
import objects.UserData;

import prirodex.client.library.R;

import views.Country;
import views.CountryAdapter;
import views.DistanceSeekBar;
import views.PlainButtonImageView;

public class SettingsFragment extends Fragment {

    /**
     * Supplies user data and the current language, and shows overlay fragments; it is dereferenced
     * as soon as onCreateView runs.
     */
    private CustomFragmentDelegate delegate;
    private boolean changes_exist;
    protected CompoundButton last_checked;
    private CheckBox britishFlagCheckBox;
    private CheckBox greekFlagCheckBox;
    private CheckBox romanianFlagCheckBox;
    /**
     * Snapshot of the stored values taken in onCreateView; the listeners compare the user's picks
     * against these to decide whether the save button blinks.
     */
    private int initialMinutes;
    private String initialLanguage;
    private float initialDistance;
    /**
     * Assigned in onCreateView; updateDistance and seekBarListener dereference it, so they only
     * work once the view exists.
     */
    private DistanceSeekBar distanceSeekBar;
    private PlainButtonImageView km;
    private PlainButtonImageView mi;
    /**
     * Blinks through animate_save_button while there are changes, and stops when clearAnimation is
     * called.
     */
    private ImageView s_save_button;

    public void setDelegate(CustomFragmentDelegate delegate){
    	this.delegate = delegate;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        
        // The starting values are read before any widget is set up, so every later comparison is
        // against the stored state, not against a pick.
        initialMinutes = delegate.fragmentDelegate_getUserData().getMinutesBeforeAppointement();
        initialLanguage = delegate.fragmentDelegate_getCurrent_language();
        initialDistance = Settings.getDistanceForTaxiToBeConsideredArrived();

        // Filled by the loop below after it has been passed to CountryAdapter.
        final ArrayList<Country> countries = new ArrayList<Country>();

		// The four arrays are read in parallel by index up to langs.length, so they must share one
		// order; if any of the last three is shorter, the loop throws
		// ArrayIndexOutOfBoundsException.
		String[] langs = getActivity().getResources().getStringArray(R.array.langList);
		String[] langVals = getActivity().getResources().getStringArray(R.array.langVal);
		String[] countryCodes = getActivity().getResources().getStringArray(R.array.langCodes);
		String[] countryNames = getActivity().getResources().getStringArray(R.array.langNames);
		
		// This image view, inside the included selectLanguageIV layout, shows the current
		// language's flag and is the picker's anchor.
		final ImageView selectLanguageIV = (ImageView) view.findViewById(R.id.selectLanguageIV).findViewById(R.id.country_image_view);	

		final CountryAdapter countryAdapter = new CountryAdapter(countries, new CountryAdapter.CountryAdapterDelegate() {
			
			@Override
			public Activity countryAdapterDelegate_getActivity() { return getActivity(); }
		});

		final MinutesAdapter minutesAdapter = new MinutesAdapter(getActivity().getResources().getStringArray(R.array.interval_minutes), new MinutesAdapter.MinutesAdapterDelegate() {
			
			@Override
			public Activity MinutesAdapterDelegateGetActivity() { return getActivity(); }
		});
		
		// The entry whose tag equals Settings.getLanguage() becomes the adapter's selection and
		// sets the flag; if no tag matches, nothing is selected here.
		for(int i = 0;i<langs.length;i++){
			
			Country c = new Country(langs[i],langVals[i],countryCodes[i],countryNames[i]);
			countries.add(c);
			
			if(Settings.getLanguage().equals(c.getTag())){
				countryAdapter.setSelectedItem(c);
				selectLanguageIV.setImageResource(c.getDrawable_id());
			}
		}
				
		// Receives the Country picked in the overlay; the save button blinks when its tag differs
		// from the starting language, and otherwise its animation is cleared.
		final SpinnerSelectionFragment.OnItemSelectedListener countrySelected = new SpinnerSelectionFragment.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(Object item) {
				
				Country c = (Country)item;
				countryAdapter.setSelectedItem(c);
				selectLanguageIV.setImageResource(c.getDrawable_id());
				
                if(!initialLanguage.equals(countryAdapter.getSelectedItem().getTag())){
                	animate_save_button();
                }else{
                        s_save_button.clearAnimation();
                }
			}
		};
		
		// The picker opens on ACTION_DOWN only, and returning true consumes every touch event on
		// the flag.
		selectLanguageIV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					SpinnerSelectionFragment spinnerSelectionFragment = new SpinnerSelectionFragment();
					Bundle b = new Bundle();
					b.putString(SpinnerSelectionFragment.TITLE_KEY, getActivity().getString(R.string.app_lang));
					spinnerSelectionFragment.setArguments(b);
					// The touched view is the anchor, so the picker places its items from this
					// view's window position and layout size.
					spinnerSelectionFragment.setAdapter(countryAdapter,v, R.layout.country_adapter_normal_layout, R.id.country_image_view, countryAdapter.getSelectedPosition(),countrySelected);
					delegate.fragmentDelegate_showFragment(spinnerSelectionFragment);
				}
				
				return true;
			}
		});
        
        // After redrawing the minutes button, the save button blinks unless both the language and
        // the minutes equal their starting values. For example, with a start of 10 minutes and the
        // language unchanged, picking 10 again clears the blinking.
        final SpinnerSelectionFragment.OnItemSelectedListener minutesSelected = new SpinnerSelectionFragment.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(Object item) {
				
				String selected_minute = (String)item;
				// Passing this listener along lets the rebuilt button open a new picker that
				// reports back here again.
				refreshMinutes(view, minutesAdapter, this, selected_minute);
				if(initialLanguage.equals(countryAdapter.getSelectedItem().getTag()) && initialMinutes == Integer.parseInt(minutesAdapter.getSelectedItem())){
					s_save_button.clearAnimation();
				}else{
					animate_save_button();				
				}
			}
		};

        // Preselects the stored lead time. Each entry must parse as an integer, or
        // Integer.parseInt throws NumberFormatException. If no entry equals initialMinutes,
        // refreshMinutes is not called here, and the layout's own view gets no click listener from
        // this code.
        for(String minute : minutesAdapter.data){
        	int v = Integer.parseInt(minute);
        	if(initialMinutes == v){
        		refreshMinutes(view, minutesAdapter, minutesSelected, minute);
        		break;
        	}
        }


        s_save_button = (ImageView)view.findViewById(R.id.s_save_button);
        s_save_button.setClickable(true);
        s_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minutes are written and saved to UserData, and the distance is written to
                // Settings, before the language check. These two therefore take effect even if the
                // restart dialog is later cancelled.
                changes_exist = false;
                s_save_button.clearAnimation();

                Integer new_mins = Integer.parseInt(minutesAdapter.getSelectedItem());
                UserData ud = delegate.fragmentDelegate_getUserData();
                ud.setMinutesBeforeAppointement(new_mins);
                ud.save();

                // The distance comes from the seek bar's current progress, converted through
                // calculateProgress.
                Settings.setDistanceForTaxiToBeConsideredArrived((float)distanceSeekBar.calculateProgress(distanceSeekBar.getProgress()));
                
                String newLang = countryAdapter.getSelectedItem().getTag();
                
                // The language is compared ignoring case, and it is only stored when the dialog's
                // positive button is pressed.
                if(!initialLanguage.equalsIgnoreCase(newLang)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(R.string.restart_required_ttl);
                        builder.setMessage(getActivity().getString(R.string.restart_required_msg, getActivity().getString(R.string.restart_now),getActivity().getString(R.string.CANCEL_BTN)));
                        builder.setPositiveButton(R.string.restart_now, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            	
                            	// The selection is read again at the time of the press. The
                            	// language is set and changed, and the settings are saved, before
                            	// the activity finishes.
                            	String new_lang = countryAdapter.getSelectedItem().getTag();
                            	Settings.setLanguage(new_lang);
                            	Settings.changeLanguage(new_lang, getActivity());
                            	Settings.saveSettings();
                                dialogInterface.dismiss();
                                getActivity().finish();
                            }
                        });
                        builder.setNegativeButton(R.string.CANCEL_BTN, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                }
            }
        });

        // The arrows use SideListFragment's static listeners, which page the pager of the
        // SideListFragment whose view was created last.
        view.findViewById(R.id.s_right_button).setOnClickListener(SideListFragment.go_right);
        view.findViewById(R.id.s_left_button).setOnClickListener(SideListFragment.go_left);
        
        // Assigned before updateDistance, which dereferences it.
        distanceSeekBar = (DistanceSeekBar)view.findViewById(R.id.distanceSeekBar);
       
        updateDistance();
                
        km = (PlainButtonImageView)view.findViewById(R.id.kmButton);
        mi = (PlainButtonImageView)view.findViewById(R.id.miButton);

        // One listener serves both unit buttons. It chooses metric when the clicked id is kmButton
        // and imperial for any other id, then refreshes the button states and redraws the seek
        // bar.
        View.OnClickListener click = new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
				Settings.setMetric(v.getId() == R.id.kmButton);
        		updateButtons();
        		distanceSeekBar.redrawTheDrawables();
        	}
        };
        
        km.setOnClickListener(click);
        mi.setOnClickListener(click);
        
        updateButtons();
        
        return view;
    }
    
    /**
     * Truncates the stored distance to an int and subtracts DistanceSeekBar.MIN_DISTANCE to get
     * the progress, so 100.7 is treated as 100 before the offset. The listener is set to null
     * around setProgress and then seekBarListener is put back.
     */
    public void updateDistance(){
    	float pr = Settings.getDistanceForTaxiToBeConsideredArrived();
    	
    	distanceSeekBar.setOnSeekBarChanged(null);
    	distanceSeekBar.setProgress((int)pr - DistanceSeekBar.MIN_DISTANCE);
    	distanceSeekBar.setOnSeekBarChanged(seekBarListener);
    }
    
    /**
     * Exactly one of the two unit buttons is marked selected, following Settings.isMetric().
     */
    public void updateButtons(){
    	
    	km.setSelected(Settings.isMetric());
    	mi.setSelected(!Settings.isMetric());
    } 
    
    /**
     * A distance differing from initialDistance by more than 0.01 starts blinking, e.g. initial
     * 100.0 and progress 51 (101 m) gives 1.0. Moving back to the initial value does not stop it.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if(Math.abs(distanceSeekBar.calculateProgress(progress)-initialDistance) > 0.01){
            	animate_save_button();
            }
        }
    };
    
	/**
	 * Stores the choice in the adapter and removes the view that currently has the minutes id. It
	 * then inserts the adapter's view for the selected position at the same index, with the same
	 * layout params. That new view's image opens a picker reporting to minutesSelected.
	 */
	private void refreshMinutes(final View view, final MinutesAdapter minutesAdapter,
			final SpinnerSelectionFragment.OnItemSelectedListener minutesSelected, String selected_minute) {
		
		minutesAdapter.setSelectedItem(selected_minute);
		
		View viewToReplace = view.findViewById(R.id.settings_notification_interval_minsIV);
		ViewGroup parent = ((ViewGroup)viewToReplace.getParent());
		ViewGroup.LayoutParams lps = viewToReplace.getLayoutParams();
		int index = parent.indexOfChild(viewToReplace);
		
		parent.removeView(viewToReplace);
		
		int position = minutesAdapter.getSelectedPosition();
		View newView = minutesAdapter.getView(position, null, parent);
		// The new view takes the old id so the next refresh can find it again; without it,
		// findViewById would return null on the following call.
		newView.setId(R.id.settings_notification_interval_minsIV);
		parent.addView(newView,index,lps);
		
		newView.findViewById(R.id.country_image_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SpinnerSelectionFragment spinnerSelectionFragment = new SpinnerSelectionFragment();
				Bundle b = new Bundle();
				b.putString(SpinnerSelectionFragment.TITLE_KEY, getActivity().getString(R.string.notif_inter_b_r_v));
				spinnerSelectionFragment.setArguments(b);
				spinnerSelectionFragment.setAdapter(minutesAdapter,v, R.layout.country_adapter_normal_layout, R.id.country_image_view, minutesAdapter.getSelectedPosition(),minutesSelected);
				delegate.fragmentDelegate_showFragment(spinnerSelectionFragment);
			}
		});
	}

    protected String getCheckedLang(Spinner selectLanguageSpinner) {

        String tag;
        if (selectLanguageSpinner.getSelectedItem() != null) {

			Country myCountry = (Country) selectLanguageSpinner.getSelectedItem();
			tag = myCountry.getTag();

        } else {
            tag = "en";
        }
        return tag;
    }

    private int selectedMinutes(Spinner minutesSpinner) {

        return Integer.parseInt((String) minutesSpinner.getSelectedItem());
    }

    /**
     * Sets changes_exist and starts an endless fade from opaque to transparent, 500 ms each way,
     * reversing on every repeat. Clearing first replaces any fade already running on the button.
     */
    protected void animate_save_button(){
        changes_exist = true;
        AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        a.setDuration(500);
        s_save_button.clearAnimation();
        s_save_button.setAnimation(a);
        s_save_button.startAnimation(a);
    }

    CompoundButton.OnCheckedChangeListener check_changed = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                last_checked = buttonView;

                if (buttonView.equals(britishFlagCheckBox)) {
                    greekFlagCheckBox.setChecked(false);
                    romanianFlagCheckBox.setChecked(false);
                }
                if (buttonView.equals(greekFlagCheckBox)) {
                    britishFlagCheckBox.setChecked(false);
                    romanianFlagCheckBox.setChecked(false);
                }
                if (buttonView.equals(romanianFlagCheckBox)) {
                    britishFlagCheckBox.setChecked(false);
                    greekFlagCheckBox.setChecked(false);
                }

            }else{
                if(buttonView.equals(last_checked)) last_checked.setChecked(true);
            }
        }
    };
}
