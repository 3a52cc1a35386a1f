// Stand-in for Google Pay (Google Play Services Wallet, com.google.android.gms.wallet). It pays nothing: a request
// ends in a wallet error unless a test's own call set the wallet to hand back (testMaskedWallet / testFullWallet).
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.identity.intents.model.UserAddress
import java.io.Serializable

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
    const val RESULT_ERROR = 1
    const val ERROR_CODE_SERVICE_UNAVAILABLE = 402
    const val EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE"
    const val EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET"
    const val EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET"
}

data class MaskedWallet(val buyerShippingAddress: UserAddress) : Serializable

data class FullWallet(val buyerShippingAddress: UserAddress, val email: String, val paymentToken: String) : Serializable

object Wallet {
    @JvmField
    val API = Api<WalletOptions>("Wallet.API")

    // Test hook: the wallets the Google Pay sheet hands back. Only a test sets them; nothing else does.
    @JvmStatic var testMaskedWallet: MaskedWallet? = null
    @JvmStatic var testFullWallet: FullWallet? = null

    // Request codes of the sheets opened so far.
    @JvmStatic val requests = mutableListOf<Int>()

    class WalletOptions private constructor(val environment: Int, val theme: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            private var theme = 0

            fun setEnvironment(environment: Int) = apply { this.environment = environment }

            fun setTheme(theme: Int) = apply { this.theme = theme }

            fun build() = WalletOptions(environment, theme)
        }
    }

    // Opens the Google Pay sheet for the client's activity. As Google Pay does, the answer comes back on the main
    // thread through that activity's onActivityResult(requestCode, ...): RESULT_OK with the wallet under `extra`,
    // or, with no wallet, RESULT_ERROR with EXTRA_ERROR_CODE.
    fun openSheet(client: GoogleApiClient?, requestCode: Int, extra: String, wallet: Serializable?) {
        requests += requestCode
        val activity = client?.context as? Activity ?: return
        val data = Intent()
        val resultCode = if (wallet != null) {
            data.putExtra(extra, wallet)
            Activity.RESULT_OK
        } else {
            data.putExtra(WalletConstants.EXTRA_ERROR_CODE, WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE)
            WalletConstants.RESULT_ERROR
        }
        Handler(Looper.getMainLooper()).post {
            Activity::class.java.getDeclaredMethod(
                "onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
            ).apply { isAccessible = true }.invoke(activity, requestCode, resultCode, data)
        }
    }
}
