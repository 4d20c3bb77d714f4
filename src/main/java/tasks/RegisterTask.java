/*
 * Registers a new account in the background while a non-cancelable progress dialog is shown.
 * doInBackground first probes the email by logging in with a null password, then sends a register
 * request built from the given name-value pairs. onPostExecute hands the outcome, email and
 * password back to the delegate on the UI thread. Execute with three parameters: email, password,
 * server id.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegisterTask extends AsyncTask<String, Object, RegisterTaskResult>{

    // PRIVATE
    private ArrayList<NameValuePair> nvp;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private ProgressDialog prd;
    private RegisterTaskDelegate delegate;
    
    /**
     * Filled from the execute parameters so onPostExecute can pass email and password on.
     */
    private String
        email,
        pass,
        serverid;
    
    
    public RegisterTask(ArrayList<NameValuePair> nvp, RegisterTaskDelegate delegate){
        this.nvp = nvp;
        this.delegate = delegate;
    }

	@Override
	protected void onPreExecute() {
		this.prd = new ProgressDialog(this.delegate.RegisterTaskDelegateGetContext());
		this.prd.setCancelable(false);
		this.prd.setTitle(this.delegate.register_pr_ttl());
		this.prd.setMessage(this.delegate.register_pr_msg());
		this.prd.show();
	}

	@Override
	protected RegisterTaskResult doInBackground(String... params) {
		String
		url,
		rsp;
		
		this.email = params[0];
		this.pass = params[1];
		this.serverid = params[2];
		
		// TRY TO LOGIN THE USER
		LoginTask.LoginResult r = LoginTask.resultFromLogin(this.email, null, this.serverid);
		
		// A LoginWrongPassword reply to a password-less login means the email already has an
		// account; every other login result lets registration go ahead.
		if(r != LoginTask.LoginResult.LoginWrongPassword){
			RegisterTaskResult res;
			HttpClient client = new DefaultHttpClient();
			url = "http://www.cab-service.example/cab-service/client.aspx?calltype=register";
			boolean smsEnabled = this.delegate.registerTaskDelegate_isSMSEnabled();
			// With SMS enabled the call type becomes register2.
			if (smsEnabled) url += "2"; 
			for(NameValuePair p : this.nvp){
				try {
					// Only values are URL-encoded, names are appended as given, and a value that
					// fails to encode is left out.
					url += "&"+p.getName()+"="+URLEncoder.encode(p.getValue(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			HttpGet get = new HttpGet(url);
			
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
			
			// Only a reply of OK, ignoring case and surrounding whitespace, counts as success; a
			// network failure leaves rsp null and gives ERROR.
			if(rsp!=null && rsp.trim().equalsIgnoreCase("OK")){
				res = RegisterTaskResult.OK;
			}else{
				res = RegisterTaskResult.ERROR;
			}
			
			return res;
		}else{
			return RegisterTaskResult.USER_ALREADY_EXISTS;
		}
	}

	@Override
	protected void onPostExecute(RegisterTaskResult res) {
		prd.dismiss();
		this.delegate.onRegistrationCompleted(res, this.email, this.pass);
	}
    
    
    /**
     * Provides the dialog's context and texts, the SMS flag that picks the call type, and the
     * completion callback.
     */
    public interface RegisterTaskDelegate{
        Context RegisterTaskDelegateGetContext();
        String register_pr_ttl();
        String register_pr_msg();
        void onRegistrationCompleted(RegisterTaskResult reg_result, String email, String pass);
		boolean registerTaskDelegate_isSMSEnabled();
    }
}
