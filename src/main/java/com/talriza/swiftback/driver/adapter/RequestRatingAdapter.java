/*
 * Supplies ViewPager pages that each show one rating: the rater's first name, the comment or a
 * no-review placeholder, the star value and a profile picture loaded through AQuery. The page
 * count follows the list passed to the constructor. Each page is inflated, filled, added to the
 * container and returned as its own key, so instantiateItem, isViewFromObject and destroyItem all
 * work on that same view.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.model.Rating;
import com.talriza.swiftback.driver.widget.MyFontTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class RequestRatingAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Stored by reference, not copied. getCount reads its size, and each position given to
     * instantiateItem indexes it directly.
     */
    private List<Rating> listRating;
    private LayoutInflater inflater;
    private ImageOptions imageOptions;
    private AQuery aQuery;

    public RequestRatingAdapter(Activity activity, List<Rating> listRating) {
        super();
        this.activity = activity;
        this.listRating = listRating;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aQuery = new AQuery(activity);
        // Shared by every page: images are cached in memory and on file, requested at a target
        // width of 200, and replaced by the add_picture drawable when loading fails.
        imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.targetWidth = 200;
        imageOptions.fallback = R.drawable.add_picture;
    }


    @Override
    public int getCount() {
        return listRating.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, so this identity test matches the object
        // returned from instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = new Holder();
        View item_view = inflater.inflate(R.layout.inflater_offer_rating,
                container, false);
        holder.tvRequestRatingName = (MyFontTextView) item_view
                .findViewById(R.id.tvRequestRatingName);
        holder.tvRequestcomment = (MyFontTextView) item_view
                .findViewById(R.id.tvRequestcomment);
        holder.rattingRequestRate = (RatingBar) item_view
                .findViewById(R.id.rattingRequestRate);
        holder.ivRequestRatePro = (CircularImageView) item_view
                .findViewById(R.id.ivRequestRatePro);

        Rating mRating = listRating.get(position);

        holder.tvRequestRatingName.setText(mRating.getFname());
        // TextUtils.isEmpty treats a null comment and a zero-length comment alike, so both show
        // the no_review string.
        if (!TextUtils.isEmpty(mRating.getComment())) {
            holder.tvRequestcomment.setText(mRating.getComment());
        } else {
            holder.tvRequestcomment.setText(activity.getString(R.string.no_review));
        }

        // The rating arrives as a string and must parse as a float; a null or non-numeric value
        // throws here, before the page is added.
        holder.rattingRequestRate.setRating(Float.parseFloat(mRating.getRating()));
        aQuery.id(holder.ivRequestRatePro).progress(R.id.pBar)
                .image(mRating.getPic(), imageOptions);
        container.addView(item_view);
        return item_view;
    }


    class Holder {
        MyFontTextView tvRequestRatingName, tvRequestcomment;
        RatingBar rattingRequestRate;
        CircularImageView ivRequestRatePro;
    }
}
