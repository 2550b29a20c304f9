/*
 * Runs the premium purchase. It creates an InAppUpdateFlow with itself as listener, reconnects it
 * on resume when its state is 0, and releases it on destroy. When queryProducts is called on a
 * fresh launch, it looks up the "premium" in-app product and starts the billing flow for it. Any
 * purchase update syncs the premium entitlement and closes the screen.
 */
package ch.quavivel.relaxsounds.ui.activity

import android.os.Bundle
import app.billing.InAppUpdateFlow
import app.billing.PremiumStatusSync
import app.ui2.BaseActivity
import purchase.PurchaseClient

class PurchaseActivity : BaseActivity(), PurchaseClient.Listener {

    private var billingManager: InAppUpdateFlow? = null
    private var isFirstLaunch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = null
        billingManager =
                InAppUpdateFlow(this, this)

        // Null saved state means a fresh start, so a recreated activity does not track the screen
        // or launch the purchase again.
        isFirstLaunch = savedInstanceState == null
    }

    override fun onDestroy() {
        billingManager?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 0: the billing client is disconnected
        if (billingManager != null && billingManager?.connectionState() == 0) {
            billingManager?.connect()
        }
    }

    override fun queryProducts() {
        if (isFirstLaunch) {
            tracker.trackScreen()
            // Query for available products
            billingManager?.querySkus(
                    "inapp",
                    listOf("premium")
            ) { _, skuDetailsList ->
                // Launch purchase for the premium product
                val singleItem = skuDetailsList.firstOrNull { it.sku == "premium" }

                if (singleItem != null) {
                    billingManager?.launchBillingFlow(singleItem)
                }
            }
        }
    }

    override fun onPurchasesUpdated(purchases: List<Any>) {
        PremiumStatusSync.syncPremiumEntitlement(purchases, this, rxBus)
        finish()
    }
}
