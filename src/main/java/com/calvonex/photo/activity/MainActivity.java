/*
 * Hosts the four main tabs as fragments that are all added up front, then switched by showing one
 * and hiding the rest. A RadioGroup listener maps the checked button to a tab index and a
 * background color. The add button opens a publish popup instead of changing tabs. A one-shot
 * layout listener places the unread badge over the message button once that button's screen
 * position is known, and updateBadge sets the badge's text and visibility.
 */
package com.calvonex.photo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.calvonex.photo.R;
import com.calvonex.photo.fragment.HomeFragment;
import com.calvonex.photo.fragment.MessageFragment;
import com.calvonex.photo.fragment.MyFragment;
import com.calvonex.photo.fragment.PlazaFragment;
import com.calvonex.photo.view.PublishPopWindow;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
  @BindView(R.id.radio_group_button) RadioGroup mRadioGroup;
  @BindView(R.id.radio_button_home) RadioButton mRadioButtonHome;
  @BindView(R.id.radio_button_message) RadioButton mRadioButtonMessage;
  @BindView(R.id.badge) TextView mBadgeView;
  @BindView(R.id.content_ll) LinearLayout mContentLL;

  private FragmentManager mFragmentManager;
  /**
   * Index into mFragments of the tab to show; the order of the adds in initView fixes 0 as home, 1
   * as message, 2 as plaza and 3 as my.
   */
  private int mCurrentTab;
  /**
   * Id of the last real tab button checked, used to restore the selection after the add button is
   * pressed.
   */
  private int mCheckedId;
  private ArrayList<Fragment> mFragments;

  public MainActivity() {
    // Created here so that initView can fill it during onCreate.
    mFragments = new ArrayList<>();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mFragmentManager = this.getSupportFragmentManager();
    initView();
  }

  @Override
  @SuppressLint("MissingSuperCall")
  protected void onSaveInstanceState(Bundle outState) {
  }

  private void initView() {
    HomeFragment home = new HomeFragment();
    mFragments.add(home);
    // Every fragment is added hidden, so nothing is visible until the radio listener runs for the
    // first checked button.
    mFragmentManager.beginTransaction().add(com.calvonex.photographer.R.id.content, home).hide(home).commit();

    MessageFragment message = new MessageFragment();
    mFragments.add(message);
    mFragmentManager.beginTransaction().add(com.calvonex.photographer.R.id.content, message).hide(message).commit();

    PlazaFragment plaza = new PlazaFragment();
    mFragments.add(plaza);
    mFragmentManager.beginTransaction().add(com.calvonex.photographer.R.id.content, plaza).hide(plaza).commit();

    MyFragment my = new MyFragment();
    mFragments.add(my);
    mFragmentManager.beginTransaction().add(com.calvonex.photographer.R.id.content, my).hide(my).commit();

    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
          case R.id.radio_button_home:
            mCurrentTab = 0;
            mCheckedId = checkedId;
            mContentLL.setBackgroundColor(getResources().getColor(R.color.white));
            break;
          case R.id.radio_button_message:
            mCurrentTab = 1;
            mCheckedId = checkedId;
            mContentLL.setBackgroundColor(getResources().getColor(R.color.view_bg));
            break;
          case R.id.radio_button_plaza:
            mCurrentTab = 2;
            mCheckedId = checkedId;
            mContentLL.setBackgroundColor(getResources().getColor(R.color.white));
            break;
          case R.id.radio_button_my:
            mCurrentTab = 3;
            mCheckedId = checkedId;
            mContentLL.setBackgroundColor(getResources().getColor(R.color.view_bg));
            break;
          case R.id.radio_button_add:
            // Re-checks the previous tab so the add button never stays selected. This re-enters
            // the listener with that tab's id, and the fragment loop below then runs with
            // mCurrentTab unchanged.
            radioGroup.check(mCheckedId);
            PublishPopWindow popWindow = new PublishPopWindow(MainActivity.this);
            popWindow.showMoreWindow(radioGroup);
            break;
        }
        // Each fragment gets its own transaction; commitAllowingStateLoss lets a tab switch go
        // through even after the activity's state has been saved.
        for (int i = 0; i < mFragments.size(); i++) {
          FragmentTransaction ft = mFragmentManager.beginTransaction();
          Fragment fragment = mFragments.get(i);
          if (i == mCurrentTab) {
            ft.show(fragment);
          } else {
            ft.hide(fragment);
          }
          ft.commitAllowingStateLoss();
        }
      }
    });

    // Checking home after the listener is installed fires the listener, which sets tab 0 and shows
    // the home fragment.
    mRadioButtonHome.setChecked(true);
    // The badge offset depends on where the message button sits on screen, which is only known
    // after layout.
    mRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
  }

  private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      int[] location = new int[2];
      mRadioButtonMessage.getLocationOnScreen(location);

      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBadgeView.getLayoutParams();
      // The badge's left edge goes to the button's horizontal center; for example, a button at
      // x=270 that is 180 pixels wide gives 270 + 90 = 360.
      params.leftMargin = location[0]+mRadioButtonMessage.getWidth()/2;
      mBadgeView.setLayoutParams(params);
      // Removed after the first run, so the badge is positioned once and not on every layout pass.
      mRadioGroup.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
    }
  };

  public void updateBadge(int count) {
    // Counts above 99 show "...", so 150 becomes "..." while 7 shows "7"; zero or a negative count
    // hides the badge.
    if (count > 0) {
      if (count > 99) {
        mBadgeView.setText("...");
      } else {
        mBadgeView.setText(count + "");
      }
      mBadgeView.setVisibility(View.VISIBLE);
    } else {
      mBadgeView.setVisibility(View.GONE);
    }
  }

}
