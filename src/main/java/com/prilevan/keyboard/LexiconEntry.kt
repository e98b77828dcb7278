package com.prilevan.keyboard

/** A word of the lexicon and its weight; a higher weight ranks it first. */
data class LexiconEntry(
  val word: String,
  val weight: Int,
)
