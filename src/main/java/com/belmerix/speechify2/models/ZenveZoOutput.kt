package com.belmerix.speechify2.models

/** What the web-import page script sends back (read with Gson): the page's text blocks, title and icon. */
data class ZenveZoOutput(
    val data: List<String>? = null,
    val title: String? = null,
    val favicon: String? = null,
)
