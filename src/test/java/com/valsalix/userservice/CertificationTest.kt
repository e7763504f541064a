/*
 * Robolectric tests for the certification form hosted in a navigation graph inside
 * CertificationActivity. Each test logs in with a country, dial code and phone number, replaces
 * the computation scheduler with a TestScheduler so countdowns move only when the test advances
 * the clock, and queues every server answer before opening the screen. Answers are consumed in
 * request order: the saved form record first, then captcha, verification or email calls as the
 * test taps. The helpers find the form fragment two navigation levels down, build the toasts it
 * should show from string resources, and let simulated time pass so a repeated tap is not dropped.
 */
package com.valsalix.userservice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.valsalix.AppTest
import com.valsalix.AppTest.idleUntil
import com.valsalix.AppTest.proto
import com.valsalix.AppTest.url
import com.valsalix.bean.certification.CertificatIntBean
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.network.CodeImageRes.CodeImageRes01
import com.valsalix.bean.network.CodeImageRes.CodeImageRes02
import com.valsalix.bean.network.NoDataRes.NoData01
import com.valsalix.bean.network.SysEmailApiSendDto.SysEmailApiSendDto01
import com.valsalix.bean.network.SysGetVerificationImagesDto.SysGetVerificationImagesDto01
import com.valsalix.bean.network.SysVerificationImagesDto.SysVerificationImagesDto01
import com.valsalix.bean.network.ZjInfoRes.ZjInfoRes01
import com.valsalix.bean.network.ZjInfoRes.ZjInfoRes02
import com.valsalix.userservice.certificat.CertificationActivity
import com.valsalix.userservice.certificat.fragment.CertificationInformationFragment
import com.valsalix.userservice.certificat.fragment.VerifedFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.valsalix.main.region.RegionActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CertificationTest {

    private lateinit var server: MockWebServer
    private val app get() = RuntimeEnvironment.getApplication()

    // The countdown's interval runs on the computation scheduler: a clock the tests move.
    private val clock = TestScheduler()
    /**
     * Kept so a test can drive the host through pause, stop and destroy itself.
     */
    private lateinit var host: ActivityController<CertificationActivity>

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
        AppTest.login(SysUserBean().apply { countryCode = "DE"; mobileCode = "49"; phoneNumber = "0151234" })
        // Set before any screen opens, so every later use of the computation scheduler gets the
        // test clock; reset in stop.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun stop() {
        server.shutdown()
        RxJavaPlugins.reset()
    }

    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * A missing field's toast is the prompt text followed by the field's name.
     */
    private fun please(id: Int) = str(R.string.res_please_enter) + str(id)
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * A success with no data, which leaves the form empty.
     */
    private fun none() = proto(ZjInfoRes01.newBuilder().setCode(1).build())
    /**
     * The message carries the code, such as "m0", so two answers can be told apart.
     */
    private fun code(c: Int) = proto(NoData01.newBuilder().setCode(c).setMsg("m$c").build())

    /** Opens the host as a caller would and waits for the saved form's answer. */
    private fun open(status: Int, type: Int, vararg answers: MockResponse): CertificationInformationFragment {
        // Answers are queued in the order the screen will ask for them.
        answers.forEach(server::enqueue)
        val intent = Intent(app, CertificationActivity::class.java).putExtra("status", status).putExtra("type", type)
        host = Robolectric.buildActivity(CertificationActivity::class.java, intent).setup()
        var f: CertificationInformationFragment? = null
        idleUntil {
            // The activity's navigation fragment holds the form as its own primary child.
            f = host.get().supportFragmentManager.primaryNavigationFragment?.childFragmentManager
                ?.primaryNavigationFragment as? CertificationInformationFragment
            // A null dialog compares as null, not false, so this waits until the loading dialog
            // exists and has closed.
            f?.dialog?.isShowing == false
        }
        return f!!
    }

    // A second tap on the same view within 500 ms is dropped.
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun savedRecordFillsTheFormAndTheFullFormReachesVerifedWithTheBean() {
        val data = ZjInfoRes02.newBuilder().setRemarks("blurred").setNationality("FR").setNationalityName("France")
            .setIdCard("ID1").setName("Ann").setSchool("S").setMajor("M").setFamilyAddress("H").setCompanyAddress("W")
            .setCompany("C").setPosition("P").setEmailAddress("a@b.c").setIdCardReverseUrl("u1")
            .setIdCardPositiveUrl("u2").setHandHeldPhoto("u3").setVideoUrl("u4")
        // Status 1 and type 0 load a saved record; type 0 gives the first title.
        val f = open(1, 0, proto(ZjInfoRes01.newBuilder().setCode(1).setData(data).build()))
        val b = f.viewDataBinding
        assertEquals("http://app.example/app/userInfoTemp/getIntermediateByUserId", server.takeRequest().url)
        assertEquals(View.VISIBLE, b.remarksLayout.visibility)
        assertEquals("blurred", b.remarksText.text.toString())
        assertEquals("France", b.countryText.text.toString())
        assertEquals("Ann", b.nameEdit.text.toString())
        // The phone number comes from the logged-in user, not from the record.
        assertEquals("0151234", b.phoneText.text.toString())
        assertEquals(str(R.string.res_int_certificat_title1), b.toolbar.tvCen.text.toString())

        // The label opens the region picker.
        b.countryText.performClick()
        val picker = shadowOf(f.requireActivity()).nextStartedActivityForResult
        assertEquals(RegionActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(1001, picker.requestCode)
        // The picker is opened as a repeat visit, not a first run.
        assertFalse(picker.intent.getBooleanExtra("isFirst", true))

        // The saved country has no English name: the check stops there until the picker's answer.
        b.toolbar.ivRight1.performClick()
        idleUntil { toast() == please(R.string.res_int_certificat_text1) }
        EventBus.getDefault().post(CertificationInformationFragment.Country("DE", "Germany", "Deutschland"), "country")
        // The label shows the posted country's second name with its third in brackets.
        assertEquals("Germany(Deutschland)", b.countryText.text.toString())
        b.miBiEdit.setText("1234")
        b.jiAdressEdit.setText("5678")
        // Lets the double-tap window pass so the second submit is not dropped.
        later()
        b.toolbar.ivRight1.performClick()

        var verifed: VerifedFragment? = null
        idleUntil { verifed = f.parentFragmentManager.primaryNavigationFragment as? VerifedFragment; verifed != null }
        // The bean takes the new country code DE in place of the saved FR, the two typed numbers,
        // and the remarks last.
        assertEquals(
            CertificatIntBean("DE", "ID1", null, "Ann", "S", "M", "H", "W", "C", "P", "a@b.c", "1234", "5678",
                "u1", "u2", "u3", "u4", "blurred"),
            verifed!!.bean
        )
    }

    @Test
    fun aFailureRetriesThenTheEmptyFormStopsAtItsFirstEmptyField() {
        // The first load fails with a 500; the empty record is kept for the retry.
        val f = open(0, 1, MockResponse().setResponseCode(500), none())
        val b = f.viewDataBinding
        // The failure view is the second child of the content layout's parent.
        val failure = (b.contentLayout.parent as ViewGroup).getChildAt(1)
        assertEquals(View.GONE, b.contentLayout.visibility)
        assertEquals(View.VISIBLE, failure.visibility)

        failure.performClick()
        idleUntil { b.contentLayout.visibility == View.VISIBLE }
        assertEquals(View.GONE, failure.visibility)
        assertEquals(View.GONE, b.remarksLayout.visibility)
        assertEquals("", b.idCardEdit.text.toString())
        // Type 1 gives the second title.
        assertEquals(str(R.string.res_int_certificat_title2), b.toolbar.tvCen.text.toString())

        EventBus.getDefault().post(CertificationInformationFragment.Country("DE", "Germany", "Deutschland"), "country")
        b.toolbar.ivRight1.performClick()
        idleUntil { toast() == please(R.string.res_int_certificat_text2) }
        // The check stops at the first empty field after the country, and navigation stays on the
        // form.
        assertEquals(R.id.certificationInformationFragment, f.findNavController().currentDestination!!.id)
    }

    @Test
    fun aMissedCaptchaResetsAMatchedOneSendsTheCodeAndTheButtonCountsDown() {
        // Each coordinate is sent offset by 128 and times 256; the check request later carries 160
        // and 40, as in (160 + 128) * 256 = 73728 giving 160.
        val image = CodeImageRes02.newBuilder().setX((160 + 128) * 256).setY((40 + 128) * 256)
        // Four answers: the empty record, the captcha image, the accepted check and the later
        // email send.
        val f = open(0, 0, none(), proto(CodeImageRes01.newBuilder().setCode(1).setData(image).build()), code(1), code(1))
        val b = f.viewDataBinding
        b.serviceTextview75.performClick()
        idleUntil { b.swipeCaptchaView.drawable != null }
        later()
        assertEquals(View.VISIBLE, b.captchaLayout.visibility)
        assertTrue(b.swipeCaptchaView.maxSwipeValue > 0)

        val seek = shadowOf(b.captchaSeekBar).onSeekBarChangeListener
        fun swipe(to: Int) {
            seek.onStartTrackingTouch(b.captchaSeekBar)
            b.captchaSeekBar.progress = to
            seek.onStopTrackingTouch(b.captchaSeekBar)
        }
        // A third of the way misses, and the queued answers show the miss is decided without any
        // request.
        swipe(b.swipeCaptchaView.maxSwipeValue / 3)
        idleUntil { toast() == str(R.string.user_validation_failed) }
        assertEquals(0, b.captchaSeekBar.progress)
        assertEquals(View.VISIBLE, b.captchaLayout.visibility)
        // Back closes the captcha first.
        f.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, b.captchaLayout.visibility)
        assertFalse(f.requireActivity().isFinishing)

        // The block sits at the far end (160 on the server's scale).
        swipe(b.swipeCaptchaView.maxSwipeValue)
        assertEquals(View.GONE, b.captchaLayout.visibility)
        idleUntil { toast() == str(R.string.user_code_send_success) }
        // Skips the form request; the next two are the image fetch and the check.
        server.takeRequest()
        val asked = server.takeRequest()
        assertEquals("http://app.example/api/verificationImages/getVerificationImages", asked.url)
        val ask = SysGetVerificationImagesDto01.parseFrom(asked.body.readByteArray())
        // The leading zero of the stored phone number is dropped in both requests.
        assertEquals("151234", ask.mobile)
        assertEquals("49", ask.mobileCode)
        val check = SysVerificationImagesDto01.parseFrom(server.takeRequest().body.readByteArray())
        assertEquals(listOf(160, 40, "DE", "151234"), listOf(check.x, check.y, check.countryCode, check.mobile))

        assertFalse(b.serviceTextview75.isEnabled)
        // The send button is disabled and counts down from 60.
        assertEquals(str(R.string.res_recapture_code, 60), b.serviceTextview75.text.toString())

        // The email code's countdown runs beside it; both stop with the screen, and no tick
        // reaches the detached fragment.
        b.emailEdit.setText("a@b.c")
        b.serviceTextview77.performClick()
        idleUntil { toast() == str(R.string.res_light_up_text6) }
        val errors = ArrayList<Throwable>()
        // Collects anything RxJava would otherwise report, so a tick reaching the destroyed
        // fragment shows up here.
        RxJavaPlugins.setErrorHandler { errors += it }
        host.pause().stop().destroy()
        // Advancing the clock after destroy would fire the next tick of both countdowns if they
        // were still running.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun theEmailCodeRefusedThenSentStartsTheCountdown() {
        // Three answers: the empty record, a refused email send and an accepted one.
        val f = open(0, 0, none(), code(0), code(1))
        val b = f.viewDataBinding
        // Type 0 selects the first option; the two toggle like radio buttons.
        fun icons() = listOf(b.firstOptionText, b.secondOptionText).map { shadowOf(it.compoundDrawablesRelative[0]).createdFromResId }
        assertEquals(listOf(R.mipmap.res_select_true, R.mipmap.res_select_false), icons())
        b.secondOptionText.performClick()
        assertEquals(listOf(R.mipmap.res_select_false, R.mipmap.res_select_true), icons())

        b.emailEdit.setText("a@b.c")
        b.serviceTextview77.performClick()
        // A refused send toasts and leaves the button enabled.
        idleUntil { toast() == str(R.string.res_light_up_text7) }
        assertTrue(b.serviceTextview77.isEnabled)

        // Lets the double-tap window pass before tapping again.
        later()
        b.serviceTextview77.performClick()
        idleUntil { toast() == str(R.string.res_light_up_text6) }
        assertFalse(b.serviceTextview77.isEnabled)
        // Skips the form request; the next one is the first email attempt, and both attempts use
        // the same endpoint.
        server.takeRequest()
        val sent = server.takeRequest()
        assertEquals("http://app.example/api/email/sendAuthCode", sent.url)
        assertEquals("a@b.c", SysEmailApiSendDto01.parseFrom(sent.body.readByteArray()).emailAddress)
        // Each poll moves the clock one second until the countdown ends and the button is enabled
        // again.
        idleUntil { clock.advanceTimeBy(1, TimeUnit.SECONDS); b.serviceTextview77.isEnabled }
        assertEquals(str(R.string.service_recapture_code1), b.serviceTextview77.text.toString())
        // With no captcha open, back finishes the screen.
        f.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertTrue(f.requireActivity().isFinishing)
    }
}
