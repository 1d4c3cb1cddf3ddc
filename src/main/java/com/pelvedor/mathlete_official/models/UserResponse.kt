package com.pelvedor.mathlete_official.models

class UserResponse(
    val success: Boolean = false,
    val message: String = "",
    val redirectToLogin: Boolean = false,
    val userId: String = "",
    // the user's page on the portal, opened in WebActivity
    val webURL: String = ""
)
