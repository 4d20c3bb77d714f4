/*
 * Asks the server to send a password reminder for an email while a non-cancelable progress dialog
 * is shown. doInBackground confirms the account exists with a password-less login probe before
 * sending the forgot request. onPostExecute then reports the result and the email to the delegate.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ReminderTask extends AsyncTask<String, Object, ReminderTaskResult>{

    // PRIVATE
    private ProgressDialog prd;
    private ReminderTaskDelegate delegate;
    
    /**
     * Set by the constructor for the dialog message, then overwritten from params[0], so the email
     * passed to execute is the one sent and reported.
     */
    private String email;
    /**
     * Set only by the constructor; sent unencoded as sid.
     */
    private String serverid;
    
    public ReminderTask(String usrnm, String serverid, ReminderTaskDelegate delegate){
    	this.email = usrnm;
    	this.serverid = serverid;
        this.delegate = delegate;
    }

	@Override
	protected void onPreExecute() {
		this.prd = new ProgressDialog(this.delegate.ReminderTaskDelegateGetContext());
		this.prd.setCancelable(false);
		this.prd.setTitle(this.delegate.reminder_ttl());
		this.prd.setMessage(this.delegate.reminder_msg(this.email));
		this.prd.show();
	}

	@Override
	protected ReminderTaskResult doInBackground(String... params) {
		HttpGet get;
		String
		rsp;
		this.email = params[0];
		
		// CHECK THAT THE USER EXISTS BY LOGGING IN WITHOUT A PASSWORD
		LoginTask.LoginResult r = LoginTask.resultFromLogin(this.email, null, this.serverid);
		
		// The reminder is sent only when the probe returns LoginWrongPassword, meaning the email
		// is known; any other result gives INVALID_LOGIN.
		if(r == LoginTask.LoginResult.LoginWrongPassword){
			HttpClient client = new DefaultHttpClient();
			get = null;
			
			// CREATE POST URL
			try {
				// The email is URL-encoded in UTF-8; the server id is appended as given.
				get = new HttpGet("http://www.cab-service.example/cab-service/client.aspx?"+
						 "calltype=forgot&"+
						 "email="+URLEncoder.encode(this.email, "UTF-8")+"&"+
						 "sid="+this.serverid);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// TRY TO GET THE REPONSE
			try {
				HttpResponse response = client.execute(get);
				rsp = EntityUtils.toString(response.getEntity());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rsp = null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				rsp = null;
			} catch (IOException e) {
				e.printStackTrace();
				rsp = null;
			}
			client.getConnectionManager().shutdown();
			
			// Success needs a reply of OK, ignoring case and surrounding whitespace; failures and
			// other replies give ERROR.
			if(rsp!=null && rsp.trim().equalsIgnoreCase("OK")){
				return ReminderTaskResult.OK;
			}else{
				return ReminderTaskResult.ERROR;
			}
		}else{
			return ReminderTaskResult.INVALID_LOGIN;
		}
	}

	@Override
	protected void onPostExecute(ReminderTaskResult res) {
		prd.dismiss();
		this.delegate.onReminderTaskCompleted(res, this.email);
	}
    
    
    public interface ReminderTaskDelegate{
        Context ReminderTaskDelegateGetContext();
        void onReminderTaskCompleted(ReminderTaskResult rem_result, String email);
        String reminder_ttl();
        String reminder_msg(String eml);
    }
}
