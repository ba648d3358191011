/*
 * Builds a two-page ViewPager with tabs, where each page is an AnalyticsLogsFragment. The fragment
 * learns which log to show from the page number in its arguments. The TabLayout takes its labels
 * from getPageTitle.
 */
package com.example.savefromNew.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.savefromNew.R;
import com.google.android.material.tabs.TabLayout;

import app.browser.AnalyticsLogsFragment;

/**
 * The stored analytics logs, one page each: Firebase (0) and GA (1).
 */
public class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);
        ViewPager pager = findViewById(R.id.view_pager_analytic_logs);
        // With this behaviour, only the visible page reaches the resumed state; the neighbouring
        // page stops at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position,
                // so each page is created once and then reused.
                AnalyticsLogsFragment fragment = new AnalyticsLogsFragment();
                Bundle args = new Bundle();
                // The fragment reads this number: 0 for Firebase, 1 for GA.
                args.putInt("argument_page_number_analytic_logs", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // Must stay in step with the page titles and with the page numbers the fragment
                // understands.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Any position other than 0 gets the GA title.
                return getString(position == 0 ? R.string.analytic_logs_firebase : R.string.analytic_logs_ga);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout_analytic_logs)).setupWithViewPager(pager);
    }
}
