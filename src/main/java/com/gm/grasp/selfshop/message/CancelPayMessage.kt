/*
 * An immutable value object carrying a single bill number string.
 */
package com.gm.grasp.selfshop.message

class CancelPayMessage(val billNumber: String)
