package com.mitaza.runpaycampus.base

/**
 * Adds no members. All behaviour comes from the superclass.
 */
class ImageGlideModule : com.bumptech.glide.b.a()
