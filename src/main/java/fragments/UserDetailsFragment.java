/*
 * Shows the user's account details as a list and lets the user edit them on a cloned copy of the
 * delegate's user data before sending the changes to the server. onCreateView clones the data into
 * new_user_data, builds one tagged row per field, and sends each row click by its tag to either a
 * country spinner dialog or a text-entry dialog. Each accepted edit updates new_user_data and the
 * row's subtitle, then calls animate_save_button, which sets changes_exist and makes the save
 * button blink. The save listener checks the required fields, builds name/value pairs and runs an
 * UpdateTask. On success, the edited copy is cloned back into the delegate and saved.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import misc.MainActivityHelper;
import misc.Validate;

import objects.UserData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sectioned.list.CheckEntryItem;
import sectioned.list.EntryAdapter;
import sectioned.list.Item;
import sectioned.list.SectionItem;
import sectioned.list.TextEntryItem;

import prirodex.client.library.R;

import tasks.UpdateTask;

public class UserDetailsFragment extends Fragment {

	/**
	 * Must be set through setDelegate before onCreateView runs, because onCreateView reads the
	 * user data and the logout and forget listeners from it.
	 */
	private CustomFragmentDelegate delegate;
	/**
	 * Working copy that all edits go to; the delegate's data is replaced only after the server
	 * reports a successful update.
	 */
	private UserData new_user_data;
	private EntryAdapter adapter;
	/**
	 * Set by animate_save_button and cleared only on a successful update; onCreateView reads it to
	 * restart the blinking when the view is rebuilt.
	 */
	private boolean changes_exist = false;
	private View ud_save_button;
	/**
	 * Kept as a field so the country dialog can refresh the phone row, whose shown prefix depends
	 * on the country.
	 */
	private TextEntryItem phoneEntry;

	/**
	 * Tags identify which field a TextEntryItem edits; both the click handler and the text
	 * dialog's save branch switch on them.
	 */
	private final static int EMAIL_TAG=0;
	private final static int FIRST_NAME_TAG=2;
	private final static int LAST_NAME_TAG=3;
	private final static int MOBILE_TAG=4;
	private final static int COUNTRY_TAG=5;
	private final static int CITY_TAG=6;
	private final static int ADDRESS_TAG=7;
	public final static int PASSWORD_TAG=1;
	
	public void setDelegate(CustomFragmentDelegate delegate)
	{
		this.delegate=delegate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Cloning means unsaved or failed edits never touch the delegate's own UserData.
		new_user_data = (UserData) delegate.fragmentDelegate_getUserData().clone();
		
		View rootView = inflater.inflate(R.layout.user_details_fragment_layout, container, false);
		ListView lv=(ListView)rootView.findViewById(R.id.accountListView);
		lv.setDivider(null);
		ArrayList<Item> list_items=new ArrayList<Item>();
		
		list_items.add(new TextEntryItem(getActivity().getString(R.string.email_label),new_user_data.getEmail(),EMAIL_TAG));
		list_items.add(new TextEntryItem(getActivity().getString(R.string.password_label),new_user_data.getPassword(),PASSWORD_TAG));
		list_items.add(new TextEntryItem(getActivity().getString(R.string.setttings_first_name_title),new_user_data.getFirstname(),FIRST_NAME_TAG));
		list_items.add(new TextEntryItem(getActivity().getString(R.string.setttings_last_name_title),new_user_data.getLastname(),LAST_NAME_TAG));
		// The phone row shows the country code plus the number, but the edit dialog is later
		// seeded with the raw number.
		phoneEntry = new TextEntryItem(getActivity().getString(R.string.setttings_mobile_title),format_phone(new_user_data.getNumber(),new_user_data.getCountry()),MOBILE_TAG);
		list_items.add(phoneEntry);
		list_items.add(new TextEntryItem(getActivity().getString(R.string.country_label),new_user_data.getCountry(),COUNTRY_TAG));
		list_items.add(new TextEntryItem(getActivity().getString(R.string.setttings_city_title),new_user_data.getCity(),CITY_TAG));
		list_items.add(new TextEntryItem(getActivity().getString(R.string.setttings_address_title),new_user_data.getAddress(),ADDRESS_TAG));
		
		// The checkbox writes auto-login straight into the copy without calling
		// animate_save_button, so toggling it alone does not make the save button blink.
		list_items.add(new CheckEntryItem(getActivity().getString(R.string.autoloigin),new_user_data.isAutoLogin(),new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				new_user_data.setAutoLogin(isChecked);
			}
		}));
		
		adapter= new EntryAdapter(getActivity(), list_items);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
				SectionItem item;
				Item listItem=(Item) parent.getAdapter().getItem(position);
				if(listItem!=null)
				{
					// Section headers ignore clicks.
					if(listItem.isSection())
					{
						item=(SectionItem)listItem;
					}
					else if(listItem.itemType().equals(EntryAdapter.ItemTypes.CHECK))
					{
						CheckEntryItem ei=(CheckEntryItem)listItem;
						// A click anywhere on a check row flips its checkbox, using the CheckBox
						// found inside the clicked row view.
						ei.setChecked((CheckBox)v.findViewById(R.id.list_item_entry_radio), !ei.isChecked);
					}
					else if(listItem.itemType().equals(EntryAdapter.ItemTypes.TEXT_ENTRY))
					{
						TextEntryItem ei=(TextEntryItem)listItem;
						
						// Country opens a spinner and mobile opens a text dialog with the
						// unprefixed number. Email matches no branch, so its row cannot be edited
						// here.
						if(ei.tag==COUNTRY_TAG)
						{
							showListDialog(ei,R.array.langNames);
						}
						else if(ei.tag==MOBILE_TAG)
						{
							showAlertText(ei.title, new_user_data.getNumber(), ei.tag, ei);
						}
						else if(ei.tag!=EMAIL_TAG)
						{

							showAlertText(ei.title, ei.subtitle, ei.tag, ei);
						}

					}
				}
			}});
		
		ud_save_button= rootView.findViewById(R.id.ud_save_button);
		ud_save_button.setOnClickListener(save_info);		
		// Resumes the blinking if edits were pending when the view was rebuilt.
		if(changes_exist)
		{
			animate_save_button();
		}
		
		// Logout and forget come from the delegate; the right button reuses SideListFragment's
		// static listener.
		rootView.findViewById(R.id.ud_logout_button).setOnClickListener(delegate.fragmentDelegate_getLogout());
		rootView.findViewById(R.id.ud_forget_button).setOnClickListener(delegate.fragmentDelegate_getForget());
		rootView.findViewById(R.id.ud_right_button).setOnClickListener(SideListFragment.go_right);
		
		return rootView;
	}

	/**
	 * A null number gives "". Otherwise the code is taken from langCodes at the index of the
	 * country in langNames, so the two arrays are read as parallel. For example, a country
	 * matching the third name gives codes[2] + " " + number. An unknown country falls back to
	 * index 0.
	 */
	private String format_phone(String number, String country) 
	{
		String s="";
		if(number!=null)
		{
			String[] codes=getActivity().getResources().getStringArray(R.array.langCodes);
			int position=selected_country(country);
			s=codes[position]+" "+number;
		}
		return s;
	}

	protected void showListDialog(final TextEntryItem ei, final int langnames) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.country_label);
		
		// The preselected position is found by searching R.array.langNames, which is the same
		// array the call in onCreateView passes here.
		final String[] cntries = getActivity().getResources().getStringArray(langnames);
		int position=0;
		if(new_user_data.getCountry()!=null)
		{
			position=selected_country(new_user_data.getCountry());
		}
		
		final Spinner sp=new Spinner(getActivity());
		sp.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cntries));
		sp.setSelection(position);
		builder.setView(sp);
		
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Stores the chosen name in both the row and the copy, then rebuilds the phone
				// subtitle because its prefix depends on the country. notifyDataSetChanged redraws
				// both rows.
				String c=cntries[sp.getSelectedItemPosition()];
				ei.setSubtitle(null, c);
				new_user_data.setCountry(c);
				phoneEntry.subtitle=format_phone(new_user_data.getNumber(),c);
				adapter.notifyDataSetChanged();
				animate_save_button();
				dialog.dismiss();
			}
		});
		
		Dialog d = builder.create();
		d.show();
	}

	/**
	 * Returns the index of the first case-insensitive match. If nothing matches, including a null
	 * country, the loop ends with position equal to the array length, which is then reset to 0.
	 * For example, with 3 names and no match, position reaches 3 and becomes 0.
	 */
	private int selected_country(String country) 
	{
		String[] cntries = getActivity().getResources().getStringArray(R.array.langNames);
		int position = 0;
		for (String c:cntries)
		{
			if (c.equalsIgnoreCase(country))
			{
				break;
			}
			else
			{
				position++;
			}
		}
		
		if(position>=cntries.length)
		{
			position=0;
		}
		return position;
	}

	protected void showAlertText(String title, String subtitle,final int tag, final TextEntryItem ei)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final EditText txtv = new EditText(getActivity());
		// Password input is masked and mobile input uses the phone keypad; other fields get the
		// default text input.
		if(tag==PASSWORD_TAG)
		{
			txtv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if(tag==MOBILE_TAG)
		{
			txtv.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		txtv.setText(subtitle);
		builder.setView(txtv);
		builder.setTitle(title);
		
		// Not cancelable, so only the two buttons close it, and each hides the soft keyboard
		// first.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.CANCEL_BTN, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				MainActivityHelper.hideKeyboard(getActivity());
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.SAVE, new android.content.DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				MainActivityHelper.hideKeyboard(getActivity());
				dialog.dismiss();
				
				// Writes the text into the field that matches the tag.
				String new_value=txtv.getText().toString();
				if(tag==EMAIL_TAG)
				{
					new_user_data.setEmail(new_value);
				}
				else if(tag==FIRST_NAME_TAG)
				{
					new_user_data.setFirstname(new_value);
				}
				else if(tag==LAST_NAME_TAG)
				{
					new_user_data.setLastname(new_value);
				}
				else if(tag==PASSWORD_TAG)
				{
					new_user_data.setPassword(new_value);
				}
				else if(tag==MOBILE_TAG)
				{
					// An invalid number returns before the copy, the row and the save button are
					// touched. The dialog is already dismissed, so the typed value is dropped.
					if(!Validate.validatePhoneNumber(new_value, getActivity()))
					{
						return;
					}
					new_user_data.setNumber(new_value);
				}
				else if(tag==COUNTRY_TAG)
				{
					new_user_data.setCountry(new_value);	
				}
				else if(tag==CITY_TAG)
				{
					new_user_data.setCity(new_value);
				}
				else if(tag==ADDRESS_TAG)
				{
					new_user_data.setAddress(new_value);	
				}
				
				// The phone row gets the country-prefixed form; every other row shows the raw
				// text.
				if(tag==MOBILE_TAG)
				{
					ei.setSubtitle(null, format_phone(txtv.getText().toString(),new_user_data.getCountry()));
				}
				else
				{
					ei.setSubtitle(null, txtv.getText().toString());
				}
				animate_save_button();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	/**
	 * Fades the alpha from 1 to 0 over 500 ms and back, repeating forever, so one blink takes 1 s.
	 * clearAnimation runs first so repeated calls restart the blink instead of stacking. It uses
	 * ud_save_button, so it only works once onCreateView has set that field.
	 */
	protected void animate_save_button() 
	{
		changes_exist=true;
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(500);
        ud_save_button.clearAnimation();
        ud_save_button.setAnimation(animation);
        ud_save_button.startAnimation(animation);
	}
	
	View.OnClickListener save_info = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			String password=new_user_data.getPassword();
			String mobile=new_user_data.getNumber();
			// Password and mobile are required; if either is empty, a message is shown and nothing
			// is sent.
			if(password.length()==0 || mobile.length()==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.empty_req_field_ttl);
				builder.setMessage(getActivity().getString(R.string.empty_req_field_msg));
				builder.setNegativeButton(R.string.OK, null);
				builder.show();
			}
			else if(Validate.validatePhoneNumber(mobile, getActivity()))
			{
				ArrayList<NameValuePair> nvp =new ArrayList<NameValuePair>();
		        // Token and hashed password are always sent. The optional fields are added only
		        // when non-empty, so a cleared field is simply left out of the request.
		        nvp.add(new BasicNameValuePair("token",new_user_data.getToken()));
		        nvp.add(new BasicNameValuePair("pass",new_user_data.getMd5_password()));
		        if(new_user_data.getFirstname().length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("fname",new_user_data.getFirstname()));
		        }
		        if(new_user_data.getLastname().length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("sname",new_user_data.getLastname()));
		        }
		        if(new_user_data.getAddress().length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("add",new_user_data.getAddress()));
		        }
		        if(new_user_data.getCity().length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("city",new_user_data.getCity()));
		        }
		        if(new_user_data.getCountry().length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("cnty",new_user_data.getCountry()));
		        }
		        if(mobile.length()>0)
		        {
		        	nvp.add(new BasicNameValuePair("mobile",mobile));
		        }
				
		        // The task delegate supplies the context and the progress dialog's title and
		        // message, which reuse the register strings.
		        UpdateTask rtsk = new UpdateTask(nvp, new UpdateTask.UpdateTaskDelegate() {
					
					@Override
					public Context UpdateTaskDelegateGetContext() {
						return getActivity();
					}

					@Override
					public String update_pr_ttl() {
						return getString(R.string.register_pr_ttl);
					}

					@Override
					public String update_pr_msg() {
						return getString(R.string.register_pr_msg);
					}

					@Override
					public void onUpdateTaskCompleted(Boolean res) {
						// On success, pending changes are cleared and a fresh clone goes to the
						// delegate, so later edits to new_user_data do not alter the stored
						// object. The data is then saved and the blinking stops. On failure, an
						// error is shown while changes_exist stays true and the button keeps
						// blinking.
						if(res)
						{
							changes_exist=false;
							delegate.fragmentDelegate_setUserData((UserData) new_user_data.clone());
							delegate.fragmentDelegate_getUserData().save();
							ud_save_button.clearAnimation();
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.error_update_user_info);
							builder.setMessage(R.string.error_update_user_info_msg);
							builder.setNegativeButton(R.string.OK, null);
							AlertDialog dialog=builder.create();
							dialog.show();
						}
					}
				});
				// The request data travels in nvp; the single execute argument is an empty string.
				rtsk.execute("");
			}
		}
	};

}
