package cn.velrovo.utilscore

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import cn.velrovo.utilscore.logging.Logger
import cn.velrovo.utilscore.widget.DrawableCenterTextView
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import cn.velrovo.utilscore.widget.NetStatusView
import cn.velrovo.utilscore.widget.RoundRectDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsCoreTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun loadingDialogShowsItsMessageAndDismisses() {
        val dialog = LoadingDialogFragment().setMessage("加载中…")
        dialog.show(activity.supportFragmentManager, LoadingDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val message = dialog.requireView().findViewById<TextView>(R.id.util_core_loading_message)!!
        assertEquals("加载中…", message.text.toString())
        assertTrue(dialog.dialog!!.isShowing)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag(LoadingDialogFragment.TAG) == null)
    }

    @Test
    fun netStatusViewShowsEachStateAndRetries() {
        NetStatusView.setDefaultConfig(null)
        val parent = FrameLayout(activity)
        val content = View(activity).apply { id = View.generateViewId() }
        parent.addView(content, ViewGroup.LayoutParams(10, 10))
        activity.setContentView(parent)
        val status = NetStatusView.wrap(content)
        var retries = 0
        status.setOnRetryClickListener { retries++ }
        status.setEmptyViewText("暂无数据")
        status.showEmpty()
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals("暂无数据", status.findViewById<TextView>(R.id.tv_empty)!!.text.toString())
        status.showLoading()
        assertFalse(status.findViewById<View>(R.id.tv_empty)!!.isShown)
        status.showError()
        visibleRetry(status).performClick()
        status.showNoNetwork()
        visibleRetry(status).performClick()
        assertEquals(2, retries)
        status.showContent()
        assertEquals(View.GONE, status.visibility)
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun netStatusViewDeclaredAroundItsContentShowsIt() {
        NetStatusView.setDefaultConfig(null)
        val content = View(activity).apply { id = View.generateViewId() }
        // As the layout inflater builds it: the XML child is added, then onFinishInflate runs.
        val status = object : NetStatusView(activity) {
            init {
                addView(content)
                onFinishInflate()
            }
        }
        activity.setContentView(status)
        assertFalse(content.isShown)
        status.showContent()
        assertTrue(content.isShown)
    }

    private fun visibleRetry(status: NetStatusView): View {
        for (i in 0 until status.childCount) {
            val child = status.getChildAt(i)
            if (child.visibility == View.VISIBLE) return child.findViewById(R.id.net_status_retry)!!
        }
        throw AssertionError("no visible state")
    }

    @Test
    fun loggerHonoursTheDebugSwitch() {
        val app = RuntimeEnvironment.getApplication()
        UtilsCore.get().setApplication(app).setLogPrefix("Test_ ").setDebug(false).build()
        ShadowLog.clear()
        Logger.debug("d %s", 1)
        Logger.info("i")
        Logger.error("e %d", 2)
        assertEquals(listOf("e 2"), ShadowLog.getLogs().map { it.msg })
        assertEquals(Log.ERROR, ShadowLog.getLogs()[0].type)
        UtilsCore.get().setDebug(true).build()
        ShadowLog.clear()
        Logger.debug("d %s", 1)
        Logger.info("i")
        assertEquals(listOf("d 1", "i"), ShadowLog.getLogs().map { it.msg })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundRectDrawableDrawsWithTheAlphaSetOnIt() {
        val drawable = RoundRectDrawable(Color.RED).apply { setBounds(0, 0, 40, 40); alpha = 128 }
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        assertEquals(128f, Color.alpha(bitmap.getPixel(20, 20)).toFloat(), 1f)
    }

    @Test
    fun drawableCenterTextViewCentresDrawableWithText() {
        val view = DrawableCenterTextView(activity, null)
        view.text = "跑步"
        val icon = GradientDrawable().apply { setSize(40, 40); setBounds(0, 0, 40, 40) }
        view.setCompoundDrawables(icon, null, null, null)
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        assertTrue(view.measuredWidth >= 40 + view.paint.measureText("跑步"))
        view.layout(0, 0, 400, 80)
        var shift: Float? = null
        view.draw(object : Canvas(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888)) {
            override fun translate(dx: Float, dy: Float) {
                if (shift == null) shift = dx
                super.translate(dx, dy)
            }
        })
        val body = 40 + view.paint.measureText("跑步") + view.compoundDrawablePadding
        assertEquals((400 - view.paddingLeft - view.paddingRight - body) / 2, shift!!, 1f)
    }
}
