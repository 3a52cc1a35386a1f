// Stand-in for the Shopify Buy SDK's buy3-pay-support PayHelper and PaymentToken (com.shopify.buy3.pay): asks the
// Google Pay stand-in for wallets and reads its answers, which arrive through the activity's onActivityResult.
package com.shopify.buy3.pay

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import java.security.MessageDigest

class PaymentToken(val token: String, val publicKeyHash: String)

object PayHelper {
    const val REQUEST_CODE_MASKED_WALLET = 500
    const val REQUEST_CODE_FULL_WALLET = 501

    @JvmStatic
    fun requestMaskedWallet(client: GoogleApiClient?, cart: PayCart?, publicKey: String) {
        Wallet.openSheet(client, REQUEST_CODE_MASKED_WALLET, WalletConstants.EXTRA_MASKED_WALLET, cart?.let { Wallet.testMaskedWallet })
    }

    @JvmStatic
    fun requestFullWallet(client: GoogleApiClient?, cart: PayCart?, maskedWallet: MaskedWallet?) {
        val wallet = if (cart != null && maskedWallet != null) Wallet.testFullWallet else null
        Wallet.openSheet(client, REQUEST_CODE_FULL_WALLET, WalletConstants.EXTRA_FULL_WALLET, wallet)
    }

    // publicKeyHash: hex SHA-256 of the merchant public key given.
    @JvmStatic
    fun extractPaymentToken(fullWallet: FullWallet, publicKey: String) = PaymentToken(
        fullWallet.paymentToken,
        MessageDigest.getInstance("SHA-256").digest(publicKey.toByteArray()).joinToString("") { "%02x".format(it) }
    )

    // Results of other request codes and cancelled sheets are ignored.
    @JvmStatic
    fun handleWalletResponse(requestCode: Int, resultCode: Int, data: Intent?, handler: WalletResponseHandler) {
        if (requestCode != REQUEST_CODE_MASKED_WALLET && requestCode != REQUEST_CODE_FULL_WALLET) return
        when (resultCode) {
            Activity.RESULT_OK ->
                if (requestCode == REQUEST_CODE_MASKED_WALLET) {
                    handler.onMaskedWallet(data?.getSerializableExtra(WalletConstants.EXTRA_MASKED_WALLET) as? MaskedWallet)
                } else {
                    handler.onFullWallet(data?.getSerializableExtra(WalletConstants.EXTRA_FULL_WALLET) as? FullWallet)
                }
            Activity.RESULT_CANCELED -> Unit
            else -> handler.onWalletError(requestCode, data?.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, -1) ?: -1)
        }
    }

    // An interface here, as the app's caller implements it
    interface WalletResponseHandler {
        fun onWalletError(requestCode: Int, errorCode: Int) {}
        fun onMaskedWallet(maskedWallet: MaskedWallet?) {}
        fun onFullWallet(fullWallet: FullWallet?) {}
    }
}
