/*
 * Sends account updates given as name-value pairs in a background request while a non-cancelable
 * progress dialog is shown. It then reports on the UI thread whether the server answered OK.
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

public class UpdateTask extends AsyncTask<String, Object, Boolean>{

    // PRIVATE
    private ArrayList<NameValuePair> nvp;
    private ProgressDialog prd;
    private UpdateTaskDelegate delegate;
    
    public UpdateTask(ArrayList<NameValuePair> nvp, UpdateTaskDelegate delegate){
        this.nvp = nvp;
        this.delegate = delegate;
    }

	@Override
	protected void onPreExecute() {
		this.prd = new ProgressDialog(this.delegate.UpdateTaskDelegateGetContext());
		this.prd.setCancelable(false);
		this.prd.setTitle(this.delegate.update_pr_ttl());
		this.prd.setMessage(this.delegate.update_pr_msg());
		this.prd.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		String
		url = "http://www.cab-service.example/cab-service/client.aspx?calltype=update",
		rsp;
		// Each value is URL-encoded in UTF-8 and appended to the update call; names go as given,
		// and a value that fails to encode is left out.
		for(NameValuePair p : nvp){
			try {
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
		// A failure to connect or read leaves rsp null and yields false, the same as any reply
		// other than OK.
		if(rsp!=null && rsp.trim().equalsIgnoreCase("OK")){
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean res) {
		// Runs on the UI thread after doInBackground; res is never null because doInBackground
		// returns only true or false.
		prd.dismiss();
		this.delegate.onUpdateTaskCompleted(res);
	}
    
    
    /**
     * Supplies the dialog's context, title and message, and receives the outcome.
     */
    public interface UpdateTaskDelegate{
        Context UpdateTaskDelegateGetContext();
        String update_pr_ttl();
        String update_pr_msg();
        void onUpdateTaskCompleted(Boolean res);
    }
}
