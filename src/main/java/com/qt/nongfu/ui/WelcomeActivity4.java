/*
 * Builds the guide pages once: five cropped images plus the inflated last page, kept in views and
 * served by an adapter that reuses those same view objects. The radio group marks the current
 * page, one dot per position. login and register take a View as layout click handlers do; each
 * asks MainActivity to open its screen and then finishes. Every finish also hides MainActivity's
 * imageView.
 */
package com.qt.nongfu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.qt.nongfu.MainActivity;
import com.qt.nongfu.R;

import java.util.ArrayList;
import java.util.List;

/** The guide shown on the first run; its last page leads to login or register. */
public class WelcomeActivity4 extends Activity implements OnPageChangeListener {
	private static final int[] GUIDES = { R.drawable.app_guide1,
			R.drawable.app_guide2, R.drawable.app_guide3,
			R.drawable.app_guide4, R.drawable.app_guide5 };
	/**
	 * One dot per page: 5 guides plus the last page make 6, so position 5 checks radio6; this
	 * array and the pages must stay the same length.
	 */
	private static final int[] DOTS = { R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6 };

	private RadioGroup radioGroup;
	/**
	 * Filled in onCreate before the adapter is set; adapter positions index it directly.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome4);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		for (int guide : GUIDES) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(guide);
			views.add(iv);
		}
		views.add(View.inflate(this, R.layout.layout_last, null));

		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_view_page);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its view, as instantiateItem returns it, so identity
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// The pager reports no selection for its first page, so the first dot is checked by hand.
		radioGroup.check(DOTS[0]);
	}

	public void login(View v) {
		MainActivity.goToLogin();
		finish();
	}

	public void register(View v) {
		MainActivity.goToRegister();
		finish();
	}

	@Override
	public void finish() {
		// Runs on every way out, including back, not only after login or register.
		MainActivity.imageView.setVisibility(View.GONE);
		super.finish();
	}

	@Override
	public void onPageSelected(int position) {
		radioGroup.check(DOTS[position]);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
