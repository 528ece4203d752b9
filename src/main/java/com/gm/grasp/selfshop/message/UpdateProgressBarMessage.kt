/*
 * An immutable value object pairing a progress number with a text label.
 */
package com.gm.grasp.selfshop.message

class UpdateProgressBarMessage(val progress: Int, val currentDownload: String)
