/*
 * Shows the pages of a TutorPagerAdapter in a ViewPager, with a CirclePageIndicator bound to it
 * and page 0 shown first. The menu, notification and logo views of the action bar are hidden, and
 * the title is the About string.
 */
package com.talriza.swiftback.driver;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talriza.swiftback.driver.adapter.TutorPagerAdapter;
import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Walkthrough opened from AboutActivity: the fixed tutorial pages in a pager.
 */
public class Tutorial extends ActionBarBaseActivitiy {
    private ViewPager tutorialPagger;
    private TutorPagerAdapter tutorPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        btnActionMenu.setVisibility(View.INVISIBLE);
        btnNotification.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.GONE);
        setActionBarTitle(getString(R.string.about));

        tutorialPagger = (ViewPager) findViewById(R.id.tutorialPagger);
        tutorPagerAdapter = new TutorPagerAdapter(this);
        tutorialPagger.setAdapter(tutorPagerAdapter);
        CirclePageIndicator tutorialIndicator = (CirclePageIndicator) findViewById(R.id.tutorialIndicator);
        // In snap mode the indicator moves only when a page settles, not while it is dragged.
        tutorialIndicator.setSnap(true);
        // The pager's adapter is set before this call because the indicator takes its page count
        // from that adapter.
        tutorialIndicator.setViewPager(tutorialPagger);
        tutorialPagger.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

    }
}
