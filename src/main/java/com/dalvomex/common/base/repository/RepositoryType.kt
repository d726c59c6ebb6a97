/*
 * Names three repository kinds: in-memory by item, in-memory by page, or DB.
 */
package com.dalvomex.common.base.repository

enum class RepositoryType {
    IN_MEMORY_BY_ITEM,
    IN_MEMORY_BY_PAGE,
    DB
}
