/*
 * Supplies four fixed tutorial pages to a ViewPager, pairing each drawable with the tutorial
 * string at the same index. The strings are read from resources once in the constructor. Each page
 * is inflated, filled, added to the container and returned as its own key.
 */
package com.talriza.swiftback.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talriza.swiftback.driver.R;
import com.talriza.swiftback.driver.widget.MyFontTextView;

public class TutorPagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Parallel to text: getCount uses this array's length, so both arrays must keep the same
     * number of entries or instantiateItem indexes text out of range.
     */
    private int image[] = {R.drawable.test_tut1, R.drawable.test_tut2, R.drawable.test_tut3, R.drawable.test_tut4};
    private LayoutInflater inflater;
    private String text[];

    public TutorPagerAdapter(Activity activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text = new String[]{activity.getString(R.string.tuto_1), activity.getString(R.string.tuto_2), activity.getString(R.string.tuto_3), activity.getString(R.string.tuto_4)};
    }

    @Override
    public int getCount() {
        return image.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its root view, matching what instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = new Holder();
        View item_view = inflater.inflate(R.layout.inflater_tutorial,
                container, false);
        holder.ivTutorialImage = (ImageView) item_view
                .findViewById(R.id.ivTutorialImage);
        holder.tvTutorialTitle = (MyFontTextView) item_view
                .findViewById(R.id.tvTutorialTitle);
        holder.ivTutorialImage.setImageResource(image[position]);
        holder.tvTutorialTitle.setText(text[position]);
        // The page must be added before it is returned; destroyItem later removes this same view.
        container.addView(item_view);
        return item_view;
    }


    class Holder {
        ImageView ivTutorialImage;
        MyFontTextView tvTutorialTitle;
    }
}
