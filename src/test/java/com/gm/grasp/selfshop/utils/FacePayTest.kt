/*
 * Runs the Alipay smile-pay and WeChat face-pay helpers against the Zoloz and WxPayFace stubs and
 * the shared stub server. Whichever callback fires writes an ok: or fail: string into one field.
 * After each test the stub flags and the server's face-pay routes are reset, so one test's failure
 * setup does not reach the next.
 */
package com.gm.grasp.selfshop.utils

import com.alipay.zoloz.smile2pay.service.Zoloz
import com.cuityk.libpay.Constant
import com.gm.grasp.selfshop.Seed
import com.tencent.wxpayface.WxPayFace
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.FacePayStep
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FacePayTest {
    /**
     * Volatile makes a write from a callback thread visible to the loop that polls it.
     */
    @Volatile
    private var result: String? = null

    private val ali = object : AliSmilePay.OnPayResult {
        override fun onPaySuccess(ftoken: String) { result = "ok:$ftoken" }
        override fun onPayFail(failMessage: String) { result = "fail:$failMessage" }
    }
    private val wx = object : WxFacePay.OnPayResult {
        override fun onPaySuccess(faceCode: String) { result = "ok:$faceCode" }
        override fun onPayFail(message: String) { result = "fail:$message" }
    }

    /**
     * The field is cleared first, so only this call's callback can end the wait.
     */
    private fun run(start: () -> Unit): String {
        result = null
        start()
        Seed.waitFor { result != null }
        return result!!
    }

    @After
    fun resetDevices() {
        Zoloz.notAuthorized = false
        Zoloz.userCancels = false
        WxPayFace.noFace = false
        // Registering again undoes the bare token route that aliSmilePayFailures sets.
        FacePayStep.register(StubServer.shared())
    }

    @Test
    fun aliSmilePayGivesFtoken() {
        Seed.bound()
        val r = run { AliSmilePay.smilePay(ali) }
        // The Zoloz stub builds its ftoken as "FT" plus a hex hash.
        assertTrue(r, r.startsWith("ok:FT"))
    }

    @Test
    fun aliSmilePayFailures() {
        Seed.server()
        // no bind data: no business_id, the backend refuses
        assertEquals("fail:刷脸授权失败", run { AliSmilePay.smilePay(ali) })
        Seed.bound()
        // The stub then answers code 1001 with no meta info.
        Zoloz.notAuthorized = true
        assertEquals("fail:设备授权失败", run { AliSmilePay.smilePay(ali) })
        Zoloz.notAuthorized = false
        // The stub then answers code 1003 in the verify step.
        Zoloz.userCancels = true
        assertEquals("fail:刷脸失败", run { AliSmilePay.smilePay(ali) })
        Zoloz.userCancels = false
        // A token reply with only a status code leaves the flow with no token to go on.
        StubServer.shared().route(Constant.URL_GET_TOKEN) { mapOf("statusCode" to 200) }
        assertEquals("fail:刷脸授权失败", run { AliSmilePay.smilePay(ali) })
    }

    @Test
    fun wxFacePayGivesFaceCode() {
        Seed.bound()
        val r = run { WxFacePay.wxFacePay("B0001", wx) }
        assertTrue(r, r.startsWith("ok:FC"))
    }

    @Test
    fun wxFacePayFailures() {
        Seed.bound()
        // no out_trade_no: the backend refuses
        assertEquals("fail:刷脸授权失败", run { WxFacePay.wxFacePay("", wx) })
        WxPayFace.noFace = true
        assertEquals("fail:刷脸异常", run { WxFacePay.wxFacePay("B0002", wx) })
        // The callback is called directly with return_code FAIL and no further fields.
        assertEquals("fail:设备授权失败", run { WxFacePayResponseCallback(wx, "B0003").response(mapOf<Any, Any>("return_code" to "FAIL")) })
    }
}
