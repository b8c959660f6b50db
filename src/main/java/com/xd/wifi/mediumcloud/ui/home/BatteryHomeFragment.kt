/*
 * Builds a home screen that pages between four fragments and highlights one of four separate text
 * labels to match the selected tab. initView fills a list of tab titles, gives it to ModeAdapter
 * and links the TabLayout to the pager. It then registers a listener that compares the selected
 * tab's text with those same titles. The adapter takes its page count and tab titles from the
 * list, but it picks each page fragment by position. The list order, the fragment order in getItem
 * and the string checks in onTabSelected must therefore stay in step.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.graphics.Typeface
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDFragment
import com.xd.wifi.mediumcloud.ui.diary.QstqDiaryFragment
import com.xd.wifi.mediumcloud.ui.huoshan.page.QstqFunctionalDisplayFragment
import com.xd.wifi.mediumcloud.ui.mine.MineFragment
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import kotlinx.android.synthetic.main.fragment_battery_home.*

class BatteryHomeFragment : BaseKSDFragment() {
    override fun initView() {
        StatusBarHelper.fitToStatusBar(requireActivity(), rl_battery_home_top)
        
        // Each title here is used twice. getPageTitle returns it by index as a tab label, and
        // onTabSelected compares it as a literal string. Renaming an entry without changing the
        // matching branch sends that tab to the fallback highlight.
        var data = ArrayList<String>()
        data.add("网络")
        data.add("日记")
        data.add("发型")
        data.add("我的")
        vp_content.adapter = ModeAdapter(childFragmentManager, data)
        // There are four pages, so the farthest page is three positions away. A limit of 4 keeps
        // every created page attached, and FragmentStatePagerAdapter never has to destroy a page
        // and restore it from saved state.
        vp_content.offscreenPageLimit = 4
        tab_mode.tabMode = TabLayout.MODE_FIXED
        // The adapter must already be set at this point. setupWithViewPager builds the tabs from
        // getCount and getPageTitle, which gives four tabs labelled with the list entries.
        tab_mode.setupWithViewPager(vp_content)
        tab_mode.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab.text is the CharSequence returned by getPageTitle, and here that is a String
                // from the list, so == compares contents. For example, selecting the tab labelled
                // 发型 sets tv_three to 17dp bold and the other three labels to 15dp normal.
                if (tab != null && tab.text != null && tab.text == "网络") {
                    // Highlight first item
                    tv_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    tv_one.setTypeface(null, Typeface.BOLD)
                    tv_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_two.setTypeface(null, Typeface.NORMAL)
                    tv_three.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_three.setTypeface(null, Typeface.NORMAL)
                    tv_four.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_four.setTypeface(null, Typeface.NORMAL)
                } else if (tab != null && tab.text != null && tab.text == "日记") {
                    // Highlight second item
                    tv_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_one.setTypeface(null, Typeface.NORMAL)
                    tv_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    tv_two.setTypeface(null, Typeface.BOLD)
                    tv_three.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_three.setTypeface(null, Typeface.NORMAL)
                    tv_four.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_four.setTypeface(null, Typeface.NORMAL)
                } else if (tab != null && tab.text != null && tab.text == "发型") {
                    // Highlight third item
                    tv_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_one.setTypeface(null, Typeface.NORMAL)
                    tv_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_two.setTypeface(null, Typeface.NORMAL)
                    tv_three.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    tv_three.setTypeface(null, Typeface.BOLD)
                    tv_four.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_four.setTypeface(null, Typeface.NORMAL)
                } else if (tab != null && tab.text != null && tab.text == "我的") {
                    // Highlight fourth item
                    tv_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_one.setTypeface(null, Typeface.NORMAL)
                    tv_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_two.setTypeface(null, Typeface.NORMAL)
                    tv_three.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_three.setTypeface(null, Typeface.NORMAL)
                    tv_four.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    tv_four.setTypeface(null, Typeface.BOLD)
                } else {
                    // Fall back to highlighting the first item
                    tv_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    tv_one.setTypeface(null, Typeface.BOLD)
                    tv_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_two.setTypeface(null, Typeface.NORMAL)
                    tv_three.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_three.setTypeface(null, Typeface.NORMAL)
                    tv_four.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    tv_four.setTypeface(null, Typeface.NORMAL)
                }
            }

            // Nothing needs resetting here, because every branch of onTabSelected sets all four
            // labels.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun initData() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_battery_home
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is
    // resumed and the other pages stop at STARTED. Pages should do their visible-only work in
    // onResume rather than relying on setUserVisibleHint.
    inner class ModeAdapter(fm: FragmentManager, val data: ArrayList<String>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The page is chosen by position, not by title, and every position from 3 up returns
         * MineFragment. FragmentStatePagerAdapter calls this only when no fragment exists yet for
         * the position, so each call builds a new instance.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WifiJDYFragment()
                1 -> QstqDiaryFragment()
                2 -> QstqFunctionalDisplayFragment()
                else -> MineFragment()
            }
        }

        /**
         * The page count follows the list size. If the list grew past four, each extra page would
         * also be a MineFragment.
         */
        override fun getCount(): Int {
            return data.size
        }

        /**
         * Indexing throws for an out-of-range position, but the pager only asks for positions
         * below getCount.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return data[position]
        }
    }
}
