/*
 * Collects a student's school, college, grade and class through four cascading wheel pickers, plus
 * a typed name and student number, and submits them through UserViewModel.addStudent. Picking a
 * level stores the choice, clears every lower level and asks the view model for the next level's
 * list. Observers copy each successful result into the matching backing list, which the next
 * picker reads when it opens. On a successful submit the chosen names and typed fields are written
 * into the stored current user before the result screen opens. One loading dialog covers the first
 * school load and the submit, and the schools and submit observers dismiss it.
 */
package com.mitaza.runpaycampus.user.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.velrovo.utilscore.utils.CollectionUtils
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.business.user.vo.ClassVo
import com.dalvomex.business.user.vo.CollegeVo
import com.dalvomex.business.user.vo.GradeVo
import com.dalvomex.business.user.vo.SchoolVo
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.base.ui.BaseFragment
import com.mitaza.runpaycampus.base.ui.PickerTitleBar
import com.mitaza.runpaycampus.base.ui.widget.ControlButton
import com.mitaza.runpaycampus.base.ui.widget.ControlEditTextView
import com.mitaza.runpaycampus.base.ui.widget.TitleCommonView
import com.mitaza.runpaycampus.home.activity.MainActivity
import com.mitaza.runpaycampus.user.activity.IdentityCertifyResultActivity

/**
 * 身份认证Fragment
 */
class IdentityCertifyFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userViewModel: UserViewModel

    /**
     * These four form a chain that must be filled top-down. Changing a higher level resets every
     * lower one to null, and submit needs all four to be non-null.
     */
    private var selectedSchool: SchoolVo? = null
    private var selectedCollege: CollegeVo? = null
    private var selectedGrade: GradeVo? = null
    private var selectedClass: ClassVo? = null

    /**
     * Each list holds the last successful result for its level, in server order. Picker rows are
     * built in the same order, so a picker index maps straight back to an entry here.
     */
    private val schoolList = mutableListOf<SchoolVo>()
    private val collegeList = mutableListOf<CollegeVo>()
    private val gradeList = mutableListOf<GradeVo>()
    private val classList = mutableListOf<ClassVo>()

    companion object {
        val tagName: String = IdentityCertifyFragment::class.java.simpleName

        fun newInstance(): IdentityCertifyFragment {
            return IdentityCertifyFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_identity_certify
    }

    /**
     * Order matters. The view model and loadingDialog must exist before the observers and
     * showLoading use them, and the view must already exist because the helpers below call
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化ViewModel
        userViewModel = getActivityViewModel(UserViewModel::class.java)
        
        // 初始化加载对话框
        loadingDialog = LoadingDialogFragment()
            .setDismissible(true)
            .setMessage(getString(R.string.net_status_dialog_message))
        
        // 初始化TitleBar
        setupTitleBar()
        
        // 初始化点击事件
        setupListeners()
        
        // 观察ViewModel数据变化
        observeViewModel()
        
        // 加载学校数据
        loadSchools()
        
        // 显示加载对话框，学校数据返回后关闭
        showLoading()
    }
    
    /**
     * Each observer is tied to this fragment's lifecycle. The schools observer dismisses the
     * loading dialog on any result, success or not, and shows no toast on failure. The other three
     * level observers toast the result message on failure.
     */
    private fun observeViewModel() {
        // 观察学校数据
        userViewModel.schools.observe(this, Observer { result ->
            dismissLoading()
            // On failure or null data the old list is kept. If it is still empty, showSchoolPicker
            // requests the schools again instead of opening.
            if (result.isSuccess && result.data != null) {
                schoolList.clear()
                schoolList.addAll(result.data!!)
            }
        })
        
        // 观察院系数据
        userViewModel.colleges.observe(this, Observer { result ->
            if (result.isSuccess && result.data != null) {
                collegeList.clear()
                collegeList.addAll(result.data!!)
            } else {
                showToast(result.message)
            }
        })
        
        // 观察年级数据
        userViewModel.grades.observe(this, Observer { result ->
            if (result.isSuccess && result.data != null) {
                gradeList.clear()
                gradeList.addAll(result.data!!)
            } else {
                showToast(result.message)
            }
        })
        
        // 观察班级数据
        userViewModel.classes.observe(this, Observer { result ->
            if (result.isSuccess && result.data != null) {
                classList.clear()
                classList.addAll(result.data!!)
            } else {
                showToast(result.message)
            }
        })
        
        // 观察添加学生结果
        userViewModel.addStudentResult.observe(this, Observer { result ->
            dismissLoading()
            // Reached after the submit in onClick, which is the only path here that shows the
            // loading dialog with the request message.
            if (result.isSuccess) {
                // 更新用户信息
                val user = UserStore.instance().currentUser()
                // Sets the authentication field to 0 before the names are copied. If there is no
                // current user, both this and the block below are skipped.
                user?.authentication = 0
                user?.let {
                    it.classesName = selectedClass?.classesName
                    it.collegeName = selectedCollege?.collegeName
                    it.gradeName = selectedGrade?.gradeName
                    it.schoolName = selectedSchool?.schoolName
                    // The name and student number are read from the fields again here, when the
                    // result arrives, not taken from the values passed to addStudent.
                    it.studentName = requireView().findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.edit_name).text.toString()
                    it.studentNumber = requireView().findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.edit_student_id).text.toString()
                }
                // Saves the updated user object under its uid.
                UserStore.instance().saveUser(user?.uid, user)
                
                // 跳转到认证结果页面
                IdentityCertifyResultActivity.start(context!!)
                // Finishing after starting the result screen removes this screen from the back
                // stack.
                activity?.finish()
            } else {
                showToast(result.message)
            }
        })
    }
    
    /**
     * 加载学校数据
     */
    private fun loadSchools() {
        userViewModel.loadSchools()
    }
    
    /**
     * 初始化TitleBar
     */
    private fun setupTitleBar() {
        // Tapping the title bar's right text opens MainActivity and finishes this screen without
        // submitting anything.
        val titleView = requireView().findViewById<TitleCommonView>(R.id.title_view)
        titleView.setRightTvOnClick(object : TitleCommonView.OnRightTextClickListener {
            override fun onRightTextClick() {
                MainActivity.start(context!!)
                activity?.finish()
            }
        })
    }
    
    /**
     * Receives clicks from the five views registered in setupListeners. The four select fields
     * open their pickers and the button runs the submit checks.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.edit_select_school -> showSchoolPicker()
            R.id.edit_select_college -> showCollegePicker()
            R.id.edit_select_grade -> showGradePicker()
            R.id.edit_select_class -> showClassPicker()
            R.id.btn_submit -> {
                // Checks stop at the first gap, in chain order and then the text fields. Example:
                // with a school and a college chosen but no grade, only the grade toast shows and
                // no request is sent.
                if (selectedSchool == null) {
                    showToast(getString(R.string.str_select_school))
                    return
                }
                if (selectedCollege == null) {
                    showToast(getString(R.string.str_select_college))
                    return
                }
                if (selectedGrade == null) {
                    showToast(getString(R.string.str_select_grade))
                    return
                }
                if (selectedClass == null) {
                    showToast(getString(R.string.str_select_class))
                    return
                }
                
                val name = requireView().findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.edit_name).text.toString()
                // TextUtils.isEmpty is true only for null or zero-length text, so a name made only
                // of spaces passes this check.
                if (TextUtils.isEmpty(name)) {
                    showToastRes(R.string.str_edit_name)
                    return
                }
                
                val studentId = requireView().findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.edit_student_id).text.toString()
                if (TextUtils.isEmpty(studentId)) {
                    showToastRes(R.string.str_edit_student_id)
                    return
                }
                
                // The same dialog instance set up in onViewCreated is reused, with its message
                // switched for the request. A null schoolId, collegeId, gradeId or classesId on a
                // selected item is sent as an empty string.
                loadingDialog?.setMessage(getString(R.string.request_loading))
                showLoading()
                
                // 使用ViewModel提交认证
                userViewModel.addStudent(
                    schoolId = selectedSchool?.schoolId ?: "",
                    collegeId = selectedCollege?.collegeId ?: "",
                    gradeId = selectedGrade?.gradeId ?: "",
                    classId = selectedClass?.classesId ?: "",
                    name = name,
                    studentNumber = studentId
                )
            }
        }
    }
    
    private fun showSchoolPicker() {
        // With no schools loaded, this only logs and fires a new request without a dialog. The
        // user has to tap again once the observer has filled the list.
        if (CollectionUtils.isEmpty(schoolList)) {
            Logger.error("初始进入页面时，学校数据为空，重新请求")
            loadSchools()
            return
        }
        
        val pickerView = PickerTitleBar<SchoolVo>(getString(R.string.str_select_school))
        val dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
            if (CollectionUtils.isEmpty(schoolList) || options1 >= schoolList.size) {
                return@OnOptionsSelectListener
            }
            
            val school = schoolList[options1]
            Logger.info("--选择了学校：$school")
            
            // Comparison uses equals. Re-picking the same school returns early so the lower
            // selections and their lists are kept.
            if (selectedSchool == school) {
                return@OnOptionsSelectListener
            }
            
            // The new school is stored and shown first. All lower levels are then cleared, so
            // stale colleges, grades and classes are gone before loadColleges refills collegeList
            // through its observer.
            selectedSchool = school
            requireView().findViewById<ControlEditTextView>(R.id.edit_select_school).setText(school.schoolName)
            
            // 清空下级选择
            clearCollege()
            clearGrade()
            clearClass()
            
            // 加载院系数据
            userViewModel.loadColleges(school.schoolId ?: "")
        }).setLayoutRes(R.layout.dialog_wheel, pickerView).setLineSpacingMultiplier(2.5f).setContentTextSize(18)
            .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary)).setTitleSize(18).build<String>()
        
        // The title bar layout was passed to setLayoutRes before the dialog existed, so it is
        // given the built dialog afterwards.
        pickerView.optionsPicker = dialog
        val options = mutableListOf<String>()
        for (school in schoolList) {
            options.add(school.schoolName ?: "")
        }
        // A null school name is shown as an empty row, which keeps row indices aligned with
        // schoolList.
        dialog.setPicker(options)
        dialog.show()
    }
    
    private fun showCollegePicker() {
        // Needs a chosen school. The picker opens with whatever collegeList holds at tap time,
        // which is empty until the colleges request has returned successfully.
        if (selectedSchool == null) {
            showToastRes(R.string.str_select_school)
            return
        }
        
        val pickerView = PickerTitleBar<CollegeVo>(getString(R.string.str_select_college))
        val dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
            if (CollectionUtils.isEmpty(collegeList) || options1 >= collegeList.size) {
                return@OnOptionsSelectListener
            }
            
            val college = collegeList[options1]
            Logger.info("--选择了学院：$college")
            
            // Re-picking the same college keeps the chosen grade and class. A new college clears
            // both and requests grades for its id.
            if (selectedCollege == college) {
                return@OnOptionsSelectListener
            }
            
            selectedCollege = college
            requireView().findViewById<ControlEditTextView>(R.id.edit_select_college).setText(college.collegeName)
            
            // 清空下级选择
            clearGrade()
            clearClass()
            
            // 加载年级数据
            userViewModel.loadGrades(college.collegeId ?: "")
        }).setLayoutRes(R.layout.dialog_wheel, pickerView).setLineSpacingMultiplier(2.5f).setContentTextSize(18)
            .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary)).setTitleSize(18).build<String>()
        
        pickerView.optionsPicker = dialog
        val options = mutableListOf<String>()
        for (college in collegeList) {
            options.add(college.collegeName ?: "")
        }
        dialog.setPicker(options)
        dialog.show()
    }
    
    private fun showGradePicker() {
        // Needs a chosen college. Picking a different grade clears only the class level and then
        // requests classes for that grade.
        if (selectedCollege == null) {
            showToastRes(R.string.str_select_college)
            return
        }
        
        val pickerView = PickerTitleBar<GradeVo>(getString(R.string.str_select_grade))
        val dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
            if (CollectionUtils.isEmpty(gradeList) || options1 >= gradeList.size) {
                return@OnOptionsSelectListener
            }
            
            val grade = gradeList[options1]
            Logger.info("--选择了年级：$grade")
            
            if (selectedGrade == grade) {
                return@OnOptionsSelectListener
            }
            
            selectedGrade = grade
            requireView().findViewById<ControlEditTextView>(R.id.edit_select_grade).setText(grade.gradeName)
            
            // 清空下级选择
            clearClass()
            
            // 加载班级数据
            userViewModel.loadClasses(grade.gradeId ?: "")
        }).setLayoutRes(R.layout.dialog_wheel, pickerView).setLineSpacingMultiplier(2.5f).setContentTextSize(18)
            .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary)).setTitleSize(18).build<String>()
        
        pickerView.optionsPicker = dialog
        val options = mutableListOf<String>()
        for (grade in gradeList) {
            options.add(grade.gradeName ?: "")
        }
        dialog.setPicker(options)
        dialog.show()
    }
    
    private fun showClassPicker() {
        // Needs a chosen grade. As the last level, a pick here only stores and shows the class;
        // nothing is cleared or loaded.
        if (selectedGrade == null) {
            showToastRes(R.string.str_select_grade)
            return
        }
        
        val pickerView = PickerTitleBar<ClassVo>(getString(R.string.str_select_class))
        val dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
            if (CollectionUtils.isEmpty(classList) || options1 >= classList.size) {
                return@OnOptionsSelectListener
            }
            
            val clazz = classList[options1]
            Logger.info("--选择了班级：$clazz")
            
            // Re-picking the same class is a no-op.
            if (selectedClass == clazz) {
                return@OnOptionsSelectListener
            }
            
            selectedClass = clazz
            requireView().findViewById<ControlEditTextView>(R.id.edit_select_class).setText(clazz.classesName)
        }).setLayoutRes(R.layout.dialog_wheel, pickerView).setLineSpacingMultiplier(2.5f).setContentTextSize(18)
            .setDividerColor(ContextCompat.getColor(context!!, R.color.colorPrimary)).setTitleSize(18).build<String>()
        
        pickerView.optionsPicker = dialog
        val options = mutableListOf<String>()
        for (clazz in classList) {
            options.add(clazz.classesName ?: "")
        }
        dialog.setPicker(options)
        dialog.show()
    }
    
    /**
     * Clears the stored selection, the shown text and the list loaded for the previous parent, so
     * the field, the picker and the submit check stay in agreement.
     */
    private fun clearCollege() {
        selectedCollege = null
        collegeList.clear()
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_college).setText("")
    }
    
    /**
     * Same three steps as clearCollege, for the grade level. clearClass below does the same for
     * classes.
     */
    private fun clearGrade() {
        selectedGrade = null
        gradeList.clear()
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_grade).setText("")
    }
    
    private fun clearClass() {
        selectedClass = null
        classList.clear()
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_class).setText("")
    }
    
    /**
     * All five views share this fragment as their listener, and onClick tells them apart by view
     * id. requireView throws if no view exists yet, so this must run from onViewCreated or later.
     */
    private fun setupListeners() {
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_school).setOnClickListener(this)
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_college).setOnClickListener(this)
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_grade).setOnClickListener(this)
        requireView().findViewById<ControlEditTextView>(R.id.edit_select_class).setOnClickListener(this)
        requireView().findViewById<ControlButton>(R.id.btn_submit).setOnClickListener(this)
    }

    /**
     * Only delegates to the base class; this fragment releases nothing of its own here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
