/*
 * Inline shorthands that send a message to Timber at one of four levels.
 */
package com.pelrarix

import timber.log.Timber

inline fun logi(text: String) = Timber.i(text)
inline fun logw(text: String) = Timber.w(text)
inline fun logd(text: String) = Timber.d(text)
inline fun loge(text: String) = Timber.e(text)
