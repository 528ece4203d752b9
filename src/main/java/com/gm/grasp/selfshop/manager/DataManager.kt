/*
 * Reads and writes the app's saved settings in one private preferences file. Each value is turned
 * into JSON with Gson and kept under its own key, except clientShiftKey, which is stored as a
 * plain string. Each getter parses the JSON again, so changing a returned object saves nothing
 * until it is passed back to a save method or setter. Saving null removes the key, and reading a
 * missing key gives null. Every call goes through PosApp.app, so this works only after the
 * application's onCreate has run.
 */
package com.gm.grasp.selfshop.manager

import android.content.Context

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.model.BindData
import com.gm.grasp.selfshop.model.PrintConfigData
import com.gm.grasp.selfshop.model.ReceiptTemplateConfigData
import com.gm.grasp.selfshop.net.entity.AccountInfo
import com.gm.grasp.selfshop.net.entity.User
import com.google.gson.Gson

/** What the app keeps between starts, as JSON in SharedPreferences; the logged-in user only in memory. */
object DataManager {
    private const val BIND_DATA = "bindData"
    private const val SHIFT_KEY = "clientShiftKey"
    private const val ACCOUNT = "loginAccountInfo"
    private const val PRINT_CONFIG = "printConfigData"
    private const val RECEIPT_CONFIG = "receiptTemplateConfigData"
    private const val DOUBLE_SCREEN = "doubleScreenSetting"

    private val gson = Gson()
    private val prefs get() = PosApp.app.getSharedPreferences("selfshop", Context.MODE_PRIVATE)

    private fun <T> read(key: String, cls: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, cls) }

    private fun save(key: String, value: Any?) {
        // apply writes in the background, but reads in this process see the new value at once.
        if (value == null) remove(key) else prefs.edit().putString(key, gson.toJson(value)).apply()
    }

    private fun remove(key: String) = prefs.edit().remove(key).apply()

    /**
     * Held in memory only; reading it before it is assigned throws.
     */
    lateinit var user: User

    /**
     * A missing key reads as an empty string.
     */
    var clientShiftKey: String
        get() = prefs.getString(SHIFT_KEY, "") ?: ""
        set(value) = prefs.edit().putString(SHIFT_KEY, value).apply()

    fun getBindData(): BindData? = read(BIND_DATA, BindData::class.java)

    fun saveBindData(b: BindData) = save(BIND_DATA, b)

    fun clearBindData() = remove(BIND_DATA)

    fun getLoginAccountInfo(): AccountInfo? = read(ACCOUNT, AccountInfo::class.java)

    fun saveLoginAccountInfo(a: AccountInfo) = save(ACCOUNT, a)

    var printConfigData: PrintConfigData?
        get() = read(PRINT_CONFIG, PrintConfigData::class.java)
        set(value) = save(PRINT_CONFIG, value)

    /**
     * Uses the same key as the printConfigData setter, so either way of saving has the same
     * effect.
     */
    fun savePrintConfigData(d: PrintConfigData?) = save(PRINT_CONFIG, d)

    fun clearPrintConfig() = remove(PRINT_CONFIG)

    var receiptTemplateConfigData: ReceiptTemplateConfigData?
        get() = read(RECEIPT_CONFIG, ReceiptTemplateConfigData::class.java)
        set(value) = save(RECEIPT_CONFIG, value)

    fun clearDoubleScreenSetting() = remove(DOUBLE_SCREEN)
}
