/*
 * Shows the help pages in a swipeable pager with a page indicator and goes back to MainActivity
 * when closed. The adapter holds the indicator, and a page-change listener keeps its position in
 * step with the pager.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class HelpActivity extends AppCompatActivity {

    private ViewPager pager;
    private Toolbar toolbar;
    private HelpFragmentPagerAdapter adapter;
    private IndicatorView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        pager = findViewById(R.id.viewPager);
        // Turns off the overscroll effect when swiping past the first or last page.
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new HelpFragmentPagerAdapter(this, getSupportFragmentManager());
        // Hands the indicator to the adapter, which sets its page count and marks the first page.
        adapter.setIndicatorView(findViewById(R.id.indicator));
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setIndicatorPosition(position);
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                startActivity(intent);
                // finish removes the help screen, so Back from MainActivity does not return to it.
                finish();
            }
        });
    }
}
