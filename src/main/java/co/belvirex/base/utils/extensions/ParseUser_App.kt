package co.belvirex.base.utils.extensions

import com.parse.ParseObject
import com.parse.ParseUser

// The user's "app" pointer (objectId is known without a fetch).
fun ParseUser.getApp(): ParseObject? = getParseObject("app")
