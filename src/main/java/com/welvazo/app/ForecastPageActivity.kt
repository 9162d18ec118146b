/*
 * The app that the widget's body opens: it takes the widget's ACTION_VIEW of the forecast page
 * (https://exampleweather.example/?lat=…&lon=…&name=…) and shows that page.
 */
package com.welvazo.app

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class ForecastPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = WebView(this)
        setContentView(page)
        intent.dataString?.let { page.loadUrl(it) }
    }
}
