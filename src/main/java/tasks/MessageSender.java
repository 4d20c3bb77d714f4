/*
 * Sends a text message to a group of taxis with one GET request on a background thread and reports
 * the outcome through the delegate. sendMessageToTaxis joins the taxi ids with commas, URL-encodes
 * them together with the message and token into the query, and starts a MessageSender. run reads
 * the reply and calls messageSent or messageNotSent.
 */
package tasks;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import objects.Taxi;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MessageSender extends Thread {
	private MessageSenderDelegate delegate;
	private String url;

	public MessageSender(String url, MessageSenderDelegate delegate) {
		this.url = url;
		this.delegate = delegate;
	}

	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(url);

		String str = null;
		try {
			HttpResponse response = client.execute(get);
			str = EntityUtils.toString(response.getEntity());
			// Success only needs OK somewhere in the first CRLF-separated line. Otherwise the
			// whole body is passed on. Delegate methods run on this worker thread.
			if (str != null) {
				String responseFirstChunk = str.split("\r\n")[0];
				if (responseFirstChunk.contains("OK")) {
					this.delegate.messageSent();
				} else {
					this.delegate.messageNotSent(str);
				}
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only when the request threw, so a connection failure is reported with this fixed
		// text instead of a server reply.
		this.delegate.messageNotSent("MESSAGE_ERROR_CONN");
	}

	public static void sendMessageToTaxis(ArrayList<Taxi> taxis,
			String message, String token,
			MessageSenderDelegate delegate) {
		String url = "http://cabservice.example/cabservice/client.aspx?calltype=call&tp=msg&taxi=%s&msg=%s&token=%s";
		// comma-separated list of taxi ids
		String taxis_param = "";
		int c = 0;
		for (Taxi t : taxis) {
			taxis_param += t.getId_number();
			// No comma follows the last id, so ids 3 and 7 give "3,7".
			if (c != taxis.size() - 1)
				taxis_param += ",";
			c++;
		}

		try {
			url = String.format(url,
					URLEncoder.encode(taxis_param, "UTF-8"),
					URLEncoder.encode(message, "UTF-8"),
					URLEncoder.encode(token, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		(new MessageSender(url, delegate)).start();
	}

	public interface MessageSenderDelegate {
		public void messageSent();

		public void messageNotSent(String response);
	}

}
