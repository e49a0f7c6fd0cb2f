/*
 * Shows a four-page welcome slider with four dot indicators and three controls that leave for
 * registration, login or the main container. onCreate builds a SectionsPagerAdapter whose page 0
 * is a fixed Welcome1Fragment and whose pages 1 to 3 are Welcome2Fragment instances given an
 * "index" argument. Each Welcome2Fragment looks up its title, text and image in the shared static
 * arrays using that index minus one. A page change listener keeps currentPage and the black dot in
 * step, and each control handled in onClick finishes this activity after starting the next screen.
 */
package com.dranevex.qxh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private WelcomeActivity.SectionsPagerAdapter pagerAdapter;

	private ViewPager viewPager;

	/**
	 * These arrays are read at page position minus one, so each needs getCount() - 1 entries: page
	 * 1 reads element 0 and page 3 reads element 2.
	 */
	static int[] welcomeTitleIds = { R.string.welcome_2_title, R.string.welcome_3_title, R.string.welcome_4_title };
	static int[] welcomeDescIds = { R.string.welcome_2, R.string.welcome_3, R.string.welcome_4 };
	static int[] welcomeImageIds = { R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4 };

	/**
	 * 立即注册按钮
	 */
	private Button bt_register;

	/**
	 * 登录按钮
	 */
	private Button bt_login;

    /**
     * One dot per page; the page listener indexes this array by page position, so its length must
     * equal getCount().
     */
    ImageView[] dotViews = new ImageView[4];
	/**
	 * Position whose dot is black; the listener reads it to whiten the old dot before moving the
	 * black dot.
	 */
	int currentPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

        // Any exception while hiding the action bar, such as a null bar after FEATURE_NO_TITLE, is
        // swallowed so the screen still opens.
        try {
            getSupportActionBar().hide();
        }
        catch (Exception e) {
            // ignored
        }

        dotViews[0] = (ImageView) findViewById(R.id.iv_dot_0);
        dotViews[1] = (ImageView) findViewById(R.id.iv_dot_1);
        dotViews[2] = (ImageView) findViewById(R.id.iv_dot_2);
        dotViews[3] = (ImageView) findViewById(R.id.iv_dot_3);

		pagerAdapter = new WelcomeActivity.SectionsPagerAdapter(this,getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		currentPage = 0;
        // Page 0 is marked by hand because the listener below is attached after the pager already
        // shows page 0.
        dotViews[currentPage].setImageResource(R.drawable.black_dot);
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                // Example: swiping from page 0 to page 2 turns dot 0 white, dot 2 black, and sets
                // currentPage to 2.
                dotViews[currentPage].setImageResource(R.drawable.white_dot);
                dotViews[position].setImageResource(R.drawable.black_dot);
                currentPage = position;
			}
		});

		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Register and login both pass refer "welcome" to the next screen; the tv text goes to
		// ContainerActivity through gotoActivity with no extras.
		switch (v.getId()) {
		case R.id.bt_register:
			Intent newIntent = new Intent(this, InputPhoneNameCardActivity.class);
			newIntent.putExtra("refer", "welcome");
			startActivity(newIntent);
			finish();
			break;
		case R.id.tv:
			gotoActivity(ContainerActivity.class);
			finish();
			break;
		case R.id.bt_login:
			Intent back = new Intent(this, LoginActivity.class);
			back.putExtra("refer", "welcome");
			startActivity(back);
			finish();
			break;
		}
	}



	/**
	 * welcome slider
	 *
	 */
	class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Per-position cache so repeated getItem calls for one position hand back the same
		 * fragment instead of a new one.
		 */
		private Fragment[] fragments = new Fragment[4];
		final WelcomeActivity activity;
		public SectionsPagerAdapter(WelcomeActivity activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public Fragment getItem(int position) {
            Fragment f;
            // Position 0 gets the plain first page; any other position gets a Welcome2Fragment
            // carrying its position, so position 2 shows welcome_3 resources.
            if (position == 0) {
                if (fragments[0] == null) {
                    fragments[0] = new Welcome1Fragment();
                }
                f = fragments[0];
            }
            else {
                if (fragments[position] == null) {
                    fragments[position] = new Welcome2Fragment();
                    Bundle args = new Bundle();
                    args.putInt("index", position);
                    fragments[position].setArguments(args);
                }
                f = fragments[position];
            }

			return f;
        }


		@Override
		public int getCount() {
			// Must match dotViews.length and be one more than the length of each static array.
			return 4;
		}

	}

	public static class Welcome1Fragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_welcome_1, container, false);
			return rootView;
		}
	}

	public static class Welcome2Fragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_welcome_2, container, false);
			return rootView;
		}

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // index is 1 to 3 here; subtracting one maps it onto elements 0 to 2 of the static
            // arrays.
            int index = getArguments().getInt("index");
            TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
            TextView tv_desc = (TextView)view.findViewById(R.id.tv_desc);
            ImageView iv_img = (ImageView)view.findViewById(R.id.iv_img);

            tv_title.setText(welcomeTitleIds[index - 1]);
            tv_desc.setText(welcomeDescIds[index - 1]);
            iv_img.setImageResource(welcomeImageIds[index - 1]);
        }
    }

	/**
	 * 不显示菜单按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key stops any menu from appearing; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
