package io.lorralor.sdk.common.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionUtil {
    /** AES/CBC/PKCS5 of the text with the key and IV's UTF-8 bytes, as Base64. */
    fun aesEncryptString(plain: String, pw: String?, iv: String?): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(pw.orEmpty().toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.orEmpty().toByteArray(Charsets.UTF_8)))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
