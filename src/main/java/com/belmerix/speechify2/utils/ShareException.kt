/*
 * Distinguishes three kinds of failure when handling shared content.
 */
package com.belmerix.speechify2.utils

sealed class ShareException : Exception(){
    object TooManyImages : ShareException()
    object NoFiles : ShareException()
    object UnsupportedType: ShareException()
}
