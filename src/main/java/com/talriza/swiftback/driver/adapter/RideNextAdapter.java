/*
 * Fills list rows for upcoming rides. Each row shows the source and destination, a total prefixed
 * with the currency sign, the distance with its unit, and either a now badge or a formatted
 * departure date and time, plus the owner's name, picture, rating and rating count. Rows are
 * recycled: getView inflates a layout only when no view is passed in, keeps a Holder in the view's
 * tag, and reads it back on reuse. For this reason the branches below set each field they touch
 * both ways. One AQuery and ImageOptions pair loads every picture.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.Future;
import com.talriza.swiftback.driver.model.Owner;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.talriza.swiftback.driver.widget.MyFontTextViewTitle;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RideNextAdapter extends BaseAdapter {


    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Stored by reference; getCount and getItem read it directly on each call.
     */
    private ArrayList<Future> list;
    private ImageOptions imageOptions;
    private AQuery aQuery;
    private PreferenceHelper preferenceHelper;
    private Dialog dialog;

    public RideNextAdapter(Activity activity, ArrayList<Future> list) {
        this.activity = activity;
        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images are cached in memory and on file, requested at a target width of 200, and fall
        // back to add_picture when loading fails.
        imageOptions = new ImageOptions();
        aQuery = new AQuery(activity);
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.targetWidth = 200;
        imageOptions.fallback = R.drawable.add_picture;
        preferenceHelper = new PreferenceHelper(activity);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means no row is available for reuse, so a new one is inflated and its child
        // lookups are cached in the Holder; a reused row skips the lookups.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.inflater_ridenext, viewGroup, false);
            holder.tvInflaterRideNextDriverName = (MyFontTextViewTitle) view.findViewById(R.id.tvInflaterRideNextDriverName);
            holder.tvInflaterRideNextFrom = (MyFontTextView) view.findViewById(R.id.tvInflaterRideNextFrom);
            holder.tvInflaterRideNextTo = (MyFontTextView) view.findViewById(R.id.tvInflaterRideNextTo);
            holder.tvInflaterRideNextPrice = (MyFontTextView) view.findViewById(R.id.tvInflaterRideNextPrice);
            holder.tvInflaterRideNextDepartureDate = (MyFontTextView) view.findViewById(R.id.tvInflaterRideNextDepartureDate);
            holder.tvInflaterRideNextDepartureTime = (MyFontTextView) view.findViewById(R.id.tvInflaterRideNextDepartureTime);
            holder.tvInflaterRideDistance = (MyFontTextView) view.findViewById(R.id.tvInflaterRideDistance);
            holder.ivInflaterRideNextPro = (CircularImageView) view.findViewById(R.id.ivInflaterRideNextPro);
            holder.llDepartureDate = (LinearLayout) view.findViewById(R.id.llDepartureDate);
            holder.llRideNow = (LinearLayout) view.findViewById(R.id.llRideNow);
            holder.tvView=(MyFontTextView) view.findViewById(R.id.tvView);
            holder.ratingRide =(RatingBar) view.findViewById(R.id.ratingRide);
            holder.tvRequestNumRate =(MyFontTextView) view.findViewById(R.id.tvRequestNumRate);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Future future = list.get(i);


        // Uses the device's default locale and time zone; the stored future date must be in
        // yyyy-MM-dd form.
        SimpleDateFormat dfSourse = new SimpleDateFormat("yyyy-MM-dd");
        try {

            holder.tvInflaterRideNextFrom.setText(future.getSourceAddress());
            holder.tvInflaterRideNextTo.setText(future.getDesAddress());
            // Plain concatenation: a sign of "$" and a total of 12 give "$12", with no spacing or
            // rounding.
            holder.tvInflaterRideNextPrice.setText(preferenceHelper.getCurrencySign() + future.getTotal());
            holder.tvInflaterRideDistance.setText(future.getDistance() + future.getUnit());
            holder.ivInflaterRideNextPro.setBorderWidth(8);
            holder.ivInflaterRideNextPro.setBorderColor(activity.getResources().getColor(R.color.white));
            // A later flag of 0 marks an immediate ride, which hides the date row and tvView. Any
            // other value takes the scheduled branch and shows them again, which matters when a
            // recycled row switches from one kind to the other.
            if(future.getLater()==0){
                holder.llRideNow.setBackground(activity.getResources().getDrawable(R.drawable.round_ride_now));
                holder.tvInflaterRideNextDepartureTime.setText(activity.getString(R.string.now));
                holder.llDepartureDate.setVisibility(View.GONE);
                holder.tvView.setVisibility(View.GONE);
            }else {
                // A date not in yyyy-MM-dd form throws ParseException and jumps to the catch
                // below, skipping the rest of this branch and the owner block.
                Date datesourse = dfSourse.parse(future.getFutureDate());
                Calendar c = DateToCalendar(datesourse);
                // Locale.ENGLISH keeps the month abbreviation in English whatever the device
                // language. "dd'%s' MMM" gives a two-digit day, the slot for its suffix
                // ("st", "nd", "rd" or "th") and a three-letter month.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd'%s' MMM", Locale.ENGLISH);
                holder.llRideNow.setBackground(activity.getResources().getDrawable(R.drawable.round_advance_ride));
                // For day 2 the pattern yields "02%s" followed by the month abbreviation, and
                // String.format puts the suffix returned for 2 in place of %s. The day is read
                // from the same Calendar, so the suffix matches the formatted day.
                holder.tvInflaterRideNextDepartureDate.setText(String.format(dateFormat.format(c.getTime()), AndyUtils.getDayNumberSuffix(c.get(Calendar.DAY_OF_MONTH))));
                holder.tvInflaterRideNextDepartureTime.setText(future.getFutureTime());
                holder.llDepartureDate.setVisibility(View.VISIBLE);
                holder.tvView.setVisibility(View.VISIBLE);
            }

            // Owner name, photo, rating and rating count come from the attached owner, and are
            // cleared when there is none.
            if (future.getOwner() != null) {
                Owner owner = future.getOwner();
                holder.tvInflaterRideNextDriverName.setText(owner.getName());
                aQuery.id(holder.ivInflaterRideNextPro).progress(R.id.pBar).image(owner.getPicture(), imageOptions);
                holder.ratingRide.setRating(future.getOwner().getFututreRating());
                holder.tvRequestNumRate.setText("("+future.getOwner().getNumRating()+")");

            } else {
                // Clearing every owner field keeps a recycled row from showing the previous ride's
                // owner.
                holder.tvInflaterRideNextDriverName.setText("");
                aQuery.id(holder.ivInflaterRideNextPro).image(R.drawable.add_picture);
                holder.ratingRide.setRating(0);
                holder.tvRequestNumRate.setText("");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Wraps the date in a Calendar in the default time zone so the day of month can be read for
     * the suffix.
     */
    public Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    /**
     * Caches the child views found when a row is inflated, and travels with the row through setTag
     * and getTag.
     */
    class Holder {
        private MyFontTextViewTitle tvInflaterRideNextDriverName;
        private MyFontTextView tvInflaterRideDistance;
        private MyFontTextView tvInflaterRideNextPrice;
        private MyFontTextView tvInflaterRideNextFrom;
        private MyFontTextView tvInflaterRideNextTo;
        private MyFontTextView tvInflaterRideNextDepartureDate;
        private MyFontTextView tvInflaterRideNextDepartureTime;
        private MyFontTextView tvRequestNumRate;
        private CircularImageView ivInflaterRideNextPro;
        private LinearLayout llRideNow, llDepartureDate;
        private MyFontTextView tvView;
        private RatingBar ratingRide;
    }
}
