/*
 * Backs a list of past taxi requests, one row per TaxiRequest, with delete, details and repeat
 * buttons that work only on the row matching selectedPosition. getView sets each row's buttons,
 * date and address, and fades the buttons in or out depending on selection. One shared click
 * listener reads the pressed button's tag. Delete removes the request locally and slides the row
 * away. Details and repeat call the delegate to hide the side menu, pass it the request, and open
 * either the advanced request view or the origin dialog.
 */
package views;

import android.app.Activity;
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

import misc.MainActivityHelper;

import objects.TaxiRequest;

import prirodex.client.library.R;

public class RequestHistoryAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Each value must equal the index of its button in getView's iv_ids array, since that index
     * becomes the button's tag.
     */
    protected static final int DELETE_TAG = 0;
    protected static final int MORE_TAG = 1;
    protected static final int REPEAT_TAG = 2;

    public interface RequestHistoryAdapterDelegate {
        Activity requestHistoryAdapterDelegate_getActivity();
        void requestHistoryAdapterDelegate_hideSideMenu();
        void requestHistoryAdapterDelegate_setTaxiRequest(TaxiRequest req);
        void requestHistoryAdapterDelegate_showTaxiRequestAdvanced();
        void requestHistoryAdapterDelegate_showOriginDialog(Object dest, Object note);
    }

    private ArrayList<TaxiRequest> requests;
    private RequestHistoryAdapterDelegate delegate;
    private Integer selectedPosition;

    public RequestHistoryAdapter(ArrayList<TaxiRequest> requests,
            RequestHistoryAdapterDelegate delegate) {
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
        TaxiRequest _req = requests.get(position);
        return _req.getDate();
    }

    /**
     * Acts on the request at selectedPosition. Only the selected row gets this listener, so that
     * is the row whose button was pressed.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final TaxiRequest req = getItem(selectedPosition);

            if (((Integer) v.getTag()) == DELETE_TAG) {

                final Activity activity = delegate
                        .requestHistoryAdapterDelegate_getActivity();
                // The button's grandparent view slides left by a full screen width.
                Animator anim = ObjectAnimator.ofFloat(v.getParent()
                        .getParent(), "translationX",
                        -MainActivityHelper.getScreenWidth(activity));
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the slide, the list is refreshed and the view's translation is
                        // reset, since getView can reuse the view for another row.
                        notifyDataSetChanged();
                        ViewHelper.setTranslationX((View) v.getParent().getParent(), 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

                // Deletion is local only, with no server call. If delete() returns false, the
                // list, the selection and the row stay unchanged; on success the first row becomes
                // selected.
                if (req.delete()) {
                    requests.remove(req);
                    selectedPosition = 0;
                    anim.start();
                }

            } else if (((Integer) v.getTag()) == MORE_TAG) {
                // The request is handed to the delegate before the advanced view is shown.
                delegate.requestHistoryAdapterDelegate_hideSideMenu();
                delegate.requestHistoryAdapterDelegate_setTaxiRequest(req);
                delegate.requestHistoryAdapterDelegate_showTaxiRequestAdvanced();


            } else if (((Integer) v.getTag()) == REPEAT_TAG) {
                delegate.requestHistoryAdapterDelegate_hideSideMenu();
                delegate.requestHistoryAdapterDelegate_setTaxiRequest(req);
                // Repeat sends the stored request back to the origin dialog with no new destination
                // or note.
                delegate.requestHistoryAdapterDelegate_showOriginDialog(null, null);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = delegate.requestHistoryAdapterDelegate_getActivity();

        View vi = convertView;

        if (convertView == null)
            vi = activity.getLayoutInflater().inflate(R.layout.history_req_row,
                    null);

        TaxiRequest req = getItem(position);

        // The array order sets the tags: delete gets 0, more gets 1 and repeat gets 2.
        int[] iv_ids = new int[] { R.id.req_buttons_delete,
                R.id.req_buttons_more, R.id.req_buttons_repeat };

        boolean selected;
        if (selectedPosition != null && selectedPosition.intValue() == position)
            selected = true;
        else
            selected = false;

        LinearLayout req_buttons_LL = (LinearLayout) vi
                .findViewById(R.id.req_buttons_LL);
        req_buttons_LL.setVisibility(View.VISIBLE);

        Animator[] animators = new Animator[iv_ids.length];

        int i = 0;
        for (int id : iv_ids) {

            ImageView iv = (ImageView) vi.findViewById(id);
            iv.setClickable(selected);
            iv.setTag(i);
            // Rows other than the selected one get no listener and aren't clickable. Their buttons
            // stay visible, dimmed to 0.1 alpha.
            iv.setOnClickListener(selected ? buttonListener : null);
            animators[i] = ObjectAnimator.ofFloat(iv, "alpha",
                    selected ? 1f : 0.1f);

            i++;
        }

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);

        // The duration applies to each of the three fades, played one after the other, so they
        // take 450 ms in all.
        set.setDuration(150);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();

        String date = "";

        // A request that isn't completed gets a red warning sign before its date, so the string
        // holds markup that Html.fromHtml renders.
        if (!req.isCompleted()) {
            date += "<font color=\"red\">\u26a0</font>";
        }

        date += req.getDateString();

        TextView req_row_date = (TextView) vi.findViewById(R.id.req_row_date);
        req_row_date.setText(Html.fromHtml(date));

        TextView req_row_address = (TextView) vi
                .findViewById(R.id.req_row_address);
        req_row_address.setText(req.history(activity));

        return vi;
    }

    /**
     * The new selection shows only when getView next runs, because this method doesn't refresh the
     * list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
