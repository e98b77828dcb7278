package com.prilevan.keyboard

/**
 * Marks that no pointer is tracked; Android pointer ids are non-negative.
 */
private const val NO_POINTER = -1
