/*
 * A printer type choice; typeId becomes the spinner item id.
 */
package com.gm.grasp.selfshop.adapter.model

class PrinterTypeModel(val typeId: Int, val name: String)
