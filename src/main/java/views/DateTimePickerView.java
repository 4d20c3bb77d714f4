/*
 * Builds a horizontal row of five endlessly cycling ListViews for hour, minute, day, month and
 * year, plus two rotated labels and a colon, and reads the chosen values back as integers. init
 * reads text colour and height from the layout attributes and the year range from the view's tag.
 * It then gives each list a DateTimeAdapter that repeats its labels Integer.MAX_VALUE times. A tap
 * stores the tapped label in that adapter as its selection and scrolls the row toward the middle;
 * after the first layout each list jumps near the centre of its cycle showing the current time.
 * The getters parse each adapter's selected label or fall back to the label at its initial index,
 * and setDate rewrites both.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import prirodex.client.library.R;

public class DateTimePickerView extends LinearLayout {
    private ListView monthListView;
    private ListView dayListView;
    private ListView yearListView;
    private ListView hoursListView;
    private ListView minutesListView;
    private TextView hourDividerTextView;
    /**
     * Parsed from layout_height and never below 120; each list row gets a third of it.
     */
    private double height;
    /**
     * Stays 0 unless android:textColor is present; it is used for the labels, the colon and every
     * row.
     */
    private int textColor;
    /**
     * First year label; year list indices are offsets from it.
     */
    private int startYear;

    public DateTimePickerView(Context context) {
        super(context);
        init(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Expects attrs carrying the android attributes and a tag of the form "start|end" already set
     * on the view.
     */
    private void init(final Context context, AttributeSet attrs) {
        // One listener shared by all five lists; the adapter and ListView are taken from the
        // click, not from fields.
        AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DateTimeAdapter dta = (DateTimeAdapter) parent.getAdapter();
                // The highlight is matched by label, so every repeat of that label in the cycle is
                // marked.
                dta.setSelected(dta.getItem(position));
                ListView lv = (ListView) view.getParent();

                // Rows are at least a third of the list height, so putting the tapped row this far
                // from the top places it in the middle of three visible rows.
                int target = lv.getHeight() / 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    lv.smoothScrollToPositionFromTop(position, target);
                else {
                    // Older platforms lack the position-based call, so the pixel distance from the
                    // row's top to that target is scrolled over 300 ms instead.
                    int offset = view.getTop() - target;
                    lv.smoothScrollBy(offset, 300);
                }
            }
        };
        
        // Time labels start at 0, while month and day labels below start at 1, so for those two
        // lists the adapter index is one less than the value.
        String[] hours = new String[24];
        for(int i=0;i<hours.length;i++)
            hours[i] = i+"";
        
        String[] mins = new String[60];
        for(int i=0;i<mins.length;i++)
            mins[i] = i+"";        
        
        String[] months = new String[12];
        for(int i=0;i<months.length;i++)
            months[i] = (i+1)+"";
        
        String[] days = new String[31];
        for(int i=0;i<days.length;i++)
            days[i] = (i+1)+"";        
         
         
        // The raw attribute string goes to Color.parseColor, so it must be a literal colour such
        // as #ffffff.
        String tc = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
        if (tc != null)
            textColor = Color.parseColor(tc);
        
        // Takes the raw layout_height text and strips unit suffixes, e.g. "200dp" gives 200; text
        // that still fails to parse, such as match_parent or a resource reference, gives 120.
        String h = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
        if (h != null)
            try {
                height = Double.parseDouble(h.replace("sp", "").replace("dp", "").replace("px", "")
                                             .replace("dip", ""));
            } catch (Exception e) {
                height = 120;
            }
        else
            height = 120;
        
        // The 120 minimum keeps each of the three visible rows at least 40 tall.
        if (height < 120)
            height = 120;

        // years string, range given in the tag as "start|end"
        String tag = (String)this.getTag();
        // For example "2000|2030" gives 30 labels from 2000 to 2029; the end year is exclusive.
        String[] data = tag.split("\\|");
        startYear = Integer.parseInt(data[0]);
        Integer endYear = Integer.parseInt(data[1]);
        int num_years = endYear-startYear;
        String[] years = new String[num_years];
        for (int i=startYear;i<endYear;i++){
        	years[i-startYear] = i+"";
        }
        
        // Widths are weights over this count: each label and the colon take 1, hours, minutes, day
        // and month take 2, and year takes 4, for 15 units in all.
        float numberOfElements = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 15 : 13;

        setOrientation(HORIZONTAL);

        // The current time supplies each list's initial index.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        hoursListView = new ListView(context);
        hoursListView.setAdapter(new DateTimeAdapter(context, android.R.layout.simple_list_item_1, hours,
        		Gravity.CENTER, hoursListView, height / 3, calendar.get(Calendar.HOUR_OF_DAY)));
        calculateLps(hoursListView, 2 / numberOfElements);
        hoursListView.setOnItemClickListener(onItem);

        
        hourDividerTextView = new TextView(context);
        hourDividerTextView.setText(":");
        hourDividerTextView.setTextColor(textColor);
        hourDividerTextView.setGravity(Gravity.CENTER);
        calculateLps(hourDividerTextView, 1 / numberOfElements);

        minutesListView = new ListView(context);
        minutesListView.setAdapter(new DateTimeAdapter(context, android.R.layout.simple_list_item_1, mins,
        		Gravity.CENTER, minutesListView, height / 3, calendar.get(Calendar.MINUTE)));
        calculateLps(minutesListView, 2 / numberOfElements);
        minutesListView.setOnItemClickListener(onItem);

        dayListView = new ListView(context);
        dayListView.setAdapter(new DateTimeAdapter(context, android.R.layout.simple_list_item_1, days,
        		Gravity.CENTER_VERTICAL | Gravity.RIGHT, dayListView, height / 3, calendar.get(Calendar.DAY_OF_MONTH)-1));
        calculateLps(dayListView, 2 / numberOfElements);
        dayListView.setOnItemClickListener(onItem);

        monthListView = new ListView(context);
        monthListView.setAdapter(new DateTimeAdapter(context, android.R.layout.simple_list_item_1, months,
        		Gravity.CENTER, monthListView, height / 3, calendar.get(Calendar.MONTH)));
        calculateLps(monthListView, 2 / numberOfElements);
        monthListView.setOnItemClickListener(onItem);

        yearListView = new ListView(context);
        yearListView.setAdapter(new DateTimeAdapter(context, android.R.layout.simple_list_item_1, years,
        		Gravity.CENTER_VERTICAL | Gravity.LEFT, yearListView, height / 3, calendar.get(Calendar.YEAR) - startYear));
        calculateLps(yearListView, 4 / numberOfElements);
        yearListView.setOnItemClickListener(onItem);

        // The order of addView calls sets the left-to-right order: Time label, hours, colon,
        // minutes, Date label, day, month, year.
        addTimeLabel(context, this, R.string.time, 1 / numberOfElements);
        addView(hoursListView); 
        addView(hourDividerTextView);
        addView(minutesListView);
        addTimeLabel(context, this, R.string.date, 1 / numberOfElements);
        addView(dayListView);
        addView(monthListView);
        addView(yearListView);

        for (final ListView v : new ListView[] { hoursListView, minutesListView, dayListView, monthListView,
                yearListView }) {
            v.setVerticalFadingEdgeEnabled(true);
            v.setFadingEdgeLength(20);
            v.setVerticalScrollBarEnabled(false);
            final DateTimeAdapter ad = ((DateTimeAdapter) v.getAdapter());
            // cycle index near the middle of the virtually endless list
            final int start = (ad.getCount() / 2 / ad.data.length);

            // Selection waits for the first global layout, when the list has a size; the listener
            // removes itself so this runs once.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout() {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int s = ad.initial_selection;
                    // For minutes, Integer.MAX_VALUE/2/60 = 17895697, so i = 1073741820 + s - 1:
                    // row s-1 of a cycle near the middle goes to the top, leaving value s in the
                    // second of three rows.
                    final int i = start * ad.data.length + s - 1;
                    v.setSelection(i);
                }
            });
        }

        // Width fills the parent and the height is the parsed value rounded down.
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) height));
        requestLayout();
    }

    /**
     * A zero width with a weight lets LinearLayout share the row's width between children in
     * proportion to their weights.
     */
    void calculateLps(View v, float weight) {
        v.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, weight));
    }

    /**
     * The label is turned 270 degrees through ViewHelper so it reads vertically in its narrow
     * column.
     */
    private void addTimeLabel(Context context, LinearLayout ll, int text, float weight) {
        TextViewAR time_label = new TextViewAR(context);
        ViewHelper.setRotation(time_label, 270);
        time_label.setTextColor(textColor);
        time_label.setTypeface(Typeface.DEFAULT_BOLD);
        time_label.setText(text);
        time_label.setSingleLine(true);
        time_label.setGravity(Gravity.CENTER);
        calculateLps(time_label, weight);

        ll.addView(time_label);
    }

    /**
     * Each getter returns the tapped row's label as a number (getMonth less one, the Calendar
     * month). Until a row is tapped or setDate runs, it returns the label of the initial row.
     */
    public int getYear() {
        DateTimeAdapter ad = ((DateTimeAdapter) yearListView.getAdapter());
        return parseOrInitial(ad);
    }

    public int getMonth() {
    	 DateTimeAdapter ad = ((DateTimeAdapter) monthListView.getAdapter());
    	 // Month labels are 1-based.
    	 return parseOrInitial(ad) - 1;
    }

    public int getDayOfMonth() {
    	 DateTimeAdapter ad = ((DateTimeAdapter) dayListView.getAdapter());
    	 return parseOrInitial(ad);
    }

    public int getCurrentHour() {
    	 DateTimeAdapter ad = ((DateTimeAdapter) hoursListView.getAdapter());
    	 return parseOrInitial(ad);
    }

    /**
     * Starts from the label at initial_selection and replaces it with the tapped label when that
     * parses; a null selection throws inside the try and keeps the fallback.
     */
    private int parseOrInitial(DateTimeAdapter ad) {
        int ret = Integer.parseInt(ad.data[ad.initial_selection]);
        try { ret = Integer.parseInt(ad.selected); } catch(Exception e){}
        return ret;
    }

    public int getCurrentMinute() {
        DateTimeAdapter ad = ((DateTimeAdapter) minutesListView.getAdapter());
        return parseOrInitial(ad);
    }

    /**
     * Serves one label array as a cyclic list and highlights every row whose label equals
     * selected.
     */
    class DateTimeAdapter extends BaseAdapter {

        private String[] data;
        private Context context;
        private int layout_id;
        private int gravity;
        private View listview;
        /**
         * An index into data, not a label; setDate rewrites it.
         */
        private Integer initial_selection;
        private double height;

        DateTimeAdapter(Context context, int layout_id, String[] data, int gravity, View listview, double h, int initial_selection) {
            this.data = data;
            this.context = context;
            this.layout_id = layout_id;
            this.gravity = gravity;
            this.listview = listview;
            this.initial_selection = initial_selection;
            height = h;
        }

        // virtually endless list; items repeat cyclically
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getItem(int position) {
            // The modulo maps any position onto the cycle, e.g. position 65 of the minutes list
            // gives "5".
            return data[position % data.length];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text, colour and both highlight frames are set again on every
            // call.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.calendar_row, parent, false);
            }
            TextView txt_view = (TextView)view.findViewById(R.id.calendarRowTextView);
            txt_view.setSingleLine(true);

            // A minimum of a third of the picker height keeps three rows in view.
            txt_view.setMinHeight((int) height);

            String item = getItem(position);
            txt_view.setGravity(gravity);
            txt_view.setText(item);
            txt_view.setTextColor(textColor);
            
            FrameLayout calendarRowSelectedFLTop = (FrameLayout)view.findViewById(R.id.calendarRowSelectedFLTop);
            FrameLayout calendarRowSelectedFLBottom = (FrameLayout)view.findViewById(R.id.calendarRowSelectedFLBottom);

            if (selected != null && item.equals(selected)) {
                calendarRowSelectedFLTop.setBackgroundResource(R.color.bl_trans);
                calendarRowSelectedFLBottom.setBackgroundResource(R.color.bl_trans);               
            }
            else{
            	calendarRowSelectedFLTop.setBackgroundColor(Color.TRANSPARENT);
                calendarRowSelectedFLBottom.setBackgroundColor(Color.TRANSPARENT);               
            }
            return view;
        }

        private String selected;

        /**
         * Redraws all rows so that the old highlight is cleared.
         */
        public void setSelected(String item) {
            selected = item;
            notifyDataSetChanged();
        }
    }
    /**
     * Points every list at the given instant by setting both the selected label and the initial
     * index; the lists' scroll positions are not changed here.
     */
    public void setDate(long timeInMills){
    	GregorianCalendar g = new GregorianCalendar();
    	g.setTimeInMillis(timeInMills);   
        int[] fields = new int[]{ g.get(Calendar.HOUR_OF_DAY), g.get(Calendar.MINUTE), g.get(Calendar.DAY_OF_MONTH),
        		g.get(Calendar.MONTH)+1, g.get(Calendar.YEAR)};
        // Labels and indices differ for day, month and year: on 14 March the day label is 14 at
        // index 13, and the month label is 3 at index 2.
        int[] inits = new int[]{ g.get(Calendar.HOUR_OF_DAY), g.get(Calendar.MINUTE), g.get(Calendar.DAY_OF_MONTH)-1,
        		g.get(Calendar.MONTH), g.get(Calendar.YEAR)-startYear};
        int i=0;
        for(ListView lv: new ListView[] {hoursListView, minutesListView, dayListView, monthListView, yearListView}){
            DateTimeAdapter ad = ((DateTimeAdapter) lv.getAdapter());
            int s = fields[i];
            ad.initial_selection = inits[i];
            ad.setSelected(String.valueOf(s));
            ad.notifyDataSetChanged();
            i++;
        }

    }
}
