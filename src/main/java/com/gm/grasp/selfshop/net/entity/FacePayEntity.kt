package com.gm.grasp.selfshop.net.entity

/** Body of the signed face-pay token request; unset fields are left out of the JSON. */
class FacePayEntity {
    var business_id: String? = null
    var pay_type: String? = null
    var zim_meta_info: String? = null
    var ask_face_permit: String? = null
    var device_id: String? = null
    var out_trade_no: String? = null
    var rawdata: String? = null
    var store_id: String? = null
    var store_name: String? = null
    var signdata: String? = null
}
