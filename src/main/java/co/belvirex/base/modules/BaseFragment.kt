/*
 * Open base for the app's fragments. It adds nothing to Fragment.
 */
package co.belvirex.base.modules

import android.support.v4.app.Fragment

open class BaseFragment : Fragment()
