/*
 * Handles the WeChat face SDK authorization response. If return_code is SUCCESS and rawdata is
 * present, it builds a FacePayEntity for billNumber. It signs the entity on a new thread and
 * enqueues it through WxFacePay's Retrofit, and WxFacePayCallback handles the result. A null or
 * unsuccessful response calls onPayFail instead.
 */
package com.gm.grasp.selfshop.utils

import com.cuityk.libpay.Constant
import com.cuityk.libpay.getRandom
import com.cuityk.libpay.getSignString
import com.cuityk.libpay.getTimestamp
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.api.SmilePayApi
import com.gm.grasp.selfshop.net.entity.FacePayEntity
import com.tencent.wxpayface.IWxPayfaceCallback
import java.net.URLEncoder

class WxFacePayResponseCallback(private val onPayResult: WxFacePay.OnPayResult,private val billNumber:String) :
    IWxPayfaceCallback() {
    override fun response(info: Map<Any, Any>?) {
        if (info == null) {
            onPayResult.onPayFail("设备授权失败")
            return
        }
        val returnCode=info["return_code"] as String?//返回状态码
        val rawdata=info["rawdata"] as String?

        if (!rawdata.isNullOrEmpty() && returnCode == "SUCCESS") {
            val api= WxFacePay.mRetrofit.create(SmilePayApi::class.java)
            // The same timestamp and random go into both the signature and the headers.
            val timestamp=getTimestamp()
            val random= getRandom()
            val entity=FacePayEntity().apply {
                ask_face_permit="1"
                business_id=DataManager.getBindData()?.payAccount ?: ""
                device_id=DevicesUtil.getDeviceModel()
                out_trade_no=billNumber
                // pay_type "1" here, where AliSmilePay sends "2".
                pay_type="1"
                this.rawdata=URLEncoder.encode(rawdata)
                // business_id falls back to an empty string without bind data, but these two lines
                // dereference it with !! and throw on this callback's thread.
                store_id= DataManager.getBindData()!!.storeId.toString()
                store_name=DataManager.getBindData()!!.storeName
            }
            object :Thread(){
                override fun run() {
                    // Signed over entity before signdata is set, so signdata is excluded from the
                    // signed JSON.
                    val signdata = getSignString(WxFacePay.getTokenUrl, timestamp, random, JsonUtil.toJson(entity))
                    entity.signdata=signdata
                    api.facePay(Constant.APP_ID,timestamp,random,Constant.SDK_VERSION,entity).enqueue(WxFacePayCallback(onPayResult))
                }

            }.start()

        } else {
            onPayResult.onPayFail("设备授权失败")
        }
    }

}
