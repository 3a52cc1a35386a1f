package co.belvirex.base.utils.dataSources

import co.belvirex.app.BuildConfig

object ConfigDataSource : ConfigDataSourceInterface {
    override fun getParseApplicationId(): String = BuildConfig.PARSE_APPLICATION_ID
    override fun getParseClientKey(): String = BuildConfig.PARSE_CLIENT_KEY
    override fun getParseServer(): String = BuildConfig.PARSE_SERVER

    // The system property "belvirex.production" overrides the build flag (preview app when false).
    override fun isProduction(): Boolean =
        System.getProperty("belvirex.production")?.toBoolean() ?: BuildConfig.IS_PRODUCTION
}
