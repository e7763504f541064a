/*
 * Function access to the stored device brand and product strings.
 */
package com.valsalix.code

fun getBuildBrand(): String = buildBrand

fun getProduct(): String = product
