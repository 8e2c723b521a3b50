/*
 * Time helpers based on the current clock in milliseconds.
 */
package com.meldetro.libutils

object StaticLib {

  /**
   * Fixed when the object is first used, not on each access.
   */
  val threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000
  fun ageHours(timestamp: Long): Int {
    return ((System.currentTimeMillis() - timestamp) / (60 * 60 * 1000)).toInt()
  }

}
