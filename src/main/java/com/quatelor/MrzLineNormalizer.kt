/*
 * A private alias that passes a line unchanged to normalizeMrzOcrLine.
 */
package com.quatelor

private fun mrzLineNormalizer(value:String):String = normalizeMrzOcrLine(value)
