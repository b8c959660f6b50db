package com.xd.wifi.mediumcloud.ui.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.apix.KSDRetrofitClient
import com.xd.wifi.mediumcloud.apix.NEW_URL
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ActivityRecorder
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.util.UserPrefs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class KSDH5Activity : AppCompatActivity() {
    /**
     * For a type other than 0, this value is matched against the agreement keys. onPageFinished
     * also uses it as the AgreementPrefs key whose stored URL's host decides which pages receive
     * the token.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    /**
     * The default is 0 when the extra is missing, and 0 always triggers a network fetch before
     * loading. Any other value tries the cached URL first.
     */
    private var mType = 0

    /**
     * Set after the first token injection on API 19 and above, so later page finishes in the same
     * activity skip it. Nothing resets it.
     */
    var isLoad = false
    /**
     * Filled from the redirect_url query parameter of intercepted payment URLs. In this class it
     * is only ever written.
     */
    private var redirect_url:String?=""
    private var agreementJob: Job? = null

    /**
     * The top bar shows whatever title each loaded page reports.
     */
    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle: TextView = findViewById(R.id.tv_title)
            tvTitle.text = title
        }
    }
    val webViewClient: WebViewClient = object : WebViewClient() {
        // Every branch returns true, so the WebView never follows a link by itself. Each URL is
        // either loaded again explicitly or handed to another app.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            return try {
                // URLs with this prefix are loaded again with an explicit Referer header, and
                // their redirect_url parameter is kept in the field.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin")) {
                    redirect_url=Uri.parse(url).getQueryParameter("redirect_url")
                        val extraHeaders: MutableMap<String, String> = HashMap()
                        extraHeaders["Referer"] = "https://h5.example/"
                        findViewById<WebView>(R.id.webView).loadUrl(url,extraHeaders)
                    true
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // 使用微信支付
                    val intent = Intent()
                    // The weixin scheme link goes to whichever app handles ACTION_VIEW for it. If
                    // no app does, startActivity throws ActivityNotFoundException, which the catch
                    // below handles.
                    intent.action=Intent.ACTION_VIEW
                    intent.data= Uri.parse(url)
                    startActivity(intent)
                    true
                } else {
                    //保留其他协议和链接
                    findViewById<WebView>(R.id.webView).loadUrl(url)
                    true
                }
            } catch (e: Exception) {
                // Any exception from the branches above ends up here, not only a missing app. The
                // toast text is fixed, and the WebView steps back one history entry.
                ToastUtils.show("检测到您还未安装微信")
                findViewById<WebView>(R.id.webView).goBack()
                true
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler,
            e: SslError?
        ) {
            // Cancelling the handler stops the load of any page whose certificate fails
            // validation, and the user is not asked.
            sslErrorHandler.cancel()
        }


        override fun onPageFinished(view: WebView?, url: String?) {
            val pageHost = url?.let { Uri.parse(it).host }
            val agreementHost = mUrl?.let { AgreementPrefs.get(it) }?.let { Uri.parse(it).host }
            if (pageHost.isNullOrEmpty() || !pageHost.equals(agreementHost, ignoreCase = true)) {
                return
            }
            // On API 19 and above, evaluateJavascript runs at most once per activity because of
            // isLoad. Older versions use a javascript: URL and run on every matching page finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isLoad) {
                    // The token comes from UserPrefs and is placed directly inside the script
                    // string.
                    findViewById<WebView>(R.id.webView).evaluateJavascript(
                        "window.localStorage.setItem('token','${UserPrefs.getInstance()["token"]}');",
                        null
                    )
                    isLoad = true
                }
            } else {
                findViewById<WebView>(R.id.webView).loadUrl(
                    "javascript:(function(){window.localStorage.setItem('token','" +
                            UserPrefs.getInstance()["token"] + "')})()"
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the webView, tv_title, rl_top and iv_back ids, because later
        // lookups use them.
        setContentView(setLayoutId())
        try {
            // An exception from forcing portrait is ignored so that creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (ignored: Exception) {
        }
        // Paired with the unregister call in onDestroy.
        ActivityRecorder.getInstance().register(this)
        initImmersionBar()
        // This must run after setContentView, since initViewsAndEvents looks up views in the
        // layout.
        initData()
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color_FFFFFF)
            .init()
    }

     protected fun getBundleExtras(extras: Bundle) {
        // Missing extras become an empty string and 0. An empty url with a nonzero type matches no
        // branch and loads nothing. With type 0, it is fetched and then ends on the error URL.
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
        mType = extras.getInt("type", 0)
    }

     protected fun initViewsAndEvents() {
        StatusBarHelper.fitToStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this, false)
         // The clients and settings are set before any loadUrl, so they apply to the first page.
         initWebView()
        // With a nonzero type, the fetch runs only when the cache is empty for a known key. An
        // unknown key with a nonzero type leaves the WebView blank.
        if(mType==0){
            getAgreementList()
        }
        else{
            when (mUrl) {
                "user_agreement" -> {
                    if (!AgreementPrefs.get("user_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("user_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "detailed_list_agreement" -> {
                    if (!AgreementPrefs.get("detailed_list_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("detailed_list_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "privacy_agreement" -> {
                    if (!AgreementPrefs.get("privacy_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("privacy_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                "sdk_list_agreement" -> {
                    if (!AgreementPrefs.get("sdk_list_agreement").isNullOrEmpty()) {
                        findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("sdk_list_agreement"))
                    } else {
                        getAgreementList()
                    }
                }

                else -> {

                }
            }
        }

        initListener()
    }

    /**
     * Starts a coroutine that refreshes the cached agreement URLs from the server and then hands
     * control to loadWebView. The job is kept in agreementJob so that onDestroy can cancel it.
     */
    private fun getAgreementList() {

        // The job runs on the main thread and is cancelled in onDestroy, so loadWebView never runs
        // after the activity is destroyed.
        agreementJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // A new client is built on each call.
                val apiService = KSDRetrofitClient(NEW_URL).service
                val ksdApiResult = apiService.getAgreementConfig()
                // The cache changes only on code 200 with a non-null list. On any other result,
                // earlier cached values stay.
                if (ksdApiResult.code == 200&&ksdApiResult.data!=null) {
                    ksdApiResult.data.forEach {
                        // protocolType 1 maps to privacy, 2 to user, 7 to sdk list and 8 to
                        // detailed list. Null entries and other types are skipped, and when two
                        // entries share a type, the later one overwrites the earlier.
                        if (it != null && it.protocolType != null&&it.protocolType==1) {
                            AgreementPrefs.put("privacy_agreement", it.protocolUrl)
                        }
                        if (it != null && it.protocolType != null&&it.protocolType==2) {
                            AgreementPrefs.put("user_agreement", it.protocolUrl)
                        }
                        if (it != null && it.protocolType != null&&it.protocolType==7) {
                            AgreementPrefs.put("sdk_list_agreement", it.protocolUrl)
                        }
                        if (it != null && it.protocolType != null&&it.protocolType==8) {
                            AgreementPrefs.put("detailed_list_agreement", it.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // This runs whether or not the fetch succeeded, so a failed fetch with an empty cache
            // ends on the error URL; a cancelled job loads nothing.
            if (isActive) loadWebView()
        }

    }

    private fun loadWebView() {
        when (mUrl) {
            "user_agreement" -> {
                if (!AgreementPrefs.get("user_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("user_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "detailed_list_agreement" -> {
                if (!AgreementPrefs.get("detailed_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("detailed_list_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "privacy_agreement" -> {
                if (!AgreementPrefs.get("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("privacy_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            "sdk_list_agreement" -> {
                if (!AgreementPrefs.get("sdk_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(AgreementPrefs.get("sdk_list_agreement"))
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }
            }

            else -> {
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }

    private fun initWebView() {
        // JavaScript must be on for the localStorage token script in onPageFinished to run.
        val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = webChromeClient

        settings.setAppCacheEnabled(false)
        // With the app cache off and LOAD_NO_CACHE, each load goes to the network instead of
        // stored copies.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true)
        // A wide viewport with single-column layout, zoom controls and a 12 default font size set
        // how agreement text is shown.
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.setDisplayZoomControls(true)
        settings.defaultFontSize = 12
    }




    override protected fun onResume() {
        super.onResume()
        // resumeTimers affects JavaScript timers for every WebView in the process, not only this
        // one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }

     /**
      * Without extras, mUrl stays null and mType stays 0, so the config is fetched and loadWebView
      * ends on the error URL.
      */
     fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }

    fun initListener() {
        // The back icon closes the activity rather than going back in the page history.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { finish() })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key also closes the activity instead of moving back in WebView history. The
        // event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called once in onCreate to choose the content layout.
     */
    fun setLayoutId(): Int = R.layout.sj_app_web_activity

    override fun onDestroy() {
        super.onDestroy()
        ActivityRecorder.getInstance().unregister(this)
        agreementJob?.cancel()
        try {
            // Child views are removed before the WebView is destroyed. Any exception here is
            // ignored so that teardown finishes.
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (ignored: Exception) {
        }
    }

}
