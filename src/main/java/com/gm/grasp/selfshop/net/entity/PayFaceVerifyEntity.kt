/*
 * Face-verify reply: a status code and the zim_result and authinfo strings.
 */
package com.gm.grasp.selfshop.net.entity

class PayFaceVerifyEntity {
    var statusCode: Int = 0
    var data: Data = Data()

    class Data {
        var zim_result: String = ""
        var authinfo: String = ""
    }
}
