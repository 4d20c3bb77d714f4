/*
 * Backs a list of taxi appointments, one row per TaxiRequest, and lets the user update or cancel
 * the selected one. getView fills each row with a status header, a date line and an address. It
 * arms the row's action buttons only when the row matches selectedPosition. One shared click
 * listener reads the pressed button's tag: delete asks the server through RendezVousHandler,
 * removes the alarm and slides the row away, while update opens a date picker, sends the new date
 * and saves it on an OK reply. Server callbacks do their work on the UI thread through the
 * delegate's activity.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import misc.MainActivityHelper;

import objects.TaxiRequest;
import objects.UserData;

import prirodex.client.library.R;

import tasks.RendezVousHandler;

public class RendezVousAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * These values must equal the indexes of the buttons in getView's iv_ids array, because each
     * button's tag is its index there.
     */
    protected static final int UPDATE_TAG = 0;
    protected static final int DELETE_TAG = 1;

    public interface RendezVousAdapterDelegate {
        Activity rendezVousAdapter_getActivity();
        UserData rendezVousAdapter_getUserData();
        void rendezVousAdapter_removeAlarm(TaxiRequest request);
    }

    private ArrayList<TaxiRequest> requests;
    private RendezVousAdapterDelegate delegate;
    /**
     * Null until setSelectedPosition is first called, so no row shows live buttons before then.
     */
    private Integer selectedPosition;

    public RendezVousAdapter(ArrayList<TaxiRequest> requests, RendezVousAdapterDelegate delegate) {
        super();
        this.requests = requests;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public TaxiRequest getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the request's date, so two requests with the same date get the same id.
        TaxiRequest _req = requests.get(position);
        return _req.getDate();
    }

    /**
     * One listener instance serves every row. It acts on the request at selectedPosition rather
     * than on the row the button sits in; the two match because only the selected row gets this
     * listener.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        // Both branches share this field and reassign it on every delete or update, so each
        // callback dismisses whichever progress dialog was created last.
        private ProgressDialog progressDialog;
        @Override
        public void onClick(final View v) {
            final TaxiRequest req = getItem(selectedPosition);

            final Activity activity = delegate.rendezVousAdapter_getActivity();

            if (((Integer) v.getTag()) == DELETE_TAG) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getResources().getString(req.isRendezVous() ? R.string.CANCELING_APPOINTMENT : R.string.PROGRESS_DIALOG));
                progressDialog.setIcon(R.drawable.ic_launcher);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                RendezVousHandler.deleteAppointment(req, delegate.rendezVousAdapter_getUserData(), new RendezVousHandler.CancelAppointmentThreadListener() {
                    @Override
                    public void onSuccessfulResponse(String msg) {
                        final Activity activity = delegate.rendezVousAdapter_getActivity();
                        // The work is posted with runOnUiThread because it dismisses dialogs,
                        // animates views and changes the list the adapter reads.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Activity activity = delegate.rendezVousAdapter_getActivity();
                                // The button's grandparent view slides left by the full screen
                                // width.
                                Animator anim = ObjectAnimator.ofFloat(v.getParent().getParent(), "translationX", -MainActivityHelper.getScreenWidth(activity));
                                anim.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The refresh waits for the slide to finish, so the row is
                                        // seen leaving before the list shrinks. translationX is
                                        // then reset because getView can reuse this view for
                                        // another row.
                                        notifyDataSetChanged();
                                        ViewHelper.setTranslationX((View) v.getParent().getParent(), 0);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                });

                                // The alarm is removed as soon as the server confirms, whether or
                                // not the local delete below succeeds.
                                delegate.rendezVousAdapter_removeAlarm(req);

                                // Only when the local delete returns true is the request dropped
                                // from the list and the first row selected. Otherwise the row
                                // stays and no animation runs.
                                if (req.delete()) {
                                    requests.remove(req);
                                    selectedPosition = 0;
                                    anim.start();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Activity activity = delegate.rendezVousAdapter_getActivity();
                        // On failure the list and the alarm stay as they were; only the progress
                        // dialog closes and an error alert appears.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = delegate.rendezVousAdapter_getActivity();
                                progressDialog.dismiss();
                                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                                b.setTitle(R.string.appointment_deleted_err_ttl);
                                b.setMessage(R.string.appointment_deleted_err_msg);
                                b.setPositiveButton(R.string.OK, null);
                                AlertDialog d = b.create();
                                d.show();
                            }
                        });
                    }
                });
            }

            else if (((Integer) v.getTag()) == UPDATE_TAG) {

                final SelectRendeVousDatesDialog d = new SelectRendeVousDatesDialog(activity, req.getRendezVousDate(), new SelectRendeVousDatesDialog.SelectRendeVousDatesDialogDelegate() {

                    @Override
                    public Activity selectRendeVousDatesDialogDelegate_getActivity() {
                        return delegate.rendezVousAdapter_getActivity();
                    }
                });

                d.setPossitive_action(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Activity activity = delegate.rendezVousAdapter_getActivity();

                        // The picker dialog is dismissed before the request goes out with the
                        // picked date.
                        d.dismiss();
                        // A new GregorianCalendar starts at the current time, and set() replaces
                        // only year, month, day, hour and minute, so seconds and milliseconds
                        // carry over. For example, picking 14:30 while the clock reads
                        // 09:12:47.250 yields 14:30:47.250 on the picked day.
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.set(	d.getDt_picker().getYear(),
                                d.getDt_picker().getMonth(),
                                d.getDt_picker().getDayOfMonth(),
                                d.getDt_picker().getCurrentHour(),
                                d.getDt_picker().getCurrentMinute());
                        // The in-memory request takes the new date before the server answers. Only
                        // save() on an OK reply stores it; an error or a non-OK reply leaves it
                        // unsaved.
                        req.setRendezVousDate(gc.getTimeInMillis());

                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(activity.getResources().getString(req.isRendezVous() ? R.string.PROGRESS_RENDEZVOUS_DIALOG : R.string.PROGRESS_DIALOG));
                        progressDialog.setIcon(R.drawable.ic_launcher);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();

                        RendezVousHandler.updateAppointement(req, delegate.rendezVousAdapter_getUserData(), new RendezVousHandler.EditAppointmentThreadListener() {

                            @Override
                            public void onSuccessfulResponse(String msg) {
                                final String response = msg;
                                final Activity activity = delegate.rendezVousAdapter_getActivity();

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        progressDialog.dismiss();

                                        // Only the first line of the reply is checked, trimmed and
                                        // ignoring case: a first line of " ok " counts as success,
                                        // while "OK, later" does not. A non-OK reply only closes
                                        // the progress dialog, with no alert.
                                        if(response.split("\n")[0].trim().equalsIgnoreCase("OK")) {
                                            req.save();
                                            notifyDataSetChanged();
                                        }

                                    }
                                });

                            }

                            @Override
                            public void onError(Exception e) {
                                final Activity activity = delegate.rendezVousAdapter_getActivity();
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        progressDialog.dismiss();

                                        Activity activity = delegate.rendezVousAdapter_getActivity();
                                        AlertDialog.Builder b = new AlertDialog.Builder(activity);
                                        b.setTitle(R.string.error_creating_rendez_vous_ttl);
                                        b.setMessage(R.string.error_creating_rendez_vous_msg);
                                        b.setPositiveButton(R.string.OK, null);
                                        AlertDialog d = b.create();
                                        d.show();

                                    }
                                });
                            }

                        }, req.getAid());
                    }
                });

                // The picker can't be cancelled, so it closes only through a dismiss call such as
                // the one in its positive action.
                d.setCancelable(false);
                d.show();

            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = delegate.rendezVousAdapter_getActivity();

        View vi = convertView;

        // A recycled row keeps its earlier state, so every view below is set on each call, not
        // only when the row is inflated.
        if(convertView==null)
            vi = activity.getLayoutInflater().inflate(R.layout.rendez_vous_row, null);

        TextView rendez_vous_status = (TextView) vi.findViewById(R.id.rendez_vous_status);

        // The header shows "upcoming" on row 0 and "completed" on the first row whose processed
        // flag differs from row 0. With flags unprocessed, unprocessed, processed, processed,
        // first_of_next returns 2. When every request has the same flag it returns 0, and only the
        // "upcoming" header shows.
        if(position == 0 || position == first_of_next(requests)) {
            rendez_vous_status.setVisibility(View.VISIBLE);
            rendez_vous_status.setText(position == 0 ? R.string.upcoming : R.string.completed);
        } else {
            rendez_vous_status.setVisibility(View.GONE);
        }

        TaxiRequest req = getItem(position);

        // The array order sets the tags: update gets 0 and delete gets 1, matching UPDATE_TAG and
        // DELETE_TAG.
        int[] iv_ids = new int[] {R.id.rendez_buttons_update, R.id.rendez_buttons_delete};

        boolean selected;
        if(selectedPosition != null && selectedPosition.intValue() == position)
            selected = true;
        else
            selected = false;

        LinearLayout rendez_buttons_LL = (LinearLayout)vi.findViewById(R.id.rendez_buttons_LL);
        rendez_buttons_LL.setVisibility(View.VISIBLE);

        Animator[] animators = new Animator[iv_ids.length];

        int i=0;
        for(int id : iv_ids) {
            ImageView iv = (ImageView)vi.findViewById(id);

            iv.setClickable(selected);
            // The tag is the index in iv_ids, which buttonListener uses to pick the action. Reordering iv_ids
            // changes which action a button runs.
            iv.setTag(i);

            // Processed requests hide the update button, leaving only delete.
            if(req.isProcessed() && i == UPDATE_TAG)
                iv.setVisibility(View.GONE);
            else
                iv.setVisibility(View.VISIBLE);

            // Unselected rows get no listener and aren't clickable, so only the selected row's
            // buttons react.
            iv.setOnClickListener(selected ? buttonListener : null);

            // The selected row fades its buttons to full alpha; every other row dims them to 0.1.
            animators[i] = ObjectAnimator.ofFloat(iv, "alpha", selected ? 1f : 0.1f);

            i++;
        }

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);

        // setDuration on the set applies to each child, so the two fades, played one after the
        // other, take 300 ms in all.
        set.setDuration(150);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();

        // Unprocessed requests show the date inside the scheduled_for string; processed ones show
        // the date alone. Both go through Html.fromHtml, so any markup in them is rendered.
        String s = req.isProcessed() ? req.getRendezVousDateString() : activity.getString(R.string.scheduled_for, req.getRendezVousDateString());

        TextView rendez_row_date = (TextView)vi.findViewById(R.id.rendez_row_date);
        rendez_row_date.setText(Html.fromHtml(s));

        TextView rendez_row_address = (TextView)vi.findViewById(R.id.rendez_row_address);
        rendez_row_address.setText(req.history(activity));

        return vi;
    }

    /**
     * Returns the index of the first request whose processed flag differs from the first
     * request's, or 0 when none does. It reads element 0, so the list must not be empty; getView
     * calls it only for rows that exist. indexOf returns the first element equal to the match.
     */
    private int first_of_next(ArrayList<TaxiRequest> requests) {
        int i = 0;

        boolean prev_status = requests.get(0).isProcessed();

        for(TaxiRequest r : requests) {
            if(r.isProcessed() != prev_status) {
                i = requests.indexOf(r);
                break;
            }
        }

        return i;
    }

    /**
     * Only stores the position. The rows change the next time getView runs, because this method
     * doesn't refresh the list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
