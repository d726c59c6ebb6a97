/*
 * Marks the app's Glide module, from which Glide generates its API.
 */
package com.mitaza.runpaycampus.base

@com.bumptech.glide.annotation.GlideModule
class ImageGlideModule : com.bumptech.glide.module.AppGlideModule()
