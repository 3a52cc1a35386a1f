package co.belvirex.base.models.instantSearch

class InstantSearchResult(val items: List<InstantSearchItem> = emptyList())

// id is the raw numeric product id.
class InstantSearchItem(val id: String = "")
