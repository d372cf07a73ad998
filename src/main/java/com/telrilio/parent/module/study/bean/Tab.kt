/*
 * Holds a single tab title as an immutable value.
 */
package com.telrilio.parent.module.study.bean

data class Tab(val title: String)
