/*
 * A page request (page number from 0, page size) and the page of results the backend answers.
 */
package com.fenlebex.repository.io.pagination

data class PageRequest(val page: Int, val size: Int)

data class PageResponse<T>(val content: List<T>)
