/*
 * Shows two running-record lists as swipeable pages under a tab indicator and opens on the page
 * index passed to newInstance. onViewCreated first reads that index from the arguments. setupViews
 * then builds the child fragments, the tab navigator and the pager adapter, and finally selects
 * the index. Tab taps come back through onItemSelected, which moves the pager, and
 * ViewPagerHelper.bind ties the indicator to the same pager.
 */
package com.mitaza.runpaycampus.home.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.widget.CommonNavigator
import com.mitaza.runpaycampus.base.ui.widget.TabNavigatorAdapter
import com.mitaza.runpaycampus.base.ui.widget.ViewPagerHelper
import kotlinx.android.synthetic.main.fragment_magic_indicator_viewpage.*

class RunningRecordFragment : BaseFragment(), TabNavigatorAdapter.OnItemSelectListener {

    companion object {
        private val TAG: String = RunningRecordFragment::class.java.simpleName

        fun getTag() = TAG

        /**
         * The index is stored under "position" and read back by readArguments; 0 picks the school
         * record page and 1 the other, matching the order in which setupViews adds them.
         */
        fun newInstance(position: Int): RunningRecordFragment {
            val fragment = RunningRecordFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    private var position = 0
    private val fragmentList = ArrayList<Fragment>(2)

    override fun getLayoutId(): Int = R.layout.fragment_magic_indicator_viewpage

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupViews, because setupViews ends by selecting position.
        readArguments()
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // With no arguments, position keeps its default of 0, the first page.
    private fun readArguments() {
        arguments?.let {
            position = it.getInt("position")
        }
    }

    private fun setupViews() {
        with(fragmentList) {
            // Cleared first so that a view recreated after onDestroyView does not append a second
            // pair of pages to the list this fragment keeps.
            clear()
            add(RunSchoolRecordFragment.newInstance())
            add(RunOriginalRecordFragment.newInstance())
        }
        val tabTitle = resources.getStringArray(R.array.run_record_titles)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        val tabNavigatorAdapter = TabNavigatorAdapter(
            context!!,
            tabTitle.toList(),
            12f,
            3f
        )
        tabNavigatorAdapter.setOnItemSelectListener(this)
        commonNavigator.adapter = tabNavigatorAdapter
        magic_indicator_id.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator_id, vp_id)
        // The limit equals the number of titles, so every page stays alive off screen and
        // switching tabs does not rebuild them.
        vp_id.offscreenPageLimit = tabTitle.size
        // Only the visible page reaches the resumed state; getItem serves pages straight from
        // fragmentList, so titles and pages pair by index.
        vp_id.adapter = object : FragmentPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int = fragmentList.size

            override fun getItem(position: Int): Fragment = fragmentList[position]
        }
        onItemSelected(position)
    }

    override fun onItemSelected(index: Int) {
        vp_id.currentItem = index
    }
}
