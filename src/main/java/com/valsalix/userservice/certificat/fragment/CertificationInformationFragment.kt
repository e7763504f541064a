/*
 * Shows and edits a certification form, filling it from the view model's loaded record and, on
 * submit, letting the view model validate the fields before navigating on with the returned bean.
 * Two code requests run alongside it. The SMS code is gated by a slider captcha: its block
 * position comes from the view model's codeImage, and its solved offset goes back through
 * verification. The email code is requested directly. Each successful send starts a 60-second
 * countdown that disables its button; these subscriptions live in one CompositeDisposable that is
 * cleared with the view. The country comes either from the loaded record or from an event bus post
 * tagged COUNTRY.
 */
package com.valsalix.userservice.certificat.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valsalix.base.fragment.MvvmBaseFragment
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.utils.StatuUtil
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.bean.network.ZjInfoRes
import com.valsalix.code.util.DensityUtil
import com.valsalix.userservice.R
import com.valsalix.userservice.certificat.fragment.vm.CertificatInformationVM
import com.valsalix.userservice.databinding.FragmentCertificationInformationBinding
import com.valsalix.widght.listener.V2IClickListener
import com.valsalix.widght.swipecaptcha.SwipeCaptchaView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.simple.eventbus.Subscriber

/**
 * Reads its navigation arguments for type and status, and keeps the country, the remarks and four
 * attachment URLs as state between loading, the event bus and submission.
 */
