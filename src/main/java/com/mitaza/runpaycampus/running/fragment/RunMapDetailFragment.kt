/*
 * Shows a finished run's result panel over a map and shares it as an image. onViewCreated passes
 * creation on to the map view, gets the two view models, wires the views, fills in the user and
 * data-state parts and starts watching share results. Sharing is a chain of steps. The share
 * button opens a platform dialog, and the chosen platform triggers a map screenshot. The
 * screenshot goes into the share layout, that layout is rendered to a bitmap and handed to the
 * share view model, and the result comes back through the observed LiveData as a toast.
 */
package com.mitaza.runpaycampus.running.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.logging.ViewUtils
import cn.sharesdk.framework.Platform
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.dalvomex.business.other.ShareViewModel
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.runpay.vo.LocationSaveDataVo
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.GlideApp
import com.mitaza.runpaycampus.base.ImageLoader
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.running.dialog.ShareDialogFragment
import kotlinx.android.synthetic.main.fragment_run_map_detail.*

/**
 * Description 运动页面Fragment
 */
class RunMapDetailFragment : BaseFragment() {

    // Set in loadUserInfo from the map view; while it is null, a share request does nothing
    // because the screenshot call is skipped.
    private var aMap: AMap? = null
    private var zoomLevel = 12
    private var locationList: MutableList<LocationSaveDataVo> = ArrayList()
    private lateinit var runPayViewModel: RunPayViewModel
    private lateinit var shareViewModel: ShareViewModel
    private var latLngList: MutableList<LatLng> = ArrayList()
    private var autoZoom = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_run_map_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map view gets onCreate before loadUserInfo reads its map, so this call stays ahead
        // of that one.
        mapView.onCreate(savedInstanceState)
        runPayViewModel = getViewModel(RunPayViewModel::class.java)
        shareViewModel = getViewModel(ShareViewModel::class.java)
        initViews()
        loadUserInfo()
        observeShareResult()
    }
    // Puts the layout into its end-of-run form: the result panel is shown, the completion button
    // is hidden, and the four stat numbers use the typeface value.
    private fun initViews() {
        layoutRunEndResultView.visibility = View.VISIBLE
        tv_complete.visibility = View.GONE

        tv_km3.typeface = typeface
        tv_average_pace3.typeface = typeface
        tv_total_time3.typeface = typeface
        tv_consume_kcal3.typeface = typeface

        iv_back.setOnClickListener {
            activity?.finish()
        }

        tv_share_run.setOnClickListener {
            showShareDialog()
        }
    }

    // The dialog is shown on the child fragment manager, so it belongs to this fragment; the
    // chosen platform is passed on to captureAndShare.
    private fun showShareDialog() {
        val shareFragment = ShareDialogFragment.newInstance()
        shareFragment.setListener(object : ShareDialogFragment.PlatformSelectListener {
            override fun onPlatformSelected(platform: Platform) {
                captureAndShare(platform)
            }
        })
        shareFragment.show(childFragmentManager, ShareDialogFragment.getTagName())
    }

    private fun captureAndShare(platform: Platform) {
        aMap?.getMapScreenShot(
            object : AMap.OnMapScreenShotListener {
                override fun onMapScreenShot(mapViewBitmap: Bitmap) {
                    //对于screenShot回传的bitmap数据，您可以进行保存或者分享等操作
                    Logger.error("--onMapScreenShot--")

                    // The share layout is made visible before anything is drawn from it, so it
                    // takes part in layout with the screenshot set into it.
                    view_share_root.visibility = View.VISIBLE

                    iv_mapView_share.setImageBitmap(mapViewBitmap)

                    // Posting delays the capture until the view has handled the visibility change
                    // and the new image, so the rendered bitmap includes the map screenshot; if
                    // rendering gives null, no share starts.
                    view_share_root.post {

                        val shareBitmap = ViewUtils.toBitmap(view_share_root)
                        if (shareBitmap != null) {
                            // 调用分享
                            shareViewModel.share(platform, shareBitmap)
                        }
                    }
                }

                // This overload only logs the status it receives; in this class, sharing starts
                // only from the single-argument overload above.
                override fun onMapScreenShot(bitmap: Bitmap, status: Int) {
                    Logger.error("------地图截屏--status："+status+"-----")
                }
            }
        )
    }

    // Besides the user details, this takes the map from the map view and refreshes the data-state
    // views; with no stored user, the avatar and name stay as the layout sets them.
    private fun loadUserInfo() {
        aMap = mapView.map

        updateDataState()

        UserStore.instance.getUser()?.let { user ->
            ImageLoader.loadImage(GlideApp.with(iv_avatar_share), user.avatarUrl, iv_avatar_share)
            tv_name_share.text = user.studentName
        }
    }

    // The four data-state views are shown together only when a stored user has authentication
    // equal to 0; a missing user gives false here, so they are hidden.
    private fun updateDataState() {
        val user = UserStore.instance.getUser()
        val dataState = user?.authentication == 0

        view_data_state.visibility = if (dataState) View.VISIBLE else View.GONE
        iv_data_state.visibility = if (dataState) View.VISIBLE else View.GONE
        tv_data_state.visibility = if (dataState) View.VISIBLE else View.GONE
        tv_data_state_fail.visibility = if (dataState) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The map view is torn down while the fragment's view, which holds it, still exists.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    private fun observeShareResult() {
        shareViewModel.shareResult.observe(this, Observer { response ->
            handleShareResult(response)
        })
    }

    // Statuses 200, 400 and 300 map to the success, failure and cancel toasts; a null response or
    // any other status shows nothing.
    private fun handleShareResult(response: ShareViewModel.ShareResponse?) {
        when (response?.status) {
            200 -> showToast(getString(R.string.share_success))
            400 -> showToast(getString(R.string.share_fail))
            300 -> showToast(getString(R.string.share_cancel))
        }
    }

    companion object {
        private val TAG = RunMapDetailFragment::class.java.simpleName
        /**
         * Returns the class's simple name, held in TAG.
         */
        fun getFragmentTag(): String {
            return TAG
        }

        fun newInstance(): RunMapDetailFragment {
            return RunMapDetailFragment()
        }
    }
}
