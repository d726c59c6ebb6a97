/*
 * Shows the signed-in user's profile (avatar, nickname, gender, height, weight, birthday) and lets
 * the user edit each item. The screen is bound first from the locally stored User and then again
 * each time the view model's user state changes. Gender, height, weight and birthday are picked on
 * wheels; a pick that differs from the cached field is sent through the view model, and that
 * field's result observer writes it into UserStore on success or resets the field on failure. The
 * avatar passes through a permission request, Matisse selection, square UCrop, OSS upload and a
 * view model update, with the loading dialog up from the upload until the result arrives.
 */
package com.mitaza.runpaycampus.user.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.logging.checkIsEmpty
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvomex.business.user.User
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.GlideApp
import com.mitaza.runpaycampus.base.GlideImageEngine
import com.mitaza.runpaycampus.base.ImageLoader
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.PickerTitleBar
import com.mitaza.runpaycampus.user.activity.SettingNickActivity
import com.mitaza.runpaycampus.util.OssKeyUtils
import com.mitaza.runpaycampus.util.OssUploader
import com.mitaza.runpaycampus.util.PermissionHelper
import com.mitaza.runpaycampus.util.TimeUtils
import com.mitaza.runpaycampus.util.PickerOptions
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.FileUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 个人信息
 */
class UserInfoFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onViewCreated before the observers and click listeners are set up, so every
     * later use finds it initialized.
     */
    private lateinit var viewModel: UserViewModel

    // ==================== 数据状态 ====================
    private var sex: Int? = 1
    /**
     * Cached copies of the user's values. The pickers compare against them to skip unchanged
     * picks, and the result observers copy them into the stored User on success. Height and weight
     * are kept as plain number text, e.g. "160", with units added only on display.
     */
    private var height: String = "160"
    private var weight: String = "60"
    /**
     * Compared with the birthday picker's joined "year-month-day" text, so a stored value in any
     * other format always counts as changed.
     */
    private var birthday: String? = ""
    /**
     * Set from the upload callback's URL before updateAvatar, then read by the avatarResult
     * observer to store it as headImgUrl.
     */
    private var avatarUrl: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_user_info


    /**
     * Order matters: the view model must exist before observeViewModel, and the stored user is
     * bound before observing, so the screen shows local data at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = getViewModel(UserViewModel::class.java);
        // Needs the host activity; the !! throws if the fragment is not attached.
        rxPermissions = RxPermissions(activity!!)
        // Not dismissible, so it stays up until dismissLoading is called by the upload callbacks
        // or the avatarResult observer.
        loadingDialog = LoadingDialogFragment()
            .setDismissible(false)
            .setMessage(getString(R.string.uploading))

        bindClickListeners()
        bindUserInfo(UserStore.UserStoreAccess.getInstance().getUser())
        observeViewModel()
    }

    /**
     * Observers are tied to the fragment's lifecycle. The four field observers share one shape: on
     * success they re-read the User from UserStore, copy in the cached value, set fillInfo and
     * save under the user's uid; on failure they reset the cached value and toast the message.
     */
    private fun observeViewModel() {

        viewModel.userStateLiveData.observe(this, Observer { bindUserInfo(it) })
        // Closes the loading dialog opened by uploadAvatar whatever the outcome; on success it
        // stores avatarUrl as headImgUrl locally before calling refreshAccountInfo.
        viewModel.avatarResult.observe(this, Observer {
            dismissLoading()
            if (it.isSuccess()) {
                // If no user is stored, every ?. call is skipped and saveUser receives a null uid
                // and a null user.
                val user = UserStore.UserStoreAccess.getInstance().getUser()
                user?.headImgUrl = avatarUrl
                user?.fillInfo = true
                UserStore.UserStoreAccess.getInstance().saveUser(user?.uid, user)
                // The avatar view shows the server's avatarUrl for the new head image.
                viewModel.refreshAccountInfo()
            } else {
                showToast(it.getMessage())
            }
        })

        viewModel.heightResult.observe(this, Observer {
            if (it.isSuccess()) {
                val user = UserStore.UserStoreAccess.getInstance().getUser()
                user?.height = height
                user?.fillInfo = true
                UserStore.UserStoreAccess.getInstance().saveUser(user?.uid, user)
            } else {
                // Resetting to "0" makes the picker's height != tx check pass if the same value is
                // picked again, so a retry is sent; if "0" is not among the options, the next
                // picker opens at the fallback index 80.
                height = "0"
                showToast(it.getMessage())
            }
        })

        viewModel.weightResult.observe(this, Observer {
            if (it.isSuccess()) {
                val user = UserStore.UserStoreAccess.getInstance().getUser()
                user?.weight = weight
                user?.fillInfo = true
                UserStore.UserStoreAccess.getInstance().saveUser(user?.uid, user)
            } else {
                // Same reset as height: a repeated pick is sent again, and the weight picker falls
                // back to index 25.
                weight = "0"
                showToast(it.getMessage())
            }
        })

        viewModel.sexResult.observe(this, Observer {
            if (it.isSuccess()) {
                val user = UserStore.UserStoreAccess.getInstance().getUser()
                user?.sex = sex
                user?.fillInfo = true
                UserStore.UserStoreAccess.getInstance().saveUser(user?.uid, user)
            } else {
                // 0 matches neither code from genderToCode (1 or 2), so any next pick is sent, and
                // the picker opens on index 0 because no entry maps to 0.
                sex = 0
                showToast(it.getMessage())
            }
        })

        viewModel.birthdayResult.observe(this, Observer {
            if (it.isSuccess()) {
                val user = UserStore.UserStoreAccess.getInstance().getUser()
                user?.birthday = birthday
                user?.fillInfo = true
                UserStore.UserStoreAccess.getInstance().saveUser(user?.uid, user)
            } else {
                // An empty string never equals the picker's joined text, which always holds two
                // dashes, so the next pick is always sent.
                birthday = ""
                showToast(it.getMessage())
            }
        })
    }

    // 绑定用户消息
    private fun bindUserInfo(user: User?) {
        // A null user leaves the screen and the cached fields unchanged. Missing sex, height and
        // weight fall back to 1, "160" and "60", the same defaults as the fields, while birthday
        // is copied as is, null included.
        user?.apply {
            this@UserInfoFragment.sex = this.sex ?: 1
            this@UserInfoFragment.height = this.height ?: "160"
            this@UserInfoFragment.weight = this.weight ?: "60"
            this@UserInfoFragment.birthday = this.birthday

            ImageLoader.loadImage(GlideApp.with(iv_avatar), avatarUrl, iv_avatar)

            tv_nick.text = this.nickName
            // Any sex other than 1 shows the girl label, matching genderToCode, which maps every
            // non-boy label to 2.
            tv_gender.text = getString(if (this@UserInfoFragment.sex == 1) R.string.str_boy else R.string.str_girl)
            // E.g. a height of "172" shows as "172cm".
            tv_height.text = "${this@UserInfoFragment.height}cm"
            tv_weight.text = "${this@UserInfoFragment.weight}kg"
            tv_birthday.text = this.birthday
        }
    }

    /**
     * Each row label opens its editor. The avatar first needs camera and storage permission and
     * opens a single-image picker only when that is granted; denial or error does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_avatar -> {
                PermissionHelper.requestCameraAndStorage(this.rxPermissions, object : PermissionHelper.Callback {
                    override fun onGranted() {
                        openImagePicker(1)
                    }

                    override fun onDenied() {
                    }

                    override fun onError() {
                    }
                }, compositeDisposable)
            }

            // context!! throws if this runs while the fragment is detached.
            R.id.tv_nick_txt ->
                SettingNickActivity.start(context!!)

            R.id.tv_gender_txt ->
                showSexPicker()

            R.id.tv_height_txt ->
                showHeightPicker()

            R.id.tv_weight_txt ->
                showWeightPicker()

            R.id.tv_birthday_txt ->
                showBirthdayPicker()
        }
    }

    // 选择性别
    private fun showSexPicker() {
        // The picker reports only the selected index. The label at that index becomes a code
        // through genderToCode, so only the option equal to str_boy can yield 1.
        val genders = PickerOptions.genders()
        val titleBar = PickerTitleBar<String>(getString(R.string.str_select_gender))
        val pvCustomOptions: OptionsPickerView<String> = OptionsPickerBuilder(activity) { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            val tx = genders[options1]
            Logger.error("---选择性别--- $tx---")
            val sex = genderToCode(tx)
            // this.sex is the fragment field and sex is the new code; the request goes out only
            // when they differ. E.g. field 1 and a pick of the girl label gives 2, which is sent
            // as "2".
            if (this.sex == null || sex != this.sex) {
                this.sex = sex
                viewModel.updateSex(sex.toString())
            }
        }
            .setLayoutRes(R.layout.dialog_wheel, titleBar)
            .setLineSpacingMultiplier(2.5f)
            .setContentTextSize(18)
            .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            .setTitleSize(18)
            .build()

        // Assigned after build because the builder needs the title bar first, and the title bar
        // then needs the built picker.
        titleBar.optionsPicker = pvCustomOptions
        pvCustomOptions.setPicker(genders)
        // Preselects the entry whose code equals the current field, or the first entry if none
        // does.
        var selection = 0
        genders.forEachIndexed { index: Int, item: String ->
            if (genderToCode(item) == sex) selection = index
        }
        pvCustomOptions.setSelectOptions(selection)
        pvCustomOptions.show()
    }

    // 选择身高
    private fun showHeightPicker() {
        val heights = PickerOptions.heights()
        val titleBar = PickerTitleBar<Int>(getString(R.string.str_select_height))
        val pvCustomOptions: OptionsPickerView<Int> =
            OptionsPickerBuilder(activity) { options1, _, _, _ ->
                //返回的分别是三个级别的选中位置
                val tx: String = heights[options1].toString()
                Logger.error("---选择身高--- $tx---")
                // Compared as text because height is kept as a string. E.g. a pick of 175 gives
                // "175", which is sent only if the field is not already "175".
                if (height != tx) {
                    height = tx
                    viewModel.updateHeight(tx)
                }
            }
                .setLayoutRes(R.layout.dialog_wheel, titleBar)
                .setLineSpacingMultiplier(2.5f)
                .setContentTextSize(18)
                .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                .setTitleSize(18)
                .build()

        titleBar.optionsPicker = pvCustomOptions
        pvCustomOptions.setPicker(heights)
        // Index 80 is used when the current height is not in the list; the loop keeps the last
        // match.
        var selection = 80
        heights.forEachIndexed { index: Int, item: Int ->
            if (item.toString() == height) selection = index
        }
        pvCustomOptions.setSelectOptions(selection)
        pvCustomOptions.show()
    }

    // 选择体重
    private fun showWeightPicker() {
        val weights = PickerOptions.weights()
        val titleBar = PickerTitleBar<Int>(getString(R.string.str_select_weight))
        val pvCustomOptions: OptionsPickerView<Int> =
            OptionsPickerBuilder(activity) { options1, _, _, _ ->
                //返回的分别是三个级别的选中位置
                val tx: String = weights[options1].toString()
                Logger.error("---选择体重--- $tx---")
                if (weight != tx) {
                    weight = tx
                    viewModel.updateWeight(tx)
                }
            }
                .setLayoutRes(R.layout.dialog_wheel, titleBar)
                .setLineSpacingMultiplier(2.5f)
                .setContentTextSize(18)
                .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                .setTitleSize(18)
                .build()

        titleBar.optionsPicker = pvCustomOptions
        pvCustomOptions.setPicker(weights)
        // Same fallback as for heights, with index 25 for weights.
        var selection = 25
        weights.forEachIndexed { index: Int, item: Int ->
            if (item.toString() == weight) selection = index
        }
        pvCustomOptions.setSelectOptions(selection)
        pvCustomOptions.show()
    }

    // 选择生日
    private fun showBirthdayPicker() {

        // The three lists are nested by index: months[i] belongs to years[i] and days[i][j] to
        // months[i][j], which links the three wheels.
        val years: MutableList<String> = TimeUtils.getYears()
        val months: MutableList<List<String>> = TimeUtils.getMonths()
        val days: MutableList<List<List<String>>> = TimeUtils.getDays()

        val titleBar = PickerTitleBar<String>(getString(R.string.str_select_birthday))
        // The joined text strips the 年, 月 and 日 suffixes, e.g. "2000年", "1月", "2日" become
        // "2000-1-2". It is sent only when it differs from the cached birthday.
        val pvCustomOptions: OptionsPickerView<String> =
            OptionsPickerBuilder(activity) { options1, options2, options3, _ ->
                //返回的分别是三个级别的选中位置
                val tx = "${years[options1].replace("年", "")}-" +
                        months[options1][options2].replace("月", "") +
                        "-${days[options1][options2][options3].replace("日", "")}"
                Logger.error("---选择生日--- $tx---")
                if (birthday != tx) {
                    birthday = tx
                    viewModel.updateBirthday(tx)
                }
            }
                .setLayoutRes(R.layout.dialog_wheel, titleBar)
                .setLineSpacingMultiplier(2.5f)
                .setContentTextSize(18)
                .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                .setTitleSize(18)
                .build()

        titleBar.optionsPicker = pvCustomOptions
        pvCustomOptions.setPicker(years, months, days)
        // Opens 22 entries before the end of the year list, e.g. index 78 of 100 years, on its
        // first month and day; the current birthday is not preselected.
        pvCustomOptions.setSelectOptions(years.size - 22)
        pvCustomOptions.show()
    }

    /**
     * Any label other than str_boy, including an unexpected one, maps to 2.
     */
    private fun genderToCode(gender: String): Int {
        return if (gender == getString(R.string.str_boy)) 1 else 2
    }

    /**
     * Uses the synthetic view references, so it can run only once the view exists, as it does in
     * onViewCreated.
     */
    private fun bindClickListeners() {
        iv_avatar.setOnClickListener(this)
        tv_nick_txt.setOnClickListener(this)
        tv_gender_txt.setOnClickListener(this)
        tv_height_txt.setOnClickListener(this)
        tv_weight_txt.setOnClickListener(this)
        tv_birthday_txt.setOnClickListener(this)
    }


    // ==================== 权限 & 图片选择 ====================
    private fun openImagePicker(selectCount: Int) {
        // Images only, with in-picker camera capture saved through the app's fileProvider
        // authority under the runpaycampus directory. The result returns to onActivityResult with
        // request code 10002, which must match the branch there.
        Matisse.from(this)
            .choose(MimeType.ofImage(), false)
            .countable(true)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "${activity?.applicationContext?.packageName}.fileProvider", "runpaycampus"))
            .maxSelectable(selectCount)
            .spanCount(3)
            .restrictOrientation(-1)
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(GlideImageEngine())
            .forResult(10002)
    }

    /**
     * Two steps share this callback: 10002 takes the first picked image to cropping, and
     * UCrop.REQUEST_CROP turns the cropped URI into a file path for upload. A cancelled pick or
     * crop ends the flow silently; a crop error is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10002 -> {
                    val list = Matisse.obtainResult(data)
                    // Only the first URI is used, since the avatar click allows a single
                    // selection.
                    if (checkIsEmpty(list))
                        return
                    val imgUri = list[0]

                    Logger.error("---选择图片的地址：$imgUri")
                    cropImage(imgUri)
                }
                UCrop.REQUEST_CROP -> {
                    // Without data there is no crop output, so the upload is skipped.
                    data ?: return
                    val uri = UCrop.getOutput(data)//图层裁剪后的地址
                    val filePath = FileUtils.getPath(context, uri)
                    uploadAvatar(filePath)
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            data ?: return
            Logger.error("图片裁剪失败：${UCrop.getError(data)}")
        }
    }

    // 裁剪图片
    private fun cropImage(uri: Uri) {
        // The cropped output goes to a new file in the app cache named by the current time to the
        // second. The 1:1 ratio keeps the avatar square, and starting with this fragment routes
        // the result back to its onActivityResult.
        val destUri = Uri.fromFile(
            File(
                activity?.cacheDir,
                "${SimpleDateFormat("yyyyMMddHHmmss").format(Date())}.jpeg"
            )
        )
        val uCrop = UCrop.of(uri, destUri)
        val options = UCrop.Options()
        options.setHideBottomControls(true)
        options.setStatusBarColor(ContextCompat.getColor(context!!, R.color.color_FFFFFF))
        options.setToolbarColor(ContextCompat.getColor(context!!, R.color.color_000000))
        options.setToolbarWidgetColor(ContextCompat.getColor(context!!, R.color.color_000000))
        uCrop.withAspectRatio(1f, 1f)
        uCrop.withOptions(options)
        uCrop.start(context!!, this)
    }

    // 保存头像
    private fun uploadAvatar(path: String?) {
        // A null or empty path returns before the loading dialog is shown.
        if (TextUtils.isEmpty(path)) return

        showLoading()
        val objectKey = OssKeyUtils.buildUserImagePath(
            "",
            "my_avatar"
        )
        // The loading dialog stays up across the upload and the following updateAvatar call. It is
        // closed here only on an empty URL or a failure; otherwise the avatarResult observer
        // closes it.
        OssUploader.uploadImage(objectKey, path, object : OssUploader.UploadCallback {
            override fun onSuccess(imageUrl: String?) {
                Logger.info("上传头像成功：$imageUrl")
                if (TextUtils.isEmpty(imageUrl)) {
                    showToast("修改失败")
                    dismissLoading()
                } else {
                    // Kept in the field so the avatarResult observer can store it once the server
                    // accepts it.
                    avatarUrl = imageUrl!!
                    viewModel.updateAvatar(avatarUrl)
                }
            }

            override fun onFailure(message: String?) {
                Logger.info("上传失败：$message")
                dismissLoading()
                showToast("修改失败")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = UserInfoFragment::class.java.simpleName
        /**
         * Exposes the private TAG, the class's simple name.
         */
        val tag: String
            get() = TAG

        fun newInstance(): UserInfoFragment {
            return UserInfoFragment()
        }
    }
}
