/*
 * Loads the settings blocks and passes them to success. There is no failure callback.
 */
package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.settings.SettingsBlock

interface BlocksDataSourceInterface {
    fun fetchBlocks(success: (List<SettingsBlock>) -> Unit)
}
