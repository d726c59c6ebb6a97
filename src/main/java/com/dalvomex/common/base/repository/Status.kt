package com.dalvomex.common.base.repository

/**
 * Status of a repository operation.
 */
enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
