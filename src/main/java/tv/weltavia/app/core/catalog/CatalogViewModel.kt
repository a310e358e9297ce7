package tv.weltavia.app.core.catalog

/** Per-page size used by library browsing. */
const val LIBRARY_PAGE_SIZE = 24
