/*
 * Sends appointment calls to the booking service, each on a new thread of its own: listing,
 * reading one, cancelling, and saving with or without an id. The static methods use the instance
 * set by Init as the enclosing object for the inner thread classes, so Init must run before any of
 * them. Each thread issues one HTTP GET and passes the raw reply body to its listener's
 * onSuccessfulResponse, or the exception to onError, and then shuts its client down. Listener
 * callbacks run on that worker thread, not on the UI thread.
 */
package tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import objects.TaxiRequest;
import objects.UserData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RendezVousHandler {

	/**
	 * Used by the list and save threads to render epoch milliseconds as local-time text in this
	 * pattern before URL encoding.
	 */
	public static final SimpleDateFormat dateFormat 	=	new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static RendezVousHandler _instance				;
	
	
	/*
	 * Singleton instance
	 */

	public static void Init(){
		_instance	=	new RendezVousHandler();
	}

	private static RendezVousHandler getInstance()
	{
		return _instance;
	}

	/*
	 * Public API
	 */
	public static void deleteAppointment(TaxiRequest req
						,	UserData ud
						,	CancelAppointmentThreadListener listener)
	{
		// Token comes from the user data and the id from the request; both go into the URL
		// unencoded.
		getInstance().new CancelAppointmentThread(ud.getToken(),req.getAid(),listener).start();
	}

	/**
	 * sd and ed are epoch milliseconds, turned into encoded date strings by the thread's
	 * constructor; appstatus is sent as given.
	 */
	public static void fetchRequests(UserData ud, Long sd
					,	Long ed, int appstatus, ReadAppointmentsThreadListener listener){
		getInstance().new ReadAppointmentsThread(ud.getToken(),ud.getNumber(),sd,ed,appstatus,listener).start();	
	}
	
	/**
	 * Passes a null id, so the save thread sends no aid parameter; updateAppointement differs only
	 * by supplying one.
	 */
	public static void addAppointement(TaxiRequest req , UserData ud, EditAppointmentThreadListener listener){
		getInstance().new EditAppointmentThread(req,ud,listener,null).start();

	}
	
	public static void updateAppointement(TaxiRequest req, UserData ud, EditAppointmentThreadListener listener, String aid){
		getInstance().new EditAppointmentThread(req,ud,listener,aid).start();

	}
	
	/*
	 * Separate Threads
	 */
	public class ReadAppointmentsThread extends Thread{
		private ReadAppointmentsThreadListener readAppointmentThreadListener;
		private String phoneNum;
		private String token;
		private String sd;
		private String ed;
		private Integer processed;
		
		ReadAppointmentsThread(String token, String phoneNum, Long sd, Long ed, int appstatus, ReadAppointmentsThreadListener readAppointmentThreadListener){
			this.token = token;
			//convert the miliseconds to date strings
			try {
				// Formatting then encoding turns the slashes, space and colons of the date into
				// %2F, + and %3A.
				this.sd	= URLEncoder.encode(dateFormat.format(new Date(sd.longValue())) , "UTF-8");
				this.ed = URLEncoder.encode(dateFormat.format(new Date(ed.longValue())), "UTF-8");							
				this.phoneNum = URLEncoder.encode(phoneNum, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.processed = appstatus;
			this.readAppointmentThreadListener = readAppointmentThreadListener;
		}
		
		public void run(){
			String
			rsp;
		
			HttpClient client	=	new DefaultHttpClient();
			HttpGet get				=	null;


				get	=	new HttpGet("http://www.cab-service.example/cab-service/client.aspx?"+
									"calltype=call&"+
									"tp=la&"+
									"token="+this.token+"&"+
									"cp="+this.phoneNum+"&"+
									"sd="+this.sd+"&"+
									"ed="+this.ed+"&"+
									"appstatus="+this.processed);		
			
			// The body is handed over unparsed whatever the HTTP status; if onSuccessfulResponse
			// throws, the same catch also calls onError.
			try {
				HttpResponse response				=	client.execute(get);
				rsp									=	EntityUtils.toString(response.getEntity());
				
				this.readAppointmentThreadListener.onSuccessfulResponse(rsp);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				this.readAppointmentThreadListener.onError(e);
			}
			client.getConnectionManager().shutdown();

		}
		
	}
	
	/**
	 * Fetches one appointment with tp=ga; token and apid go into the URL unencoded.
	 */
	public class ReadAppointmentThread extends Thread{
		private ReadAppointmentThreadListener readAppointmentThreadListener;

		private String token;
		private String aid;
		
		ReadAppointmentThread(String token, String aid, ReadAppointmentThreadListener readAppointmentThreadListener){
			this.token = token;
		
			this.aid = aid;
			
			this.readAppointmentThreadListener = readAppointmentThreadListener;
		}
		
		public void run(){
			String
			rsp;
		
			HttpClient client	=	new DefaultHttpClient();
			HttpGet get				=	null;


				get	=	new HttpGet("http://www.cab-service.example/cab-service/client.aspx?"+
									"calltype=call&"+
									"tp=ga&"+
									"token="+this.token+"&"+
									"apid="+this.aid);		
			
			try {
				HttpResponse response				=	client.execute(get);
				rsp									=	EntityUtils.toString(response.getEntity());
				
				this.readAppointmentThreadListener.onSuccessfulResponse(rsp);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				this.readAppointmentThreadListener.onError(e);
			}
			client.getConnectionManager().shutdown();

		}
		
	}


	/**
	 * Cancels with tp=ca; the reply body is not checked here and is left to the listener.
	 */
	public class CancelAppointmentThread extends Thread{
		private CancelAppointmentThreadListener cancelAppointmentThreadListener;

		private String token;
		private String aid;

		
		CancelAppointmentThread(String token,String aid, CancelAppointmentThreadListener cancelAppointmentThreadListener){
			this.token = token;
			this.aid = aid;
			this.cancelAppointmentThreadListener = cancelAppointmentThreadListener;
		}
		
		public void run(){
			String
			rsp;
		
			HttpClient client	=	new DefaultHttpClient();
			HttpGet get				=	null;


				get	=	new HttpGet("http://www.cab-service.example/cab-service/client.aspx?"+
									"calltype=call&"+
									"tp=ca&"+
									"token="+this.token+"&"+
									"aid="+this.aid);		
			
			try {
				HttpResponse response	=	client.execute(get);
				rsp						=	EntityUtils.toString(response.getEntity());
				
				this.cancelAppointmentThreadListener.onSuccessfulResponse(rsp);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				this.cancelAppointmentThreadListener.onError(e);
			}
			client.getConnectionManager().shutdown();

		}
		
	}

	/**
	 * Saves an appointment with tp=sa from the request and user data; a non-null aid is added as
	 * one more parameter.
	 */
	public class EditAppointmentThread extends Thread{
		private EditAppointmentThreadListener editAppointmentThreadListener;

		private TaxiRequest req;
		private UserData ud;
		private String aid;

		
		EditAppointmentThread(TaxiRequest req, UserData ud, EditAppointmentThreadListener editAppointmentThreadListener, String aid){
			this.req = req;
			this.ud  = ud;
			this.editAppointmentThreadListener = editAppointmentThreadListener;
			this.aid		=	aid;
		}
		
		public void run(){
			String
			rsp;
			
			// Rewrites aid in place into a URL suffix: null gives an empty suffix, 17 gives
			// &aid=17.
			if(this.aid==null){
				this.aid		=	"";
			}else{
				this.aid		=	"&aid="+this.aid;
			}
			
			HttpClient client	=	new DefaultHttpClient();
			HttpGet get				=	null;

			
			// Any exception while building the URL is only printed and leaves get null for the
			// request below.
			try {

				// Coordinates go as truncated micro-degrees, gx from longitude and gy from
				// latitude, e.g. longitude 23.7275 gives 23727500; a null note or empty
				// destination is sent as an empty value, and the date uses URLEncoder's
				// single-argument form.
				get	=	new HttpGet("http://www.cab-service.example/cab-service/client.aspx?"+
									"calltype=call&"+
									"tp=sa&"+
									"token="+this.ud.getToken()+"&"+
									"cp="+URLEncoder.encode(this.ud.getNumber(),"UTF-8")+"&"+
									"dt="+URLEncoder.encode(RendezVousHandler.dateFormat.format(new Date(this.req.getRendezVousDate().longValue())))+"&"+
									"rnm="+URLEncoder.encode(this.req.getAddress(), "UTF-8")+"&"+
									"cm="+( (this.req.getNote() != null)?URLEncoder.encode(this.req.getNote(), "UTF-8"):"" )+"&"+
									"gx="+(int)(this.req.getPosition().longitude*1E6)+"&"+
									"gy="+(int)(this.req.getPosition().latitude*1E6)+"&"+
									"vt=1&"+
									"tn="+this.req.getTaxiNum()+"&"+
									"dn="+( (this.req.getDestination()!=null && this.req.getDestination().length()>0)?URLEncoder.encode(this.req.getDestination(), "UTF-8"):"" )+"&"+
									"pn="+URLEncoder.encode(this.ud.getFirstname()+" "+this.ud.getLastname(),"UTF-8")+"&"+
									"cc="+"ANDROID"+
									this.aid);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpResponse response				= client.execute(get);
				rsp									= EntityUtils.toString(response.getEntity());
				
				this.editAppointmentThreadListener.onSuccessfulResponse(rsp);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				this.editAppointmentThreadListener.onError(e);
			}
			client.getConnectionManager().shutdown();

		}
		
	}
	/*
	 * INTERFACES
	 */
	
	public interface EditAppointmentThreadListener{
		/**
		 * Called on the worker thread with the raw reply body.
		 */
		void onSuccessfulResponse(String Response);
		void onError(Exception e);
	}	

	public interface CancelAppointmentThreadListener{
		void onSuccessfulResponse(String Response);
		void onError(Exception e);
	}

	public interface ReadAppointmentsThreadListener{
		void onSuccessfulResponse(String Response);
		void onError(Exception e);
	}
	public interface ReadAppointmentThreadListener{
		void onSuccessfulResponse(String Response);
		void onError(Exception e);
	}
}
