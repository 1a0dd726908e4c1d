/*
 * Shows an about popup with the app name and version and a three-row list whose taps open the
 * official website, the store rating page or the follow link, then close the popup. List positions
 * 0 to 2 in the click listener must stay in the same order as the rows added to data.
 */
package com.zenrimex.carcamcorder.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.zenrimex.carcamcorder.core.ui.BasePopup

/**
 * parent must not be null, because the non-null assertion throws before the base popup is built.
 */
class AboutPopup(context: Context, parent: View?) : BasePopup(
    context, parent!!, R.layout.popup_about) {

    init {

        val appName = context.getString(R.string.app_name)
        ProVersionChecker.instance.isProBuild(context)

        val txtVersion = contentView.findViewById<View>(R.id.appVersion) as TextView
        txtVersion.text = "$appName ${CoreApplication.companion.versionName}"

        val listView = contentView.findViewById<ListView>(R.id.listView)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position follows the row order of data below: 0 is the official website, 1 is
                // rate app and 2 is follow me. Any other position only dismisses the popup.
                when (position) {
                    0 -> {
                        val uri = Uri.parse(mContext.getString(R.string.official_site))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        mContext.startActivity(intent)
                    }

                    1 -> {

                        val applicationContext = context.applicationContext
                        // Opens the store listing for this app's own package name. A device without
                        // an app store has nothing to open it, and the popup just closes.
                        val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            mContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }

                    2 -> {
                        val uri = Uri.parse(mContext.getString(R.string.follow_me_url))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        mContext.startActivity(intent)
                    }

                    else -> {
                    }
                }

                // Runs after every branch, including the swallowed store failure, so any tap
                // closes the popup.
                popupWindow.dismiss()
            }
        }

        // Each row is a one-key map, and SimpleAdapter binds the value under "text" to the
        // popup_item view of popup_listitem.
        val data = ArrayList<HashMap<String, CharSequence>>()
        data.add(hashMapOf("text" to context.getText(R.string.official_website)))
        data.add(hashMapOf("text" to context.getText(R.string.rate_app)))
        data.add(hashMapOf("text" to context.getText(R.string.follow_me)))


        val simpleAdapter = SimpleAdapter(
            context, data, R.layout.popup_listitem, arrayOf("text"),
            intArrayOf(R.id.popup_item)
        )
        listView.adapter = simpleAdapter
    }
}
