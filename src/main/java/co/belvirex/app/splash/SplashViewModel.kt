/*
 * Drives app startup. It initializes Parse with credentials from the config data source. In
 * production it then queries the application object and fetches blocks before signalling the main
 * screen; otherwise it signals the admin screen at once. Query failures go to handleErrors, which
 * reruns the whole startup while retries remain. Results leave only through the three
 * SingleLiveEvent fields that the splash activity observes.
 */
package co.belvirex.app.splash

import android.arch.lifecycle.ViewModel
import android.content.Context

import co.belvirex.base.utils.ParseHelper
import co.belvirex.base.utils.ParseInterface
import co.belvirex.base.utils.dataSources.BlocksDataSource
import co.belvirex.base.utils.dataSources.BlocksDataSourceInterface
import co.belvirex.base.utils.dataSources.ConfigDataSource
import co.belvirex.base.utils.dataSources.ConfigDataSourceInterface
import co.belvirex.base.utils.helpers.SingleLiveEvent

class SplashViewModel(
    private val parse: ParseInterface = ParseHelper,
    private val blocksDataSource: BlocksDataSourceInterface = BlocksDataSource,
    private val configDataSource: ConfigDataSourceInterface = ConfigDataSource
) : ViewModel() {

    /**
     * Starting at 3, a failing query gets up to four attempts in total before the error is posted.
     */
    var retries = 3

    // Exceptions

    val noInternetSingleEvent =
        SingleLiveEvent<Exception>()

    // Navigation Events

    val startMainSingleEvent =
        SingleLiveEvent<Unit>()

    val startAdminSingleEvent =
        SingleLiveEvent<Unit>()

    fun startApplication(context: Context) {
        // This runs on every attempt, including each retry.
        parse.initializeParse(
            context,
            configDataSource.getParseApplicationId(),
            configDataSource.getParseClientKey(),
            configDataSource.getParseServer()
        )

        if (configDataSource.isProduction()) {
            parse.queryApplication(
                context,
                "YOUR_APPLICATION_OBJECT_ID",
                this::startBlocks,
                this::handleErrors
            )
        } else {
            startAdminSingleEvent.call()
        }
    }

    private fun startBlocks() {
        // The main screen is signalled only from the fetchBlocks callback, after the blocks have
        // been fetched.
        blocksDataSource.fetchBlocks {
            startMainSingleEvent.call()
        }
    }

    // Retries the whole startup until the retry budget is used up, then reports the error
    private fun handleErrors(
        ex: Exception,
        context: Context
    ) {
        if (retries > 0) {
            retries--
            startApplication(context)
        } else {
            noInternetSingleEvent.postValue(ex)
        }
    }
}
