/*
 * Polls a web service for taxis near the user's current position every ten seconds and mirrors
 * each reply as markers on a Google map. One static instance, set by Init, holds the delegate, the
 * timer and the list of taxis now drawn, so start and stop must follow Init. On each timer tick
 * the handler takes the context, position, user data, server id and map from the delegate. It then
 * runs the HTTP request on the timer thread and parses the reply into Taxi objects. Finally it
 * posts a UI-thread step that removes the old markers and draws the new ones.
 */
package tasks;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import misc.ImagesHelper;

import objects.PreviewTaxi;
import objects.Taxi;
import objects.UserData;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NearByTaxisHandler {

    /**
     * Format arguments in order are posX and posY as integer micro-degrees, then token and
     * server_id; positions_request passes longitude as posX and latitude as posY.
     */
    private final static String POSITIONS_URL = "http://www.cab-service.example/cab-service/client.aspx?calltype=call&tp=near&posX=%d&posY=%d&token=%s&server_id=%s";

    /**
     * Assigned only by Init; start, stop and the timer task dereference it without a check.
     */
    private static NearByTaxisHandler _instance;
    private Timer timer;
    /**
     * Milliseconds between polls; with an initial delay of 0 the first request goes out as soon as
     * start is called.
     */
    private final static long INTERVAL = 10000;

    /**
     * Taxis whose markers are on the map now; read and replaced only inside UI-thread runnables,
     * and null until the first reply is parsed.
     */
    private ArrayList<Taxi> taxis;
    /**
     * Built on the timer thread while parsing; each tick replaces it with a fresh list before the
     * UI step copies it.
     */
    private ArrayList<Taxi> new_taxis;
    private NearByTaxisHandlerDelegate delegate;

    NearByTaxisHandler(NearByTaxisHandlerDelegate delegate) {
        this.delegate = delegate;
    }

    public static void Init(NearByTaxisHandlerDelegate delegate) {
        _instance = new NearByTaxisHandler(delegate);

    }

    public static void start() {

        try {
            _instance.timer = new Timer();
            // A Timer runs its tasks on one background thread, so ticks never overlap and the
            // blocking HTTP call stays off the UI thread.
            _instance.timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // The delegate is asked again on every tick, so a changed position or map is
                    // picked up at the next poll.
                    final Activity act = _instance.delegate
                            .NearByTaxisHandlerDelegateGetContext();
                    final LatLng pos = _instance.delegate
                            .NearByTaxisHandlerDelegateGetCurrentPos();
                    final UserData globalUserData = _instance.delegate
                            .NearByTaxisHandlerDelegateGetUserData();
                    final String server_id = _instance.delegate
                            .NearByTaxisHandlerDelegateGetServerId();
                    final GoogleMap map = _instance.delegate
                            .NearByTaxisHandlerDelegateGetMap();

                    _instance.positions_request(act, pos, globalUserData, server_id,
                            map);
                }
            }, 0, INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stop(Activity act) {
        try {
            // CLEANUP THE PREVIOUS TAXIS ICON TO PREVENT MEMORY LEAKS
            act.runOnUiThread(new Runnable() {
                public void run() {
                    _instance.removeTaxisFromMap(_instance.taxis);
                }
            });

            if (_instance.timer != null) {
                _instance.timer.cancel();
                // purge drops cancelled tasks from the timer's queue; clearing the field below
                // makes a later start create a new Timer.
                _instance.timer.purge();
            }
            _instance.timer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the activity or position is null, only the client is created and shut down and the map
     * is left as it is.
     */
    private void positions_request(Activity act, LatLng last_loc,
            UserData globalUserData, String server_id, GoogleMap map) {

        HttpClient client = new DefaultHttpClient();

        if (act != null && last_loc != null) {

            try {
                // Degrees are scaled to integer micro-degrees with truncation, e.g. latitude
                // 37.9838 becomes 37983800.
                int lat = (int) (last_loc.latitude * 1E6);
                int lon = (int) (last_loc.longitude * 1E6);
                HttpGet get = new HttpGet(String.format(POSITIONS_URL, lon,
                        lat, globalUserData.getToken(), server_id));
                HttpResponse response = client.execute(get);
                final String str = EntityUtils.toString(response.getEntity());

                // first line is a header, each further line is one taxi
                final String[] comps = str.split("\r\n");
                new_taxis = new ArrayList<Taxi>();
                int taxis_cnt = comps.length;
                // Index 0 is skipped as the header; a reply with only a header yields an empty
                // list, which still clears the old markers below.
                for (int i = 1; i < taxis_cnt; i++) {
                    Taxi taxi = delegate.initializeTaxi();
                    String taxiID;
                    String geox, geoy, orientation;

                    // Fields per line are id, x (longitude in micro-degrees), y (latitude in
                    // micro-degrees), orientation and date; a line with fewer than five fields
                    // throws and abandons the whole reply, so that tick draws nothing.
                    String[] temp = comps[i].split(";");

                    taxiID = temp[0].trim();

                    taxi.setId_number(taxiID);
                    geox = temp[1].trim();
                    geoy = temp[2].trim();
                    orientation = temp[3].trim();
                    String date = temp[4].trim();

                    Double x = Double.parseDouble(geox);
                    Double y = Double.parseDouble(geoy);

                    taxi.setOrientation(Integer.valueOf(orientation));
                    // Converts back to degrees with y as latitude: x 23727000 and y 37983800 give
                    // LatLng(37.9838, 23.727).
                    taxi.setLast_coordinate(new LatLng(y / 1E6, x / 1E6));

                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");

                    // A bad date only loses the timestamp; the taxi is still added.
                    try {
                        taxi.setDate_of_last_coordinate(df.parse(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    new_taxis.add(taxi);
                }

                // Copied into a final local because the runnable runs later, possibly after the
                // next tick has reassigned new_taxis.
                final ArrayList<Taxi> found = new_taxis;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        // Old markers are removed first so the map shows only the latest reply;
                        // taxis then receives a shallow copy of the list.
                        removeTaxisFromMap(taxis);
                        taxis = (ArrayList<Taxi>) found.clone();
                        showTaxisOnMap(taxis, map);
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                // a reply line that is no taxi; the timer asks again at the next tick
                e.printStackTrace();
            }
        }
        // Reached on every path, including a skipped or failed request.
        client.getConnectionManager().shutdown();
    }

    /**
     * Rebuilds each taxi's icon as a 100 by 100 bitmap from its orientation and id, replaces any
     * marker it already had, and titles the new marker with formatETA; it changes the map and so
     * must run on the UI thread.
     */
    private void showTaxisOnMap(ArrayList<Taxi> taxis, GoogleMap map) {

        for (Taxi current_taxi : taxis) {
            PreviewTaxi tx = new PreviewTaxi(
                    current_taxi.getOrientation()
                    , 100, 100
                    , current_taxi.getId_number()
                    , this.delegate.NearByTaxisHandlerDelegateGetContext()
                    , delegate.preview_taxi_arrow_id()
                    , delegate.preview_taxi_center_id());
            current_taxi.setCt_icon(ImagesHelper.drawableToBitmap(tx, 100,
                    100));
            if (current_taxi.getMarker() != null) {
                current_taxi.getMarker().remove();
            }
            current_taxi.setMarker(map
                    .addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                    .fromBitmap(current_taxi
                    .getCt_icon()))
                    .title(current_taxi.formatETA())
                    .position(current_taxi
                    .getLast_coordinate())));
        }
    }

    /**
     * Recycles the icon and removes the marker only for taxis that have a marker; a null or empty
     * list does nothing.
     */
    private void removeTaxisFromMap(ArrayList<Taxi> taxis) {
        if (taxis != null && taxis.size() > 0) {
            for (Taxi t : taxis) {
                if (t.getMarker() != null) {
                    t.getCt_icon().recycle();
                    t.getMarker().remove();
                }
            }
        }
    }

    /**
     * Supplies what each tick and each redraw need: context, position, user data, server id, map,
     * the two ints passed to PreviewTaxi, and new Taxi instances.
     */
    public interface NearByTaxisHandlerDelegate {

        Activity NearByTaxisHandlerDelegateGetContext();

        LatLng NearByTaxisHandlerDelegateGetCurrentPos();

        UserData NearByTaxisHandlerDelegateGetUserData();

        String NearByTaxisHandlerDelegateGetServerId();

        GoogleMap NearByTaxisHandlerDelegateGetMap();

        int preview_taxi_arrow_id();

        int preview_taxi_center_id();

        /**
         * Called once per reply line, so every poll produces fresh Taxi objects rather than
         * reusing those already drawn.
         */
        Taxi initializeTaxi();
    }

}
