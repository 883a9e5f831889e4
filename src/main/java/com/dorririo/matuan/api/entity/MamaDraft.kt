package com.dorririo.matuan.api.entity

/**
 * Declares a subtype of Post that adds nothing of its own.
 */
class MamaDraft : Post()
