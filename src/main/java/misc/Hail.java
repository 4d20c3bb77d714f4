package misc;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One call of a hail (1 request, 2 confirm, 3 positions, 4 cancel taxis, 5 cancel call): GETs
 * url + query on its own thread and reports the answer to the Requestor from that thread.
 */
public class Hail extends Thread {

	public interface Requestor {
		void OnHTTPResponse(Hail h, boolean reqOK, String response, String errorMsg);
	}

	public final int call;
	private final String url;
	private final Requestor requestor;

	public Hail(String url, String query, Context context, Requestor requestor, int call) {
		this.url = url + query;
		this.requestor = requestor;
		this.call = call;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			String str = EntityUtils.toString(response.getEntity());
			boolean ok = response.getStatusLine().getStatusCode() == 200;
			requestor.OnHTTPResponse(this, ok, str, ok ? null : str);
		} catch (IOException e) {
			e.printStackTrace();
			requestor.OnHTTPResponse(this, false, "", e.getMessage());
		}
	}
}
