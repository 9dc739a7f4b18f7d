/*
 * Wraps an ApiRequest by delegation and adds one method that sets a Basic Authorization header. It
 * base64-encodes "username:password" with a hand-written loop over the shared alphabet table and
 * returns this wrapper for chaining.
 */
package app.network

import codec.Base64Tables
import http.ApiRequest
import text.TextCharsets

internal class BasicAuthRequest(val delegate: ApiRequest) : ApiRequest by delegate {
    override val request: ApiRequest = this

    fun withBasicAuth(username: String, password: String): ApiRequest {
        val auth = "$username:$password"
        val bytes = auth.toByteArray(TextCharsets.encoding)
        val table = Base64Tables.alphabet
        // Output holds four characters per started group of three bytes. For example, 5 bytes give
        // (5+2)/3*4 = 8 characters.
        val encoded = ByteArray((bytes.size + 2) / 3 * 4)
        val wholeGroups = bytes.size - bytes.size % 3
        var input = 0
        var output = 0
        // Every three input bytes become four characters of the alphabet
        while (input < wholeGroups) {
            val first = bytes[input++].toInt()
            val second = bytes[input++].toInt()
            val third = bytes[input++].toInt()
            // Masking with 0xff drops the sign bits of negative bytes before shifting, so each
            // table index stays within 0..63.
            encoded[output++] = table[(first and 0xff) shr 2]
            encoded[output++] = table[((first and 3) shl 4) or ((second and 0xff) shr 4)]
            encoded[output++] = table[((second and 0xf) shl 2) or ((third and 0xff) shr 6)]
            encoded[output++] = table[third and 0x3f]
        }
        // The remaining one or two bytes are padded with '='
        when (bytes.size - wholeGroups) {
            1 -> {
                val first = bytes[input].toInt()
                encoded[output++] = table[(first and 0xff) shr 2]
                encoded[output++] = table[(first and 3) shl 4]
                encoded[output] = 61
                encoded[output + 1] = 61
            }
            2 -> {
                val first = bytes[input].toInt()
                val second = bytes[input + 1].toInt()
                encoded[output++] = table[(first and 0xff) shr 2]
                encoded[output++] = table[((first and 3) shl 4) or ((second and 0xff) shr 4)]
                encoded[output] = table[(second and 0xf) shl 2]
                encoded[output + 1] = 61
            }
        }
        header("Authorization", "Basic " + String(encoded, TextCharsets.encoding))
        return request
    }

    override fun toString(): String {
        return delegate.toString()
    }
}
