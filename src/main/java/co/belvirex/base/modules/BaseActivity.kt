/*
 * Open base for the app's activities. It adds nothing to AppCompatActivity.
 */
package co.belvirex.base.modules

import android.support.v7.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
