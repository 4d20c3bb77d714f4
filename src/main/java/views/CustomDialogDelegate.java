/*
 * Callbacks through which the dialogs obtain the host Activity, the user data and the current
 * TaxiRequest. They also hand registration, activation and login actions back to the host.
 * AdvancedReqDialog calls the Activity and user-data methods, and ConfirmReqDialog calls the
 * Activity and TaxiRequest methods.
 */
package views;

import android.app.Activity;

import objects.TaxiRequest;
import objects.UserData;

public interface CustomDialogDelegate {

	public String customDialogDelegate_getServerID();
	
	public String customDialogDelegate_getRegisterAccountClassName();
	
	public UserData customDialogDelegate_getUserData();

	public Activity customDialogDelegate_getActivity();

	public void customDialogDelegate_showDialogForRegistrationCode(
			String email, String pass);
	
	public void customDialogDelegate_showDialogForRegistrationCodeBySMS();
	
	public void customDialogDelegate_executeActivation(String code, String email, String pass);
	
	public void customDialogDelegate_executeLogin(String email, String pass,
		boolean autologin);
	
	public void customDialogDelegate_setUserData(UserData data);
	
	public TaxiRequest customDialogDelegate_getTaxiRequest();
}
