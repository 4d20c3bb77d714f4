/*
 * Receives the broadcast fired by an alarm set for a rendez-vous taxi request and alerts the user.
 * SetAlarm schedules that broadcast with the request as an extra, a given number of minutes before
 * its date, and CancelAlarm removes it. onReceive reads the request back. If the main activity
 * exists and is active, it posts a plain notification and shows the request there. Otherwise it
 * posts a notification that opens BaseMainActivity with the request.
 */
package misc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import objects.TaxiRequest;

import prirodex.client.library.R;

public class Alarm extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent)
    {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the alert is handled, and it is released
		// at the end of onReceive.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		
	    TaxiRequest req = (TaxiRequest)intent.getExtras().get("rendez_vous_req");
		// The foreground branch uses notification id 101 and the background branch uses 0, so one
		// kind does not replace the other.
		if(BaseMainActivity.getActivity()!=null && BaseMainActivity.getActivity().active)
		{
			if(req != null)
			{
				createNotification(BaseMainActivity.getActivity(), req.getAddress(), 101, false, req);
				
				BaseMainActivity.getActivity().showRendezVous(req);
			}
		}
    	else
    	{
    		if(req != null)
    		{
    			Toast.makeText(context, "Alarm !!!!!!!!!! for " + req.rowid, Toast.LENGTH_LONG).show();
    			createNotification(context, req.getAddress(), 0, true, req);
    		}
    	}
		
		wl.release();
    }
    
    /**
     * Any failure while building or posting is printed and swallowed. Only when addIntent is true
     * does tapping the notification open BaseMainActivity, with req as the "rendez_vous_req"
     * extra.
     */
    public void createNotification(Context context, String message, int notification_id, boolean addIntent, TaxiRequest req)
    {
        NotificationCompat.Builder mBuilder;
        try
        {
	        mBuilder = new NotificationCompat.Builder(context);
	        mBuilder.setSmallIcon(R.drawable.ic_launcher);
	        mBuilder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	        mBuilder.setContentText(message);
	        mBuilder.setDefaults(Notification.DEFAULT_ALL);
	        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	
	        if(addIntent)
	        {
		        // Creates an Intent for the Activity
		        Intent notifyIntent = new Intent(context, BaseMainActivity.class);
		        notifyIntent.putExtra("rendez_vous_req", req);
		        PendingIntent contentIntent =
		            PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        mBuilder.setContentIntent(contentIntent);
	        }
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(notification_id, mBuilder.build());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    public void SetAlarm(Context context, TaxiRequest req, int mins)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("gr.selsaro.prirodex.client.library.START_ALARM");
        i.putExtra("rendez_vous_req", req);
        // PendingIntent matching ignores extras, so the action plus request code 0 is the same for
        // every request. Only one alarm can be pending, and a new one replaces the old;
        // FLAG_UPDATE_CURRENT gives it this req.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires mins minutes before the rendez-vous time, in wall-clock milliseconds, and wakes
        // the device. For mins = 15 the trigger is 900000 ms earlier.
        am.set(AlarmManager.RTC_WAKEUP, req.getRendezVousDate() - mins*60*1000, pi); 
    }

    public void CancelAlarm(Context context, TaxiRequest req)
    {
        Intent intent = new Intent("gr.selsaro.prirodex.client.library.START_ALARM");
        intent.putExtra("rendez_vous_req", req);
        // It has the same action and request code as in SetAlarm, so it matches the pending alarm
        // whatever req is passed.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
