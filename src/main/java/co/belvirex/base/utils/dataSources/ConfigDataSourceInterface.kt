/*
 * Parse connection values and the production flag, which ConfigDataSource reads from the build
 * config.
 */
package co.belvirex.base.utils.dataSources

interface ConfigDataSourceInterface {
    fun getParseApplicationId(): String
    fun getParseClientKey(): String
    fun getParseServer(): String
    fun isProduction(): Boolean
}