class CertificationInformationFragment :
    MvvmBaseFragment<FragmentCertificationInformationBinding, CertificatInformationVM>() {

    /**
     * Resolved through ARouter on first use; it supplies the phone number, mobile code and country
     * code used by the captcha, the SMS request and the view model factory.
     */
    val service: ILoginInfoService by lazy {
        ARouter.getInstance().navigation(ILoginInfoService::class.java)
    }
    private val disposable = CompositeDisposable()
    /**
     * Set only from the record's remarks when status is 1, and copied into the submitted bean's
     * details.
     */
    var mDetails: String? = null
    /**
     * Set by bindData from the loaded nationality or by onCountry, and passed as is, possibly
     * null, to checkData.
     */
    var country: Country? = null
    /**
     * url1 to url4 hold the loaded idCardReverseUrl, idCardPositiveUrl, handHeldPhoto and videoUrl
     * in that order; each replaces the matching bean field only when non-null.
     */
    var url1: String? = null
    var url2: String? = null
    var url3: String? = null
    var url4: String? = null

    companion object {
        /**
         * Event bus tag that onCountry listens on.
         */
        const val COUNTRY = "country"
    }

    private val layoutId: Int = R.layout.fragment_certification_information

    /**
     * Parsed lazily from the fragment arguments, and requireArguments throws if there are none.
     * type picks the preselected option and goes to the view model factory; status decides whether
     * remarks are shown.
     */
    val fromBundle: CertificationInformationFragmentArgs by lazy {
        CertificationInformationFragmentArgs.fromBundle(
            requireArguments()
        )
    }


    private fun addListener() {
        // Registered with this fragment as lifecycle owner. Back first closes an open captcha
        // panel, and only a press with the panel hidden finishes the activity.
        requireActivity().onBackPressedDispatcher.addCallback(this,object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (viewDataBinding.captchaLayout.visibility == View.VISIBLE) {
                    viewDataBinding.captchaLayout.visibility = View.GONE
                } else {
                    requireActivity().finish()
                }
            }

        })

        viewDataBinding.toolbar.ivLeft.setOnClickListener {
            requireActivity().finish()
        }
        viewDataBinding.swipeCaptchaView.setOnCaptchaMatchCallback(object : SwipeCaptchaView.OnCaptchaMatchCallback{
            override fun matchFailed(swipeCaptchaView: SwipeCaptchaView) {
                ToastUtil.toastShortMessage(R.string.user_validation_failed)
                // Putting the seek bar back to 0 keeps the thumb in step with the reset captcha.
                swipeCaptchaView.resetCaptcha()
                viewDataBinding.captchaSeekBar.progress = 0
            }

            override fun matchSuccess(
                swipeCaptchaView: SwipeCaptchaView,
                endX: Int,
                endY: Int,
                codeImageY: Int
            ) {
                viewDataBinding.captchaLayout!!.visibility = View.GONE
                // Stays disabled until setImage loads the next captcha and enables it again.
                viewDataBinding.captchaSeekBar.isEnabled = false

                // Scale the slider offset to the server's 0..160 range
                val progress =
                    (endX.toFloat() / (DensityUtil.getScreenWidth(requireContext()) - DensityUtil.dp2px(40f) * 2 - DensityUtil.dp2px(
                        24f
                    ) - DensityUtil.dp2px(38f)) * 160f).toInt()

                // The denominator above equals the w1 the codeImage observer uses, so this undoes
                // that mapping: with w1 of 786 px, an endX of 157 gives 157 / 786 × 160 ≈ 31.96,
                // truncated to 31.
                viewModel.verification(
                    service.getUserCountryCode(),
                    service.getUserMobileCode(),
                    service.getPhoneNumber(),
                    progress,
                    codeImageY
                )

            }

        })
        viewDataBinding.captchaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress passes straight through; it matches the swipe value one-to-one only
                // because max is set to maxSwipeValue when tracking starts.
                viewDataBinding.swipeCaptchaView.setCurrentSwipeValue(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Read again on every touch rather than once at setup.
                viewDataBinding.captchaSeekBar.max = viewDataBinding.swipeCaptchaView.maxSwipeValue
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Releasing the thumb asks the captcha view to check where the piece was left.
                viewDataBinding.swipeCaptchaView.matchCaptcha()
            }
        })

        viewDataBinding.captchaClose.setOnClickListener {
            viewDataBinding.captchaLayout!!.visibility = View.GONE
        }

        // The two options act as a radio pair: clicking one gives it the true icon and the other
        // the false icon. Bounds are set by hand because setCompoundDrawablesRelative, unlike its
        // WithIntrinsicBounds variant, uses the drawable's current bounds. The choice is shown
        // only through the icons; the submit handler does not read it.
        viewDataBinding.firstOptionText.setOnClickListener {
            run {
                viewDataBinding.firstOptionText.apply {
                    val drawable: Drawable? = resources.getDrawable(R.mipmap.res_select_true, null)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawablesRelative(drawable, null, null, null)
                }
                viewDataBinding.secondOptionText.apply {
                    val drawable: Drawable? =
                        resources.getDrawable(R.mipmap.res_select_false, null)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawablesRelative(drawable, null, null, null)
                }
            }
        }

        viewDataBinding.secondOptionText.setOnClickListener {
            run {
                viewDataBinding.firstOptionText.apply {
                    val drawable: Drawable? =
                        resources.getDrawable(R.mipmap.res_select_false, null)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawablesRelative(drawable, null, null, null)
                }
                viewDataBinding.secondOptionText.apply {
                    val drawable: Drawable? = resources.getDrawable(R.mipmap.res_select_true, null)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    setCompoundDrawablesRelative(drawable, null, null, null)
                }
            }
        }

        // Starts the captcha flow with the user's mobile code and phone number; the image arrives
        // through the codeImage observer.
        viewDataBinding.serviceTextview75.setOnClickListener {
            getCodeImage(service.getUserMobileCode(), service.getPhoneNumber())
        }
        // The entered text is sent as is, not trimmed.
        viewDataBinding.serviceTextview77.setOnClickListener(object : V2IClickListener {
            override fun onIClick(v: View?) {
                val email = viewDataBinding.emailEdit.text.toString()
                viewModel.sendCodeForEmail(email)
            }
        })
        viewDataBinding.countryText.setOnClickListener(object : V2IClickListener {
            override fun onIClick(v: View?) {
                ARouter.getInstance().build("/main/region")
                    .withBoolean("isFirst", false)
                    .navigation(requireActivity(), 1001)
            }
        })
        viewDataBinding.toolbar.tvCen.setOnClickListener {

        }
        // On submit, all eleven fields are read as raw text and checkData decides validity, and a
        // null bean means nothing happens. Otherwise the loaded attachment URLs and remarks are
        // copied in, and the bean is passed on to the verification screen.
        viewDataBinding.toolbar.ivRight1.setOnClickListener(object :V2IClickListener{
            override fun onIClick(v: View?) {
                val idCard = viewDataBinding.idCardEdit.text.toString()
                val name = viewDataBinding.nameEdit.text.toString()
                val school = viewDataBinding.schoolEdit.text.toString()
                val major = viewDataBinding.majorEdit.text.toString()
                val familyAddress = viewDataBinding.familyAddressEdit.text.toString()
                val companyAddress = viewDataBinding.companyAddressEdit.text.toString()
                val company = viewDataBinding.companyEdit.text.toString()
                val position = viewDataBinding.positionEdit.text.toString()
                val email = viewDataBinding.emailEdit.text.toString()
                val smsCode = viewDataBinding.miBiEdit.text.toString()
                val emailCode = viewDataBinding.jiAdressEdit.text.toString()
                val bean = viewModel.checkData(
                    country,
                    idCard,
                    name,
                    school,
                    major,
                    familyAddress,
                    companyAddress,
                    company,
                    position,
                    email,
                    smsCode,
                    emailCode
                )
                if (bean!=null){
                   url1?.let {
                       bean.url1 = it
                   }
                    url2?.let {
                        bean.url2 = it
                    }
                    url3?.let {
                        bean.url3 = it
                    }
                    url4?.let {
                        bean.url4 = it
                    }
                    mDetails?.let {
                        bean.details = it
                    }
                    findNavController().navigate(
                        CertificationInformationFragmentDirections.actionCertificationInformationFragmentToVerifedFragment(
                            bean
                        )
                    )
                }
            }

        })
    }

    private fun addObserver() {
        viewModel.codeImage.observe(
            this
        ) {
            // A null image hides the captcha panel and stops. Any other value shows the panel with
            // a new block position.
            if (it == null) {
                viewDataBinding.captchaLayout!!.visibility = View.GONE
            }
            if (it == null) {
                return@observe
            }
            // Both coordinates are unpacked the same way: an x of 40960 gives 40960 / 256 − 128 =
            // 32, a slider value in the 0..160 range that matchSuccess scales back to.
            val progress = (it.x / 256 - 128)
            val y = (it.y / 256 - 128)

            // The unscaled y goes to the captcha view, while setImage below gets it scaled to
            // pixels.
            viewDataBinding.swipeCaptchaView.setCodeImageY(y)
            // w is the captcha width left after the margins. The block's X range is w1 (w less 38
            // dp) and its Y range is x (five ninths of w less 28 dp). With w1 of 786 px and
            // progress 32, the block lands at 786 × 32 / 160 ≈ 157 px, and y is scaled by y / 80
            // over x in the same way.
            val w =
                (DensityUtil.getScreenWidth(requireContext()) - DensityUtil.dp2px(40f) * 2 - DensityUtil.dp2px(24f))
            val maxW = w * 5 / 9
            val x = (maxW - DensityUtil.dp2px(28f))
            val w1 = w - DensityUtil.dp2px(38f)

            viewDataBinding.captchaLayout!!.visibility = View.VISIBLE
            setImage((w1 * (progress / 160f)).toInt(), (x * (y / 80f)).toInt())
        }

        viewModel.sendCodeSuccess.observe(
            this
        ) {
            if (it != null && it == 1) {
                // The countdown disables serviceTextview75, the button that opens the captcha, so
                // no new SMS code can be requested until it ends.
                countDown(viewDataBinding.serviceTextview75)
                ToastUtil.toastShortMessage(R.string.user_code_send_success)
                viewModel.closeSendCodeSucces()
                viewModel.closeCodeImage()
            }
        }

        viewModel.netWorkError.observe(
            this
        ) {
            if (it != null && it == 1) {
                ToastUtil.toastImage(viewDataBinding.parent, R.mipmap.res_error_toast_image)
                viewModel.closeNetWorkError()
            }
        }

        viewModel.codeEmailType.observe(
            this
        ) {
            if (it != null) {
                // true means the email code was sent, which starts the countdown on the email
                // button; false only shows a message. In both cases the value is closed
                // afterwards.
                if (it) {
                    ToastUtil.toastShortMessage(R.string.res_light_up_text6)
                    countDown(viewDataBinding.serviceTextview77)
                } else {
                    ToastUtil.toastShortMessage(R.string.res_light_up_text7)
                }
                viewModel.closeEmailCode()
            }

        }

        viewModel.netWorkStatus.observe(
            this
        ) {
            if (it != null && it == 1) {
                // Shows the failure state of the content layout set up by setLoadSir in init;
                // onRetryBtnClick reloads from there.
                showFailure(null)
                viewModel.closeNetWorkStatus()
            }
        }

        viewModel.certificatIntNetworkBean.observe(
            this
        ){
            // Content is shown even for a null record, which leaves the form empty.
            showContent()
            if (it!=null){
                bindData(it)
            }
        }
    }

    private fun bindData(info:ZjInfoRes.ZjInfoRes02){
        // Remarks are shown and kept for resubmission only when status is 1 and the record has
        // remarks.
        if (fromBundle.status == 1) {
            info.remarks?.let {
                viewDataBinding.remarksLayout.visibility = View.VISIBLE
                viewDataBinding.remarksText.text = it
                mDetails = it
            }
        }
       val enname = info.nationality
       val nationalityName = info.nationalityName
       // nationality goes into code and nationalityName into name, with an empty enName. The text
       // here shows only the name, unlike the name(enName) form used by onCountry and initView.
       country = Country(enname, nationalityName, "")
        viewDataBinding.countryText.text = info.nationalityName


        // Each field is filled only when the record has a value, so an absent value leaves
        // whatever is already in the field.
        info.idCard?.let {
            viewDataBinding.idCardEdit.setText(it)
        }
        info.name?.let {
            viewDataBinding.nameEdit.setText(it)
        }
        info.school?.let {
            viewDataBinding.schoolEdit.setText(it)
        }
        info.major?.let {
            viewDataBinding.majorEdit.setText(it)
        }
        info.familyAddress?.let {
            viewDataBinding.familyAddressEdit.setText(it)
        }
        info.companyAddress?.let {
            viewDataBinding.companyAddressEdit.setText(it)
        }
        info.company?.let {
            viewDataBinding.companyEdit.setText(it)
        }
        info.position?.let {
            viewDataBinding.positionEdit.setText(it)
        }
        info.emailAddress?.let {
            viewDataBinding.emailEdit.setText(it)
        }
        info.idCardReverseUrl?.let {
            this.url1 = it
        }
        info.idCardPositiveUrl?.let {
            this.url2 = it
        }
        info.handHeldPhoto?.let {
            this.url3 = it
        }
        info.videoUrl?.let {
            this.url4 = it
        }

    }

    /**
     * Disables v and counts down from 60. intervalRange emits 1 to 60 one second apart, so the
     * label reads 60 at once and then 59 down to 0. After the 60th tick, onComplete enables v with
     * the recapture text; an error instead enables it with the get-code text.
     */
    @SuppressLint("StringFormatMatches", "StringFormatInvalid")
    private fun countDown(v: TextView) {
        v.isEnabled = false
        v.text = getString(R.string.res_recapture_code, 60)
        Observable.intervalRange(1, 60, 1, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long>{
                override fun onSubscribe(d: Disposable) {
                    // The SMS and email countdowns are both kept, so both end with the view.
                    disposable.add(d)
                }

                override fun onNext(t: Long) {
                    v.text = getString(R.string.res_recapture_code, 60 - t)
                    v.isEnabled = false
                }

                override fun onError(e: Throwable) {
                    v.isEnabled = true
                    v.setText(R.string.service_get_code)
                }

                override fun onComplete() {
                    v.isEnabled = true
                    v.setText(R.string.service_recapture_code1)
                }

            })
    }

    /**
     * The mobile code is passed as areaCode, and an empty one skips the request, so no captcha
     * appears.
     */
    private fun getCodeImage(areaCode: String, phoneNum: String) {
        if (TextUtils.isEmpty(areaCode)) {
            return
        }
        viewModel.getCodeImage(areaCode, phoneNum)
    }

    /**
     * Sets the title from the view model, shows the phone number and, if a country is already set,
     * shows it as name(enName). The first option is preselected only when type is 0; otherwise
     * neither icon is changed here.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        StatuUtil.setStatusBlack(requireActivity(), viewDataBinding.statusBarView)
        viewDataBinding.toolbar.setToolbarbg1(R.color.transparent)
        viewDataBinding.toolbar.tvCen.setText(viewModel.getTitleText())
        viewDataBinding.phoneText.text = service.getPhoneNumber()
        country?.let {
            viewDataBinding.countryText.text = it.name + "(" + it.enName + ")"
        }
        if (fromBundle.type == 0){
            viewDataBinding.firstOptionText.apply {
                val drawable: Drawable? = resources.getDrawable(R.mipmap.res_select_true, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawablesRelative(drawable, null, null, null)
            }
            viewDataBinding.secondOptionText.apply {
                val drawable: Drawable? =
                    resources.getDrawable(R.mipmap.res_select_false, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawablesRelative(drawable, null, null, null)
            }
        }
    }


    /**
     * Loads the local background as a bitmap, then resets and enables the seek bar, and places the
     * block before calling createCaptcha.
     */
    private fun setImage(x: Int, y: Int) {
        Glide.with(this)
            .asBitmap()
            .load(R.drawable.user_bg_code1)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    viewDataBinding.swipeCaptchaView.setImageBitmap(resource)
                    viewDataBinding.captchaSeekBar.progress = 0
                    viewDataBinding.captchaSeekBar.isEnabled = true
                    viewDataBinding.swipeCaptchaView.setBlockPosition(x, y)
                    viewDataBinding.swipeCaptchaView.createCaptcha()
                }
            })
    }

    override fun getLayoutId(): Int = layoutId
    /**
     * setLoadSir comes first, so the content layout is set up before any observer calls
     * showContent or showFailure.
     */
    override fun init() {

        setLoadSir(viewDataBinding.contentLayout)
        initView()
        addListener()
        addObserver()
    }

    /**
     * Receives country choices posted on the COUNTRY tag and replaces the loaded one; this value
     * is what checkData gets on submit.
     */
    @Subscriber(tag = COUNTRY)
    @SuppressLint("SetTextI18n")
    fun onCountry(country: Country) {
        this.country = country
        viewDataBinding.countryText.text = country.name + "(" + country.enName + ")"
    }

    override fun onRetryBtnClick() {
        viewModel.loadData()
    }

    override fun onDestroyView() {
        // Clearing stops any running countdown so its callbacks no longer touch this view's
        // TextViews. clear, unlike dispose, leaves the container usable if the view is created
        // again.
        disposable.clear()
        super.onDestroyView()
    }

    /**
     * The factory gets the application, the base class's dialog, the navigation type and the login
     * service. ViewModelProvider returns the existing instance for this fragment if there is one.
     */
    override fun getViewmodel(): CertificatInformationVM {
        return ViewModelProvider(
            this,
            CertificatInformationVM.Factory(
                requireActivity().application,
                dialog,
                fromBundle.type,
                service
            )
        )[CertificatInformationVM::class.java]
    }


    /**
     * bindData fills code, name and enName with nationality, nationalityName and an empty string.
     */
    data class Country(var code: String, var name: String, var enName: String)
}
