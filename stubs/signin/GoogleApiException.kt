// Stand-in for Google Play services' ApiException (sign-in service, not rebuilt).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("sign-in failed with status $statusCode")
