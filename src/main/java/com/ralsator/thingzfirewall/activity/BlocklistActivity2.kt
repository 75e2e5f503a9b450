/*
 * Shows a list of blocked-traffic entries fetched from a firewall endpoint. onCreate wires the
 * views and immediately requests entries with count "0". sendRequest picks an HTTP or HTTPS
 * request form from the stored network mode and records the request kind in CURRENT_RESPONSE.
 * JsonTaskFirewall later calls onJSONResponseListener, which parses the rows into BlocklistModel
 * objects, appends them to the list the adapter shares, and refreshes the RecyclerView.
 */
package com.ralsator.thingzfirewall.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralsator.thingzfirewall.R
import com.ralsator.thingzfirewall.adapters.BlocklistAdapter
import com.ralsator.thingzfirewall.model.BlocklistModel
import com.ralsator.thingzfirewall.util.Constants
import com.ralsator.thingzfirewall.util.JsonTaskFirewall
import com.ralsator.thingzfirewall.util.NetworkModeSingleton
import com.ralsator.thingzfirewall.util.Utility
import org.json.JSONObject

class BlocklistActivity2 : AppCompatActivity(), JsonTaskFirewall.JSONResponseListener {

    private lateinit var IV_Back: ImageView
    private lateinit var listBlockList: MutableList<BlocklistModel>
    private lateinit var rvBlocklist: RecyclerView


    /**
     * Tag of the request last sent; onJSONResponseListener only parses a response while it is
     * "WORKING".
     */
    var CURRENT_RESPONSE = ""

    companion object{
        var isOnScroll = false
        var isFethData = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocklist2)
        initViews()

        /**
         * to move back to previous page
         */
        IV_Back.setOnClickListener { finish() }
    }

    fun initViews() {
        IV_Back = findViewById(R.id.IV_Back)
        rvBlocklist = findViewById(R.id.RV_Blocklist)
        // The adapter holds this same list instance, so rows added in onJSONResponseListener
        // become visible after notifyDataSetChanged.
        listBlockList = ArrayList()
        rvBlocklist.apply {
            adapter = BlocklistAdapter(this@BlocklistActivity2, listBlockList)
            layoutManager = LinearLayoutManager(this@BlocklistActivity2)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            addItemDecoration(DividerItemDecoration(this@BlocklistActivity2, DividerItemDecoration.VERTICAL))
        }


        sendRequest("0")

    }

    fun sendRequest(items: String) {
        // Without Wi-Fi no request is sent and an alert is shown instead.
        if (Utility.isWifiConnected(this)) {
            Utility.showProgress(this)
            try {
                if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttp)
                ) {
                    CURRENT_RESPONSE = "WORKING"
                    // HTTP mode posts a JSON body, e.g. {"count":"0","mode":"2"} for the initial
                    // call.
                    val jsonObject = JSONObject().put("count", items)
                        .put("mode", "2")
                    JsonTaskFirewall(this, jsonObject).execute("/working")
                } else if (NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey)
                        .equals(Constants.NetworkModeHttps)
                ) {
                    CURRENT_RESPONSE = "WORKING"
                    // HTTPS mode sends the same values as a query string, e.g. "?count=0&mode=2"
                    // for items = "0".
                    JsonTaskFirewall(this, "?count=" + items + "&mode=2").execute(Constants.URL_GET_AI_ATTACKS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else {
            Utility.alertNoInternet(
                this, this.getResources().getString(R.string.connection_failed),
                this.getResources().getString(R.string.no_internet_connection)
            )
        }
    }

    override fun onJSONResponseListener(json: Any?) {
        // A non-String result yields null, so the let block below is skipped and no rows are
        // added.
        val response = json as? String
        Utility.hideProgress()

        response?.let {
            try {
                var jObj = JSONObject(it)

                when (CURRENT_RESPONSE) {
                    "WORKING" -> {
                        Utility.hideProgress()

                        // status is read through getString, so both a JSON true and the string
                        // "true" match; any other value leaves the list unchanged.
                        if (jObj.getString("status") == "true") {
                            val rows = jObj.getJSONArray("response")
                            for (i in 0 until rows.length()) {
                                val row = rows.getJSONObject(i)
                                val model = BlocklistModel()
                                model.srcIp = row.getString("source")
                                model.destIp = row.getString("destination")
                                model.time = row.getString("time")
                                // Types 1 to 3 map to localized attack messages; any other type
                                // gets an empty message.
                                model.mesg = when (row.getInt("type")) {
                                    1 -> getString(R.string.attack_1)
                                    2 -> getString(R.string.attack_2)
                                    3 -> getString(R.string.attack_3)
                                    else -> ""
                                }
                                // Rows are only appended, never cleared, so each response adds to
                                // the earlier ones.
                                listBlockList.add(model)
                            }
                            rvBlocklist.adapter?.notifyDataSetChanged()

                        }
                    }
                }
            } catch (e: Exception) {
                // Malformed JSON or a missing key such as "status" or "type" lands here and is
                // only logged.
                e.printStackTrace()
            }
        }


    }

}
