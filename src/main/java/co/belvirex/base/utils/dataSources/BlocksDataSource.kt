package co.belvirex.base.utils.dataSources

import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.helpers.DashboardBlockType

object BlocksDataSource : BlocksDataSourceInterface {

    // Number of blocks waiting for their collections, and how many of them have answered so far
    private var blocksCount = 0
    private var processedBlocks = 0
    /**
     * Counters reset on every call. With null blocks, or no supported block carrying collections,
     * success is called at once.
     */
    override fun fetchBlocks(success: ((List<SettingsBlock>) -> Unit)) {
        blocksCount = 0
        processedBlocks = 0
        val blocks = BelvirexConfiguration.blocks ?: emptyList()
        val supportedBlocksTypes = blocks.filter {
            DashboardBlockType.fromString(it.type) != DashboardBlockType.UNKNOWN
        }
        // Only blocks with collections issue a request, so only they can answer.
        blocksCount = supportedBlocksTypes.count { it.collections != null }
        // Nothing to wait for: the supported blocks are complete as they are
        if (blocksCount == 0) {
            BelvirexConfiguration.processedBlocks = supportedBlocksTypes
            success(supportedBlocksTypes)
        }
        for (block in supportedBlocksTypes) {
            block.collections?.let {
                // itemCount caps products per collection, 10 when absent.
                ShopifyCollectionsDataSource.getCollectionsWithProducts(
                        ids = it,
                        limit = block.itemCount?.toInt() ?: 10,
                        success = { collections ->
                            block.shopifyCollections = collections
                            verifyProcess(supportedBlocksTypes, success)
                        },
                        failure = {
                            verifyProcess(supportedBlocksTypes, success)
                        }
                )
            }
        }
    }

    /**
     * Failures count too, so one failed request does not stall completion. Blocks whose request
     * failed keep no shopifyCollections.
     */
    internal fun verifyProcess(blocks: List<SettingsBlock>, success: ((List<SettingsBlock>) -> Unit)) {
        processedBlocks++
        if (processedBlocks == blocksCount) {
            // Every collection request has answered, so the blocks are complete
            BelvirexConfiguration.processedBlocks = blocks
            success(blocks)
        }
    }
}
