package com.prilevan.keyboard

/** Письменность клавиатуры. */
enum class KeyboardScript(
  val badgeTitle: String,
  val spaceLabel: String,
) {
  /** Чеченская кириллица. */
  CYRILLIC(badgeTitle = "РУ", spaceLabel = "Нохчийн"),

  /** Чеченская латинка 1992 года. */
  LATIN_1992(badgeTitle = "НОХ", spaceLabel = "Noxçiyn"),

  /** Русский ввод. */
  RUSSIAN(badgeTitle = "НОХ", spaceLabel = "Русский"),
}
