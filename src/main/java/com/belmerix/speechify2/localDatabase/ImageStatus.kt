package com.belmerix.speechify2.localDatabase

/** Processing state of a scanned page image; stored by name. */
enum class ImageStatus { NONE, PROCESSING, DONE, FAILED }
