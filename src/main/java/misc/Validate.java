/*
 * Static checks for user-entered contact data. Each method returns whether the input is valid.
 * When it is not, it first shows an alert with a single OK button on ctx. show() does not block,
 * so the result returns before the user dismisses the dialog.
 */
package misc;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import org.apache.commons.validator.routines.EmailValidator;

import prirodex.client.library.R;

public class Validate {
	public static boolean validateEmailAndAlert(String email, Context ctx){
		EmailValidator validator = EmailValidator.getInstance();
		boolean isAddressValid = validator.isValid(email);
		if(!isAddressValid){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.invalid_email_ttl);
			builder.setMessage(R.string.invalid_email_msg);
			builder.setNegativeButton(R.string.OK, null);
			builder.show();
		}
		return isAddressValid;
	}
	
	public static boolean validatePhoneNumber(String mobile, Context ctx){
		// A number passes only if PhoneNumberUtils accepts it as a global number and it is 10 to
		// 13 characters long, counting any leading '+'. For example, a well-formed 14-character
		// string still fails.
		boolean isValid = PhoneNumberUtils.isGlobalPhoneNumber(mobile) &&
				mobile.length() >= 10 && mobile.length() < 14;
		if(!isValid){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.invalid_number_ttl);
			builder.setMessage(R.string.invalid_number_msg);
			builder.setNegativeButton(R.string.OK, null);
			builder.show();
		}
		return isValid;
	}
}
