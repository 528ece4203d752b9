package com.gm.grasp.selfshop.utils

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

private val billSequence = AtomicInteger()

/** A new bill number: the time to the millisecond and a 3-digit sequence. */
fun createBillNumber(): String =
    SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(Date()) +
            String.format(Locale.US, "%03d", billSequence.getAndIncrement() % 1000)

fun getDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

/** SHA-256 of the UTF-8 text as lower-case hex. */
fun String.shaEncode(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }
